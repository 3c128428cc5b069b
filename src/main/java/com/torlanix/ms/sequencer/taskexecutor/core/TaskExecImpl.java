/*
 * Handles task executor requests by keeping a registry of workflows, keyed by task id, in a
 * WorkflowManagerImpl and creating them with a WorkflowFactoryImpl. A task normally goes through
 * build (create and register), then validateParams (parse parameters and initialize, ending
 * STOPPED or removed), then run with START or STOP, and finally deleteTask, while the query
 * methods read whichever workflow is registered under the id. getPhyId derives a phy number from a
 * JSON pass-through document and stores it on the workflow. parseSystemProperties takes such a
 * number to choose which phy section configures the workflow's interfaces, then publishes y1564
 * capabilities through Y1564Workflow's static setter. The manager and factory are per-instance
 * fields, so every call for one id must reach the same TaskExecImpl.
 */
package com.torlanix.ms.sequencer.taskexecutor.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.torlanix.ms.sequencer.model.ExecuteTaskActionOutput;
import com.torlanix.ms.sequencer.model.ExecuteTaskActionOutputTemplate;
import com.torlanix.ms.sequencer.model.ExecuteTaskExecActionInput;
import com.torlanix.ms.sequencer.model.ExecuteTaskExecActionInputTemplate;
import com.torlanix.ms.sequencer.model.GetAllTaskStatesOutput;
import com.torlanix.ms.sequencer.model.GetTaskRequestOutput;
import com.torlanix.ms.sequencer.model.GetTaskResourcesOutput;
import com.torlanix.ms.sequencer.model.GetTaskStateOutput;
import com.torlanix.ms.sequencer.model.TaskActionEnum;
import com.torlanix.ms.sequencer.model.TaskActionStatusEnum;
import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskExecActionEnum;
import com.torlanix.ms.sequencer.model.TaskInfoTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesActionTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.model.TaskStateTemplate;
import com.torlanix.ms.sequencer.model.TaskStatusEnum;
import com.torlanix.ms.sequencer.workflow.core.MTSUtils;
import com.torlanix.ms.sequencer.workflow.core.Workflow;
import com.torlanix.ms.sequencer.workflow.core.WorkflowBase;
import com.torlanix.ms.sequencer.workflow.core.WorkflowFactoryImpl;
import com.torlanix.ms.sequencer.workflow.core.WorkflowManagerImpl;
import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowBuilderFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowStateConflictException;
import com.torlanix.ms.sequencer.workflow.y1564.Y1564Workflow;

import java.util.List;
import java.util.Map;
import java.util.Set;

import jdsu.vts.shared.transferobjects.WorkflowState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 *	This class implements the TaskExec interface.
 * It is the Java implementation of the API messages the Sequencer
 * module expects to get from the task executor
 *
 */
public class TaskExecImpl implements TaskExec {
	/**
	 * Static logger named "seqserver", shared by every instance; all progress and error messages
	 * of this class go to it.
	 */
	private static final Logger infoLog = LogManager.getLogger("seqserver");

	/**
	 * Holds every built workflow by id; each lookup, run, stop and removal below goes through this
	 * one registry.
	 */
	private WorkflowManagerImpl workflowManager = new WorkflowManagerImpl();
	private WorkflowFactoryImpl workflowFactory = new WorkflowFactoryImpl();

	private static final String sysPropStr= "system_properties"; // System Properties
	private static final String sysPropErrStr= "Could not find \""+sysPropStr+"\" definition";

	// section name in system properties
	private static final String systemStr = "system";
	/**
	 * Sections read only on the MAP-2100 model, in this order, to build the capabilities list
	 * string.
	 */
	private static final String y1564Str = "y1564";
	private static final String y1564p2Str = "y1564_p2";

	// unofficial section and key
	private static final String unofficialSysPropsStr = "unofficial";
	/**
	 * Key of the unofficial section whose value is turned into a boolean with
	 * Boolean.parseBoolean.
	 */
	private static final String controlPlaneRoutingStr = "control-plane-routing";

