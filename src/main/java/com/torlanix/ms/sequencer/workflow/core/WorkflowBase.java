/*
 * Provides the shared run lifecycle and bookkeeping for a sequencer test workflow, while the
 * actual test work lives in abstract methods. run() clears both result collections and calls
 * myClear, then stamps the start time and delegates to myRun. It turns any failure into a status
 * message stored among the results, and always finishes by stamping the completion time and
 * calling myAbort. Results, system snapshots and status updates build up in ResultCollections that
 * callers read back, and getTaskState maps the internal state onto a TaskStatusEnum report.
 * Network settings and the secondary flag, set by secondarySequencerCheck, choose which engine's
 * addresses startApplication passes on; two of those settings are static and so shared by every
 * instance.
 */
package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.model.TaskStateTemplate;
import com.torlanix.ms.sequencer.model.TaskStatusEnum;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jdsu.vts.shared.transferobjects.EngineInfo;
import jdsu.vts.shared.transferobjects.ParameterBase;
import jdsu.vts.shared.transferobjects.RunInfo;
import jdsu.vts.shared.transferobjects.SystemSnapshot;
import jdsu.vts.shared.transferobjects.WorkflowResults;
import jdsu.vts.shared.transferobjects.WorkflowState;
import jdsu.vts.shared.transferobjects.WorkflowStatusUpdate;
import jdsu.vts.shared.transferobjects.Y1564Parameters;

public abstract class WorkflowBase implements Workflow {

	/**
	 * Cached model string shared by all instances; an empty value means it has not been fetched
	 * yet.
	 */
	private static String model = "";
	private WorkflowLogger log;
	private String errorMessage;
	private WorkflowState.State state;
	private ResultCollection results;
	private ResultCollection systemSnapshots;
	private String id;
	private String name;
	private Object parameters;
	private Date startTime, lastCompletionTime;
	/**
	 * Maps each result type to its RunInfo, so a type has at most one entry and a later
	 * registration replaces the earlier one.
	 */
	private HashMap<String, RunInfo> resultsConfig;

        private String speed;
        private int phyId;

	/**
	 * Interval used when a results template leaves its interval null.
	 */
	private final String oneStr = "1";
	
	/**
	 * State and parameters start null, so getTaskState reports FAILED until setState is called.
	 * The phyId of 1 and speed of "10G" feed the application name unless they are changed before
	 * getAppName(params) first runs.
	 */
	public WorkflowBase(String id, String name) {
		this.id = id;
		this.name = name;
		this.results = new ResultCollection();
		this.systemSnapshots = new ResultCollection();
		this.log = WorkflowLogger.getLogger("WorkflowBase");
		this.startTime = null;
		this.lastCompletionTime = null;
		this.resultsConfig = new HashMap<String, RunInfo>();
		this.phyId = 1;
		this.speed = "10G";
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
	
	public Object getParameters() {
		return this.parameters;
	}

	public void setState(WorkflowState.State state) {
		this.state = state;
	}
	
	public WorkflowState.State getState() {
		return this.state;
	}
	
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return this.errorMessage;
	}

	public static String getModel() {
		// queried once, then cached
		if (model.isEmpty()) {
			// If MTSUtils.getModel returns an empty string, nothing is cached and the query
			// repeats on the next call.
			model = MTSUtils.getModel();
		}
		return model;
	}

        public int getPhyId()
        {
                return this.phyId;
        }

        public void setPhyId(int phyId)
        {
                this.phyId = phyId;
        }

        public String getSpeed()
        {
                return this.speed;
        }

        public void setSpeed(String speed)
        {
                this.speed = speed;
        }

        public String getPrimaryTestId() {
                // assuming looks like ???:::<TestID-TestRun>:::1234
                String workflowId = "";
                // Example: id "a:::42-7:::9" splits into three parts, and the middle part "42-7"
                // splits into two, giving "42". Any other shape leaves the result empty.
                String[] idS = this.id.split(":::");
                if ((idS != null) && (idS.length == 3)) {
                        String schRun = idS[1];
                        String[] schRunS = schRun.split("-");
                        if ((schRunS != null) && (schRunS.length == 2)) {
                      	        workflowId = schRunS[0];
                        } 
                }
                if (isSecondary) {
// on the secondary sequencer, the primary test id is one less
			int idInt = Integer.parseInt(workflowId);
			// Example: "42" becomes "41". An empty or non-numeric id makes Integer.parseInt throw
			// NumberFormatException.
			workflowId = String.valueOf(idInt - 1);
                }
 
                return workflowId;
        }