	/**
	 * Scanned last in parseSystemProperties and only for management-ip, so its value overrides one
	 * set from Environment.
	 */
	private static final String capabiltiesStr= "capabilities_phy"; // Capabilities section
	private static final String environmentStr= "Environment"; // Environment section
	/**
	 * phyId 1 selects the p1 section; any other phyId, including 0, selects p2.
	 */
	private static final String phyP1Str= "capabilities_phy_p1"; // Capabilities section
	private static final String phyP2Str= "capabilities_phy_p2"; // Capabilities section

	// section key
	private static final String mgntItfNameStr= "mgmt_ifc_name";
	/**
	 * Read from both Environment and capabilities_phy; whichever is processed later wins.
	 */
	private static final String mgntIpStr= "management-ip";

	// Environment section keys (non MAP-2100)
	private static final String testItfNameStr= "test_ifc_name";
	/**
	 * Applied from the Environment section only when the model is not MAP-2100.
	 */
	private static final String testItfSrcIpStr= "source_ip";
	private static final String testItfSubnetMaskStr= "subnet_mask";
	private static final String testItfGatewayStr= "gateway";
	private static final String testItfSpeedStr= "speed";

	// phy p1/p2
	private static final String testItfNameInPhyStr= "test-ifc-name";
	/**
	 * Phy section keys; this section is processed after Environment, so its test interface values
	 * override the Environment ones.
	 */
	private static final String testItfSrcIpInPhyStr= "default-test-ip";
	private static final String testItfSubnetMaskInPhyStr= "default-test-mask";
	private static final String testItfGatewayInPhyStr= "default-test-gateway";
	private static final String testItfSpeedInPhyStr= "link-speed";

	/**
	 * Message of the RuntimeException raised when no y1564 capability data can be found.
	 */
	private static final String y1564ErrStr= "Could not find \""+y1564Str+"\" definition";

	public TaskExecImpl() {
	}

	/**
	 * Creates a workflow of the given type and registers it under id. An exception from either the
	 * factory or the registration is caught and reported as false, and nothing is registered if
	 * the factory fails.
	 */
	public boolean build(String type, String id)
		throws NoWorkflowBuilderFoundException {

		try {
			infoLog.info(id + " buildWorkflow\n");
			Workflow workflow = workflowFactory.build(type, id);
			infoLog.info(id + " addWorkflow\n");
			workflowManager.addWorkflow(workflow, id);
		} catch(Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Parses paramsDoc into the registered workflow and then initializes it. A parsing failure
	 * propagates as an exception and leaves the workflow registered; an initialization failure
	 * returns false after tearing the workflow down. On success the workflow is STOPPED and ready
	 * for run with START.
	 */
	public boolean validateParams(String id, String paramsDoc, List<TaskResultsConfigurationTemplate> resultsList)
		throws NoWorkflowFoundException,ParameterValidationException,JsonMappingException,JsonParseException {

		Workflow workflow = workflowManager.getWorkflow(id);

		infoLog.info(id + " parseJson\n");
		workflow.parseJsonParameters(paramsDoc, id, resultsList);
		infoLog.info(id + " Parameters Validated\n");

		try {
			workflow.initialize();
			workflow.setState(WorkflowState.State.STOPPED);
			infoLog.info(id + " Task initialized\n");
		} catch(ResourceInitializationException e) {
			// Teardown runs under the workflow's monitor, the same one run() holds around start
			// and stop, so a start or stop on this workflow waits until teardown is done.
			synchronized(workflow) {
				workflow.setState(WorkflowState.State.FAILED_TO_INITIALIZE);
				workflow.setErrorMessage(e.getMessage());
				infoLog.info(id + "Workflow could not complete initialization\n");
				// Unregistered before destroy so later lookups of this id no longer reach a
				// destroyed workflow.
				workflowManager.removeWorkflow(id);
				workflow.destroy();
			}

			return false;
		}

		infoLog.info(id + " Task Created Sucessfully\n");
		return true;
	}

	/**
	 * Asks the workflow to check each action's resources in list order and returns the first
	 * non-null error message. Null means every check passed, and it is also returned for a null or
	 * empty list.
	 */
	public String checkResources(String id, List<TaskResourcesActionTemplate> usedResources)
		throws NoWorkflowFoundException {

		String errMsg;
		Workflow workflow = workflowManager.getWorkflow(id);

		if(usedResources != null) {
			for (TaskResourcesActionTemplate uRes : usedResources) {
				errMsg = workflow.checkResources(uRes.getTaskResources());
				if (errMsg != null) {
					return errMsg;
				}
			}
		}

		return null;
	}

	/**
	 * Only STOPALLTASKS has an effect: each registered workflow is stopped, and a state conflict
	 * is logged and skipped so one already-stopped task does not end the sweep. Any other action
	 * type does nothing. Whenever the method returns, the output status is SUCCESS.
	 */
	public ExecuteTaskActionOutput runExecutorAction(ExecuteTaskExecActionInput action) throws Exception {

		ExecuteTaskExecActionInputTemplate input = action.getTaskinput();
		TaskExecActionEnum aEnum = input.getActionType();
		if(TaskExecActionEnum.STOPALLTASKS == aEnum) {
			// stop all tasks
			infoLog.warn("!!! Stopping All Tasks !!!");
			// Ids are read once, before the loop; each is then looked up again in case it has been
			// removed in the meantime.
			List<String> idList = workflowManager.getAllWorkflowIds();

			for(String id: idList) {
				Workflow workflow = workflowManager.getWorkflow(id);

				if(workflow != null) {
					try {
						workflowManager.stopWorkflow(id);
						infoLog.warn("!!! Stopping " + id);
					} catch(WorkflowStateConflictException e) {
						infoLog.error("Workflow id=" + id + " already stopped");
					}
				} else {
					infoLog.warn("Workflow id=" + id + " not found");
				}
			}
		}

	    // Status is fixed at SUCCESS regardless of how many workflows were stopped or skipped.
	    TaskActionStatusEnum taskActStatus = TaskActionStatusEnum.SUCCESS;

		ExecuteTaskActionOutputTemplate execTaskActOutTemp = new ExecuteTaskActionOutputTemplate();
		execTaskActOutTemp.setActionStatus(taskActStatus);
		ExecuteTaskActionOutput execTaskActOut = new ExecuteTaskActionOutput();
		execTaskActOut.setTaskOutput(execTaskActOutTemp);

	    return execTaskActOut;
	}

	/**
	 * START and STOP are delegated to the manager while holding the workflow's monitor; any other
	 * action yields FAILED. A WorkflowStateConflictException, such as from starting a task that is
	 * already running, becomes ALREADY_IN_STATE instead of propagating.
	 */
	public TaskActionStatusEnum run(String id, TaskActionEnum taskAction)
		throws NoWorkflowFoundException {

		infoLog.info(id + " getWorkflow\n");

		TaskActionStatusEnum taskActStatus = TaskActionStatusEnum.FAILED;
		Workflow workflow = workflowManager.getWorkflow(id);
		try {
			infoLog.info(id + " RUN!!!\n");
			synchronized(workflow) {
				if(taskAction == TaskActionEnum.START) {
					workflowManager.runWorkflow(id);
					taskActStatus = TaskActionStatusEnum.SUCCESS;
				} else if(taskAction == TaskActionEnum.STOP) {
					workflowManager.stopWorkflow(id);
					taskActStatus = TaskActionStatusEnum.SUCCESS;
				} else {
					taskActStatus = TaskActionStatusEnum.FAILED;
				}
			}
		} catch(WorkflowStateConflictException e) {
			taskActStatus = TaskActionStatusEnum.ALREADY_IN_STATE;
		}

		return taskActStatus;
	}

	/**
	 * Stops a RUNNING workflow first, then unregisters and destroys it and returns true; a missing
	 * workflow throws NoWorkflowFoundException. If the stop throws a state conflict, that
	 * exception propagates before removal and the workflow stays registered.
	 */
	public boolean deleteTask(String id)
		throws NoWorkflowFoundException, WorkflowStateConflictException {

		Workflow workflow = workflowManager.getWorkflow(id);

		if(workflow != null) {

			TaskStateTemplate tsTemp = workflow.getTaskState();
			if (tsTemp.getState() == TaskStatusEnum.RUNNING) {
				workflowManager.stopWorkflow(id);
			}

			// remove the workflow
			workflowManager.removeWorkflow(id);
			workflow.destroy();
			return true;
		} else {

			throw new NoWorkflowFoundException("Workflow id="+id+" not found");
		}
	}

	/**
	 * Only "y1564" returns Y1564Workflow's capabilities, as last set by parseSystemProperties; any
	 * other type returns a new empty template. type must not be null, because equals is called on
	 * it.
	 */
	public TaskCapabilitiesTemplate getCapabilities(String type) {
		TaskCapabilitiesTemplate capMap = new TaskCapabilitiesTemplate();

		if(type.equals("y1564")) {
			capMap = Y1564Workflow.getCapabilities();
			infoLog.info(type + " Y1564CapabilitiesMap "+capMap.toString()+"\n");
		}

		return capMap;
	}

	/**
	 * Wraps the workflow's current task state in an output object, or throws when the id has no
	 * workflow.
	 */
	public GetTaskStateOutput getTaskState(String id)
		throws NoWorkflowFoundException {

		GetTaskStateOutput getTaskStateOut = new GetTaskStateOutput();
		Workflow workflow = workflowManager.getWorkflow(id);
		if(workflow != null) {

			TaskStateTemplate tsTemp = workflow.getTaskState();
			getTaskStateOut.setTaskstate(tsTemp);

			return getTaskStateOut;
		} else {
			throw new NoWorkflowFoundException("Workflow id="+id+" not found");
		}
	}

	/**
	 * Wraps the workflow's task resources in an output object, or throws when the id has no
	 * workflow.
	 */
	public GetTaskResourcesOutput getTaskResources(String id)
		throws NoWorkflowFoundException {

		GetTaskResourcesOutput getTaskResOut = new GetTaskResourcesOutput();

		Workflow workflow = workflowManager.getWorkflow(id);
		if(workflow != null) {

			TaskResourcesTemplate trTemp = workflow.getTaskResources();
			getTaskResOut.setTaskresources(trTemp);

			return getTaskResOut;
		} else {
			throw new NoWorkflowFoundException("Workflow id="+id+" not found");
		}
	}

	/**
	 * Combines state and resources into one TaskInfoTemplate; they are read one after the other
	 * without taking the workflow's monitor.
	 */
	public GetTaskRequestOutput getTaskInfo(String id)
		throws NoWorkflowFoundException {

		GetTaskRequestOutput getTaskReqOut = new GetTaskRequestOutput();

		Workflow workflow = workflowManager.getWorkflow(id);
		if(workflow != null) {

			TaskInfoTemplate tiTemp = new TaskInfoTemplate();
			TaskStateTemplate tsTemp = workflow.getTaskState();
			tiTemp.setTaskstate(tsTemp);
			TaskResourcesTemplate trTemp = workflow.getTaskResources();
			tiTemp.setTaskresources(trTemp);

			getTaskReqOut.setTaskexecutortask(tiTemp);

			return getTaskReqOut;
		} else {
			throw new NoWorkflowFoundException("Workflow id="+id+" not found");
		}
	}

	/**
	 * Collects the state of each registered workflow and skips workflows whose state is null. If
	 * an id from the list no longer resolves to a workflow, the whole call throws instead of
	 * returning partial results.
	 */
	public GetAllTaskStatesOutput getAllTaskStates()
		throws NoWorkflowFoundException {

		List<String> idList = workflowManager.getAllWorkflowIds();
		GetAllTaskStatesOutput allTasks = new GetAllTaskStatesOutput();

		for(String id: idList) {
			Workflow workflow = workflowManager.getWorkflow(id);

			if(workflow != null) {
				TaskStateTemplate tsTemp = workflow.getTaskState();

				if (tsTemp != null) {
					allTasks = allTasks.addTaskstatesItem(tsTemp);
				}
			} else {
				throw new NoWorkflowFoundException("Workflow id="+id+" not found");
			}
		}

		return allTasks;
	}

	/**
	 * Maps a JSON primitive to a Number, Boolean or String; JSON null, objects and arrays yield
	 * null. Callers below call toString() on the result, so a non-primitive value throws and ends
	 * the surrounding try block.
	 */
	private Object jsonToValue(JsonElement valueElement) {
		if (valueElement.isJsonPrimitive()) {
			JsonPrimitive primitive = valueElement.getAsJsonPrimitive();
			if (primitive.isNumber()) {
				return primitive.getAsNumber();
			} else if (primitive.isBoolean()) {
				return primitive.getAsBoolean();
			} else if (primitive.isString()) {
				return primitive.getAsString();
			}
		}
		return null;
	}

	/**
	 * Walks passThru through ietf-lmap-control:lmap, schedules, schedule[] and action[]; the first
	 * action holding "destination" ends the search. In its options, the entry value that follows a
	 * value of "phy-id" becomes the phy string. Example: option
	 * {"id":"x","name":"phy-id","value":"p2"} yields "p2", so 2 is stored on the workflow and
	 * returned. A null passThru or a missing workflow returns 0 and stores nothing.
	 */
	public int getPhyId(String passThru, String id)
		throws RuntimeException {

		String phyIdStr="";
		Workflow workflow = null;
		// A lookup exception is only logged, and the id is then treated as having no workflow.
		try {
			workflow = workflowManager.getWorkflow(id);
		} catch(Exception e) {
			infoLog.error("getPhyId: Exception: " + e.getMessage());
		}

		// 0 only comes from this early exit; the paths below always produce at least 1 from the
		// last character of the phy string.
		if(passThru == null || workflow == null) {
			infoLog.error("getPhyId: passThru is null or no workflow for id=" + id);
			return 0;
		}

		try {
			infoLog.info("passThru=" + passThru + "\n");
			JsonParser parser = new JsonParser();
			JsonElement jsonElement = parser.parse(passThru);
			JsonObject jsonObj = jsonElement.getAsJsonObject();
			jsonElement = jsonObj.get ("ietf-lmap-control:lmap");
			jsonObj = jsonElement.getAsJsonObject();
			jsonElement = jsonObj.get("schedules");
			jsonObj = jsonElement.getAsJsonObject();

			JsonArray scheduleArray = jsonObj.getAsJsonArray("schedule");

			// Label lets the first action with a destination leave both nested loops at once.
			search:
			for (JsonElement schEle : scheduleArray) {
				JsonObject schObj = schEle.getAsJsonObject();
				JsonArray actionArray = schObj.getAsJsonArray("action");

				for (JsonElement actEle : actionArray) {
					JsonObject actObj = actEle.getAsJsonObject();

					if (actObj.has("destination")) {
						JsonArray optionArray = actObj.getAsJsonArray("option");
						// Every option is scanned, so if several options carry "phy-id", the last
						// one overwrites the earlier results.
						for (JsonElement optEle : optionArray) {
							JsonObject optObj = optEle.getAsJsonObject();

							// the value following the "phy-id" value is the phy id
							Set<Map.Entry<String,JsonElement>> entrySet = optObj.entrySet();
							// Reset for each option object, so a "phy-id" at the end of one option
							// never pairs with the first entry of the next.
							Boolean keyFound = false;
							for (Map.Entry<String,JsonElement> entry : entrySet) {
								// Entry values are compared, never keys. A non-primitive value
								// makes toString() throw, which lands in the catch below and
								// yields "p1".
								String keyValue = jsonToValue(entry.getValue()).toString();
								if (keyFound) {
									phyIdStr = keyValue;
									infoLog.info("getPhyId: " + keyValue);
									break;
								} else if (keyValue.equals("phy-id")) {
									keyFound = true;
								} else {
									infoLog.info("DEBUG: getPhyId: no match " + keyValue);
								}
							}
						}

						// With no phy-id option, the fallback is "p1" on MAP-2100; otherwise it is
						// the offload controller app's phy id.
						if (phyIdStr.isEmpty()) {
							if(MTSUtils.getModel().equals("MAP-2100")){
								phyIdStr = "p1";
							} else {
								// take the phy id from the offload controller app
								int phyid = MTSUtils.getPhyIdFromOffloadControllerApp();
								// always set it to 1 if not set.
								if (phyid == 0) {
									// A 0 from the offload controller app is turned into 1, giving
									// "p1".
									phyid = 1;
								}
								phyIdStr = "p"+String.valueOf(phyid);
							}

						}
						break search;
					}

					if (!phyIdStr.isEmpty()) {
						break search;
					}
				}
			}
		} catch (Exception e) {
			infoLog.error("getPhyId(): Exception:" + e.getMessage());
			// Any parse or navigation failure, such as a missing "schedules" member, falls back to
			// phy 1.
			phyIdStr = "p1";
		}
		// Default 1 covers passThru documents in which no action has a destination, leaving
		// phyIdStr empty.
		int phyId = 1;
		if (!phyIdStr.isEmpty()) {
       		// Only the last character is parsed, so "p2" gives 2 and "p12" also gives 2.
       		phyId = Integer.parseInt(phyIdStr.substring(phyIdStr.length() -1));
		}

		workflow.setPhyId(phyId);

		infoLog.info("getPhyId(): phyIdStr="+phyIdStr+", phyId="+phyId);

		return phyId;
	}

	/**
	 * Serializes systemProperties with Gson, reparses it as a JsonObject, and applies sections in
	 * this order: Environment, the phy section chosen by phyId, unofficial, the y1564
	 * capabilities, then capabilities_phy. A later section's setter call overrides an earlier one.
	 * It returns false only for null systemProperties or a missing workflow; parsing failures are
	 * swallowed, and it returns true.
	 */
	public boolean parseSystemProperties(Object systemProperties, String id, int phyId)
		throws RuntimeException {

		// get workflow for id
		Workflow workflow = null;
		try {
			workflow = workflowManager.getWorkflow(id);
		} catch(Exception e) {
			infoLog.error("parseSystemProperties: Exception: " + e.getMessage());
		}

		if(systemProperties == null || workflow == null) {
			infoLog.error("parseSystemProperties: systemProperties is null or no workflow for id=" + id);
			return false;
		}

		try {
			Gson gson = new Gson();
			// The Gson round trip lets any object graph, whether a map or a bean, be walked as a
			// JsonObject.
			String json = gson.toJson(systemProperties);
			infoLog.info("sysProp="+json+"\n");
			JsonParser parser = new JsonParser();
			JsonElement jsonElement = parser.parse(json);
			JsonObject jsonObj = jsonElement.getAsJsonObject();

			// Model check used here only to gate the Environment test interface keys.
			Boolean isMAP2100 = "MAP-2100".equals(MTSUtils.getModel());
			// An exception in any of the next three sections skips the rest of them, but
			// capability parsing below still runs.
			try {
				JsonArray envirList = jsonObj.getAsJsonArray(environmentStr);
				// getAsJsonArray returns null for an absent member, so a missing section is simply
				// skipped.
				if (envirList != null) {
					for (JsonElement loopEle : envirList) {
						JsonObject loopObj = loopEle.getAsJsonObject();

						Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
						for (Map.Entry<String,JsonElement> entry : entrySet) {
							infoLog.info("[" + environmentStr + "] 1 Sys Key "+entry.getKey()+" Value "+ entry.getValue()+"\n");
							String key = entry.getKey();
							Object value = jsonToValue(entry.getValue());
							// Each matched key continues to the next entry so no later check sees
							// it.
							if (mgntItfNameStr.equals(key)) {
								infoLog.info("***Setting ManagementInterface.NAME to '" + value.toString() + "'");
								workflow.setManagementNetworkInterfaceName(value.toString());
								continue;
							}
							if (mgntIpStr.equals(key)) {
								infoLog.info("***Setting MgmtInterface.SRC_IP to '" + value.toString() + "'");
								workflow.setTestNetworkInterfaceManagementIP(value.toString());
								continue;
							}
							// On MAP-2100 the test interface settings come only from the phy
							// section.
							if (!isMAP2100) {
								// duo/max
								if (testItfNameStr.equals(key)) {
									infoLog.info("***Setting TestInterface.NAME to '" + value.toString() + "'");
									workflow.setTestNetworkInterfaceName(value.toString());
									continue;
								}
								if (testItfGatewayStr.equals(key)) {
									infoLog.info("***Setting TestInterface.GATEWAY to '" + value.toString() + "'");
									workflow.setTestNetworkInterfaceGateway(value.toString());
									continue;
								}
								if (testItfSubnetMaskStr.equals(key)) {
									infoLog.info("***Setting TestInterface.SUBNET_MASK to '" + value.toString() + "'");
									workflow.setTestNetworkInterfaceSubnetMask(value.toString());
									continue;
								}
								if (testItfSrcIpStr.equals(key)) {
									infoLog.info("***Setting TestInterface.SRC_IP to '" + value.toString() + "'");
									workflow.setTestNetworkInterfaceSourceIP(value.toString());
									continue;
								}
								if (testItfSpeedStr.equals(key)) {
									infoLog.info("***Setting TestInterface.Speed to '" + value.toString() + "'");
									workflow.setSpeed(value.toString());
									continue;
								}
							}
						}
					}
				}

				// Example: phyId 1 reads capabilities_phy_p1, while 2 or the 0 from getPhyId's
				// early exit both read capabilities_phy_p2.
				String phySectionStr = phyId == 1 ? phyP1Str : phyP2Str;
				envirList = jsonObj.getAsJsonArray(phySectionStr);
				if (envirList != null) {
					for (JsonElement loopEle : envirList) {
						JsonObject loopObj = loopEle.getAsJsonObject();

						Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
						for (Map.Entry<String,JsonElement> entry : entrySet) {
							infoLog.info("[capabilities_phy_p"+ phyId +"] 1 Sys Key "+entry.getKey()+" Value "+ entry.getValue()+"\n");

							String key = entry.getKey();
							Object value = jsonToValue(entry.getValue());
							if (testItfNameInPhyStr.equals(key)) {
								infoLog.info("***Setting TestInterface.NAME to '" + value.toString() + "'");
								workflow.setTestNetworkInterfaceName(value.toString());
								continue;
							}
							if (testItfGatewayInPhyStr.equals(key)) {
								infoLog.info("***Setting TestInterface.GATEWAY to '" + value.toString() + "'");
								workflow.setTestNetworkInterfaceGateway(value.toString());
								continue;
							}
							if (testItfSubnetMaskInPhyStr.equals(key)) {
								infoLog.info("***Setting TestInterface.SUBNET_MASK to '" + value.toString() + "'");
								workflow.setTestNetworkInterfaceSubnetMask(value.toString());
								continue;
							}
							if (testItfSrcIpInPhyStr.equals(key)) {
								infoLog.info("***Setting TestInterface.SRC_IP to '" + value.toString() + "'");
								workflow.setTestNetworkInterfaceSourceIP(value.toString());
								continue;
							}
							if (testItfSpeedInPhyStr.equals(key)) {
								infoLog.info("***Setting TestInterface.Speed to '" + value.toString() + "'");
								workflow.setSpeed(value.toString());
							}
						}
					}
				}

				// unofficial section
				envirList = jsonObj.getAsJsonArray(unofficialSysPropsStr);
				if (envirList != null) {
					for (JsonElement loopEle : envirList) {
						JsonObject loopObj = loopEle.getAsJsonObject();

						Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
						for (Map.Entry<String,JsonElement> entry : entrySet) {
							infoLog.info("[Unofficial] 2 Unofficial Key "+entry.getKey()+" Value "+ entry.getValue()+"\n");

							String key = entry.getKey();
							Object value = jsonToValue(entry.getValue());
							if (controlPlaneRoutingStr.equals(key)) {
								infoLog.info("***Setting Unofficial.CONTROL-PLANE-ROUTING to '" + value.toString() + "' (Boolean value:" + Boolean.parseBoolean(value.toString()) + ")");
								// Boolean.parseBoolean gives true only for "true" in any case, so
								// "yes" or a numeric 1 become false.
								workflow.setEnableControlPlaneRouting(Boolean.parseBoolean(value.toString()));
							}

						}
					}
				}

			} catch(Exception e) {
				infoLog.warn("***TaskExecImpl.parseSystemProperties EXCEPTION(*1*)", e);
			}

			// Builds one string by concatenation: each section's entries become {"k"="v",...}, and
			// the sections are joined inside [...]. Example: y1564 holding {a:1} and y1564_p2
			// holding {b:true} give [{"a"="1"},{"b"="true"}], stored under key "list".
			if (WorkflowBase.getModel().equals("MAP-2100")) {
				String capabilities = "";
				String[] sections = { y1564Str, y1564p2Str };

				for (String section : sections) {
					JsonArray y1564List = jsonObj.getAsJsonArray(section);
					// Reset per section, so several objects inside one section merge into a single
					// brace group.
					String dataEntry = "";
					if (y1564List != null) {
						for (JsonElement loopEle : y1564List) {
							JsonObject loopObj = loopEle.getAsJsonObject();

							Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
							for (Map.Entry<String,JsonElement> entry : entrySet) {
								dataEntry += dataEntry.isEmpty() ? "{" : ",";
								String key = entry.getKey();
								Object value = jsonToValue(entry.getValue());
								dataEntry += "\"" + key + "\"=\"" + value.toString() + "\"";
							}
						}
					}
					if (!dataEntry.isEmpty()) {
						dataEntry += "}";
						capabilities += capabilities.isEmpty() ? "[" : ",";
						capabilities += dataEntry;
					}
				}
				// With neither section present, the throw reaches the outer catch. Capabilities
				// keep their previous value, capabilities_phy is not processed, and the method
				// still returns true.
				if (capabilities.isEmpty()) {
					throw new RuntimeException(y1564ErrStr);
				}

				capabilities += "]";
				infoLog.info("[Y1564] capabilities=" + capabilities);

				TaskCapabilitiesTemplate taskCapa = new TaskCapabilitiesTemplate();
				taskCapa.put("list", capabilities);
        		Y1564Workflow.setCapabilities(taskCapa);

			} else {
				// DUO and MAX
				JsonArray y1564List = jsonObj.getAsJsonArray(y1564Str);
				// Non-MAP-2100 models read only the y1564 section, putting each key with its value
				// as a string into the template.
				if (y1564List == null) {
					throw new RuntimeException(y1564ErrStr);
				}
				TaskCapabilitiesTemplate capabilities = new TaskCapabilitiesTemplate();
				for (JsonElement loopEle : y1564List) {
					JsonObject loopObj = loopEle.getAsJsonObject();

					Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
					for (Map.Entry<String,JsonElement> entry : entrySet) {
						String key = entry.getKey();
						Object value = jsonToValue(entry.getValue());
			        	capabilities.put(key, value.toString());
						infoLog.info("[Y1564] 2 Sys Key " + key + " Value " + value.toString() + "\n");
					}
				}
				Y1564Workflow.setCapabilities(capabilities);
			}

			// Processed last, so its management-ip replaces one set from Environment. It is never
			// reached if the capability step threw.
			JsonArray capabilitiesList = jsonObj.getAsJsonArray(capabiltiesStr);
			if (capabilitiesList != null) {
				for (JsonElement loopEle : capabilitiesList) {
					JsonObject loopObj = loopEle.getAsJsonObject();

					Set<Map.Entry<String,JsonElement>> entrySet = loopObj.entrySet();
					for (Map.Entry<String,JsonElement> entry : entrySet) {
					    infoLog.info("[" + capabiltiesStr + "] 3 Key "+entry.getKey()+" Value "+ entry.getValue()+"\n");
                        String key = entry.getKey();
	                    Object value = jsonToValue(entry.getValue());
                        if(mgntIpStr.equals(key)) {
	                        infoLog.info("***Setting MgmtInterface.SRC_IP to '" + value.toString() + "'");
							workflow.setTestNetworkInterfaceManagementIP(value.toString());
                        }
					}
				}
			}
		} catch (Exception ex) {
		    // Exceptions here go to standard error, not to the seqserver log.
		    ex.printStackTrace();
		}

		// Reached after any parsing failure too, so true does not mean every section was applied.
		return true;
	}
}