        public void addResultsConfig(String id, String task, List<TaskResultsConfigurationTemplate> resultsList) {
                RunInfo ri;
                getLog().info("addResConf id " + id + " task " + task + " size " + resultsList.size());
                for (TaskResultsConfigurationTemplate trConfig : resultsList) {
                        getLog().info(" ResType " + trConfig.getResultType() + " Interval " + trConfig.getInterval() + " Channel " + trConfig.getChannel());
                        // A null interval is replaced in the caller's own template, so that
                        // template reads "1" afterwards. A non-numeric interval makes parseInt
                        // throw.
                        if (trConfig.getInterval() == null) {
                                trConfig.setInterval(oneStr);
                        }
                        ri = new RunInfo(trConfig.getResultType(), id, Integer.parseInt(trConfig.getInterval()), trConfig.getChannel(), task);
                        // Keyed by result type, so when two templates share a type only the last
                        // one's RunInfo is kept.
                        setRunInfo(trConfig.getResultType(), ri);
                }
        }

        public void setRunInfo(String rt, RunInfo info) {
                // A null key or value is dropped silently rather than stored.
                if ((resultsConfig != null) && (rt != null) && (info != null)) {
                        resultsConfig.put(rt, info);
                }
        }

        public RunInfo getRunInfo(String rt) {
                // Returns null both for a null key and for a type that was never registered.
                if ((resultsConfig != null) && (rt != null)) {
                        return resultsConfig.get(rt);
                }

                return null;
        }

        /**
         * Only logs the registered entries, one line each; nothing is changed.
         */
        public void printRunInfo() {
                if (resultsConfig != null) {
                        RunInfo ri;
                        getLog().info("ResConf size " + resultsConfig.size());
                        Iterator<Map.Entry<String, RunInfo>> it = resultsConfig.entrySet().iterator();
                        while (it.hasNext()) {
                                Map.Entry<String, RunInfo> pair = it.next();
                                ri = pair.getValue();
                                getLog().info("ResConf " + pair.getKey() + " resT " + ri.getResType() + " chan " + ri.getChannel() + " tName " + ri.getTaskName());

                        }
                }

        }
	
	public List<WorkflowResults> getWorkflowResults(int index) {
		// -1 asks for every stored result; any other index is handed to ResultCollection.tailFrom.
		if (index == -1) {
			return this.results.getAll();
		} else {
			return this.results.tailFrom(index);
		}
	}

	public List<WorkflowResults> getSystemSnapshots() {
		return this.systemSnapshots.getAll();
	}
	
	public void run() throws
		InterruptedException, WorkflowAbortedException, ResourceInitializationException {
		// Clearing first removes the results of an earlier run before the new start time is
		// stamped; clearResults also calls myClear.
		this.clearResults();
		this.startTime = new Date();
		try {
			this.myRun();
		} catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
            // Example messages: a WorkflowAbortedException with message X gives TEST_ABORTED_X, an
            // InterruptedException leaves TEST_ABORTED, and anything else gives
            // TEST_ABORTED_INTERNAL_SERVER_ERROR.
            String statusMessage = "TEST_ABORTED";
            if (e instanceof WorkflowAbortedException) {
			    statusMessage += "_" + e.getMessage();
		    } else if (!(e instanceof InterruptedException)) {
		        statusMessage += "_INTERNAL_SERVER_ERROR";
            }
            // Stored through saveResults, so the abort reason appears in getWorkflowResults before
            // the exception propagates.
            this.updateStatus(statusMessage);
			// Rethrowing the catch-all variable compiles because Java's precise rethrow limits it
			// to the checked exceptions myRun declares.
			throw e;
		} finally {
			// Runs after success and failure alike, so myAbort is the teardown step on every path
			// and the completion time is set even when myRun throws.
			this.lastCompletionTime = new Date();
			this.myAbort();
		}
	}
	
	public Date getStartTime() {
		return this.startTime;
	}

	public Date getLastCompletionTime() {
		return this.lastCompletionTime;
	}

	public TaskStateTemplate getTaskState() {
		TaskStateTemplate tsTemp = new TaskStateTemplate();
		tsTemp.setId(getId());
		tsTemp.setState(convertWorkflowState2TaskStatus(getState()));
		// Only FAILED and CANCELLED carry the error message; every other state reports an empty
		// one.
		if (tsTemp.getState() != TaskStatusEnum.FAILED && tsTemp.getState() != TaskStatusEnum.CANCELLED) {
			tsTemp.setMessage("");
		} else {
			tsTemp.setMessage(getErrorMessage());
		}
		Date sTime = getStartTime();
		if (sTime != null) {
			// Milliseconds are cut to whole seconds by integer division, so 5999 ms becomes 5. A
			// workflow that has never run reports 0.
			Integer secs = (int) (sTime.getTime() / 1000L);
			tsTemp.setStartTime(secs);
		} else {
			tsTemp.setStartTime(0);
		}
		Date lcTime = getLastCompletionTime();
		if (lcTime != null) {
			Integer lcTimeSecs = (int) (lcTime.getTime() / 1000L);
			tsTemp.setLastCompletionTime(lcTimeSecs);
		} else {
			tsTemp.setLastCompletionTime(0);
		}
		return tsTemp;
	}

	public TaskResourcesTemplate getTaskResources() {
		// Returns a fresh, empty template on each call.
		return new TaskResourcesTemplate();
	}

	/**
	 * Mapping: null, ABORTED, FAILED_TO_INITIALIZE and any unlisted state give FAILED; WAITING
	 * gives ENABLED; RUNNING and STOPPING give RUNNING; CANCELLED gives CANCELLED; STOPPED gives
	 * COMPLETED.
	 */
	private TaskStatusEnum convertWorkflowState2TaskStatus(WorkflowState.State state) {
		if (state == null) {
			return TaskStatusEnum.FAILED;
		}
		if (state == WorkflowState.State.WAITING) {
			return TaskStatusEnum.ENABLED;
		}
		if (state != WorkflowState.State.RUNNING && state != WorkflowState.State.STOPPING) {
			if (state != WorkflowState.State.ABORTED && state != WorkflowState.State.FAILED_TO_INITIALIZE) {
				if (state == WorkflowState.State.CANCELLED) {
					return TaskStatusEnum.CANCELLED;
				}
				if (state == WorkflowState.State.STOPPED) {
					return TaskStatusEnum.COMPLETED;
				}
				return TaskStatusEnum.FAILED;
			}
			return TaskStatusEnum.FAILED;
		}
		return TaskStatusEnum.RUNNING;
	}

	protected void saveResults(WorkflowResults workflowResults)
		throws WorkflowAbortedException {
		getLog().debug("WorkflowBase::saveResults");
		// A time of 0 marks an unset timestamp, so the object passed in is stamped with the
		// current epoch milliseconds before it is stored.
		if (workflowResults.getTime() == 0) {
			workflowResults.setTime(System.currentTimeMillis());
		}
		this.results.save(workflowResults);
	}
	
	protected void saveSystemSnapshot(SystemSnapshot systemSnapshot)
		throws WorkflowAbortedException {
		// Uses the same zero-means-unset stamping as saveResults, but stores into the separate
		// snapshot collection.
		if (systemSnapshot.getTime() == 0) {
			systemSnapshot.setTime(System.currentTimeMillis());
		}
		this.systemSnapshots.save(systemSnapshot);
	}
	
	protected void updateStatus(String message) throws WorkflowAbortedException {
        getLog().info(message);
        // The message is wrapped as a results entry, so status updates travel in the same stream
        // as measurement results.
        WorkflowStatusUpdate status = new WorkflowStatusUpdate(message);
		getLog().debug("WorkflowBase::updateStatus");
		this.saveResults(status);
	}

	protected abstract void myRun()
			throws
			InterruptedException,
			WorkflowAbortedException,
			ResourceInitializationException;

	protected abstract void myAbort()
			throws InterruptedException, WorkflowAbortedException;

	protected abstract void myClear();

    protected WorkflowLogger getLog() {
    	return this.log;
    }

	/**
	 * Both collections are emptied before the subclass clears its own state.
	 */
	private void clearResults() {
		this.results.clear();
		this.systemSnapshots.clear();
		this.myClear();
	}

	public boolean isSecondarySequencer() {
		return false;
	}

	/**
	 * Cached application name; it stays empty until getAppName(params) computes it.
	 */
	private String appName = "";

	public String getAppName() {
		return appName;
	}

	protected String getAppName(ParameterBase params) 
		throws ResourceInitializationException
	{
		// Computed only once, so later changes to speed, phyId or the layer do not change the
		// cached name.
		if (appName.isEmpty()) {
			String testLayer = getTestLayer(params);
			appName = MTSUtils.getAppName(this.speed, testLayer, phyId, this.id);
		}
		return appName;
	}

	protected int startApplication(ParameterBase params) {
		// Reads the cached name, so getAppName(params) must run first or an empty name is passed.
		String appName = this.getAppName();
	        // Addresses come from engine B on a secondary sequencer and from engine A otherwise;
	        // parameters that aren't Y1564Parameters give empty strings.
	        String sourceIp = this.getSourceIp(params);
	        String netmask = this.getNetmask(params);
        	String gateway = this.getGateway(params);
		return MTSUtils.startApplication(appName, sourceIp, netmask, gateway);
	}

	protected String getTestLayer(ParameterBase params) {
		// L4 is the result for non-Y1564 parameters and for any layer other than L2 or L3.
		String testLayer = "L4";
		if (params instanceof Y1564Parameters)
		{
			Y1564Parameters y1564Params = (Y1564Parameters) params;
			switch (y1564Params.getY1564Parameters().getLayer()) {
			case L2:
				testLayer = "L2";
				break;
			case L3:
				testLayer = "L3";
				break;
			case L4:
			default:
				break;
			}
		} 
		return testLayer;
	}
	
	private String getSourceIp(ParameterBase params) {
	        String sourceIp = "";
        	if (params instanceof Y1564Parameters)
        	{
                	Y1564Parameters y1564Params = (Y1564Parameters) params;
                	// isSecondary is set only by secondarySequencerCheck, so that check has to run
                	// before this for engine B to be chosen.
                	if (isSecondary) {
                        	sourceIp = y1564Params.getEngineB().getTestIp();
			} else {
                        	sourceIp = y1564Params.getEngineA().getTestIp();
			}
		}
		return sourceIp;
	}
	private String getNetmask(ParameterBase params) {
       	        String netmask = "";
                if (params instanceof Y1564Parameters)
                {
                        Y1564Parameters y1564Params = (Y1564Parameters) params;
                        if (isSecondary) {
                                netmask = y1564Params.getEngineB().getTestSubnetMask();
                        } else {
                                netmask = y1564Params.getEngineA().getTestSubnetMask();
                        }
                }
                return netmask;
	}
	private String getGateway(ParameterBase params) {
                String gateway = "";
                if (params instanceof Y1564Parameters)
                {
                        Y1564Parameters y1564Params = (Y1564Parameters) params;
                        if (isSecondary) {
                                gateway = y1564Params.getEngineB().getTestGateway();
                        } else {
                                gateway = y1564Params.getEngineA().getTestGateway();
                        }
                }
                return gateway;
	}
	
	// The static members below are shared by all workflows
	protected static String managementInterfaceName = "eth0";

        // Placeholder until the management IP is set
        protected static String networkInterfaceManagementIP = "0.0.0.0";
	/**
	 * Per-instance test interface settings, unlike the two static fields above.
	 */
	protected String networkInterfaceName = "fpeth0:0";
        protected String networkInterfaceSrcIP = "";
	protected String networkInterfaceSubnetMask = "";
	protected String networkInterfaceGateWay = "";
	protected boolean isControlPlaneRoutingEnabled = false;
	/**
	 * Once secondarySequencerCheck sets this to true, nothing shown resets it to false.
	 */
	protected boolean isSecondary = false;
	protected void secondarySequencerCheck(ParameterBase params) {
		if (params instanceof Y1564Parameters)
		{
			Y1564Parameters y1564Params = (Y1564Parameters) params;
			EngineInfo engB = y1564Params.getEngineB();
			// Without an engine B there is nothing to compare, so the flag keeps its current
			// value.
			if (engB == null) return;
			String engBAddress = engB.getAddress();
        getLog().info("secSeqCheck: networkInterfaceSrcIP=" + networkInterfaceSrcIP + " networkInterfaceMngtIP=" + networkInterfaceManagementIP + " engB=" + engBAddress);
			// The workflow is secondary when engine B's address matches this workflow's test
			// source IP or the management IP shared by all workflows; a null address matches
			// neither.
			if (networkInterfaceSrcIP.equals(engBAddress) || networkInterfaceManagementIP.equals(engBAddress)) {
				isSecondary = true;
				getLog().info("secondarySequencerCheck: this Workflow IsSecondary!!!\n");
			}
		}
	}

	public void setManagementNetworkInterfaceName(String intfName) {
		// Writes the static field, so the new name applies to every workflow instance.
		managementInterfaceName = intfName;
	}
	public String getManagementNetworkInterfaceName() {
		return managementInterfaceName;
	}
	public void setEnableControlPlaneRouting(boolean yesno) {
		isControlPlaneRoutingEnabled = yesno;
	}

	public boolean getEnableControlPlaneRouting() {
		return isControlPlaneRoutingEnabled;
	}

	public void setTestNetworkInterfaceName(String intfName) {
		networkInterfaceName = intfName;
	}
	public String getTestNetworkInterfaceName() {
		return networkInterfaceName;
	}

	public void setTestNetworkInterfaceGateway(String gateway) {
		networkInterfaceGateWay = gateway;
	}
	public String getTestNetworkInterfaceGateway() {
		return networkInterfaceGateWay;
	}

	public void setTestNetworkInterfaceSubnetMask(String mask) {
		networkInterfaceSubnetMask = mask;
	}
	public String getTestNetworkInterfaceSubnetMask() {
		return networkInterfaceSubnetMask;
	}

	public void setTestNetworkInterfaceSourceIP(String srcIp) {
		networkInterfaceSrcIP = srcIp;
	}
	public String getTestNetworkInterfaceSourceIP() {
		return networkInterfaceSrcIP;
	}

	public void setTestNetworkInterfaceManagementIP(String ipAddr) {
		// Writes the static field, so the management IP changes for every workflow and for
		// isLocalIpMgmtIp.
		networkInterfaceManagementIP = ipAddr;
	}
	public String getTestNetworkInterfaceManagementIP() {
		return networkInterfaceManagementIP;
	}

	public static boolean isLocalIpMgmtIp(String ipAddr) {
		// Compares against the static management IP; a null argument returns false.
		if (networkInterfaceManagementIP.equals(ipAddr)) {
			return true;
		}
		return false;
	}
	public boolean isSrcIpLocalHost(String ipAddr) {
		if (networkInterfaceSrcIP.equals(ipAddr)) {
			return true;
		} 
		return false;
	}
	public static boolean sameSubnet(String ip1, String ip2, String mask)
        throws Exception {
       	// InetAddress.getByName may resolve host names and throws UnknownHostException for input
       	// it cannot resolve.
       	byte[] a1 = InetAddress.getByName(ip1).getAddress();
        byte[] a2 = InetAddress.getByName(ip2).getAddress();
        byte[] m = InetAddress.getByName(mask).getAddress();

        for (int i = 0; i < a1.length; i++) {
        	if ((a1[i] & m[i]) != (a2[i] & m[i])) {
            		return false;
        	}
       	}
       	return true;
       } 
}
