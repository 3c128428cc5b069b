/*
 * Configures streams on a layer-3 test engine over REST. configureTraffic first replaces a missing
 * or self-pointing destination IP with the remote IP. configureStream then assembles the L2 and L3
 * settings, the filters for returning traffic, a ping flag, the payload and tagging, and PUTs them
 * as JSON. Source IP, mask and gateway come from the constructor values unless those are null,
 * empty or all-zero; in that case they are read from getStats(). secondarySetupVlans reinitializes
 * the engine with one stream and configures stream 0 as engine A.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import java.util.HashMap;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineL2StreamConfig;
import jdsu.vts.shared.transferobjects.EngineL2StreamFilter;
import jdsu.vts.shared.transferobjects.EngineL3StreamConfig;
import jdsu.vts.shared.transferobjects.EngineL3StreamFilter;
import jdsu.vts.shared.transferobjects.EngineL3StreamPing;
import jdsu.vts.shared.transferobjects.EngineStreamConfig;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.OnOff;
import jdsu.vts.shared.transferobjects.PayloadType;
import jdsu.vts.shared.transferobjects.UnitConvention;
import jdsu.vts.shared.transferobjects.Y1564L2StreamConfig;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

import org.codehaus.jackson.map.ObjectMapper;

public class L3TestEngineImpl extends TestEngineBase {
	
	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("L3TestEngineimpl");
	/**
	 * Filled by ControllerFactory from this engine's EngineInfo. The remote fields hold the peer's
	 * test IP and port, or this engine's own in loopback.
	 */
	protected String testIp;
    protected String subnetMask;
    protected String gateway;
	protected String remoteIpAddr;
	protected int remotePort;
	
	/**
	 * Used only to log the request body.
	 */
	private ObjectMapper jsonMapper = new ObjectMapper();
	
    /**
     * The workflowId argument sits after gateway, and ControllerFactory passes the derived test id
     * into it.
     */
    public L3TestEngineImpl(EngineTrafficOriginator engineName, String engineHttpAddr, int engineHttpPort,
                            String testIp, String subnetMask, String gateway, String workflowId, String remoteIpAddr,
                            int remotePort) {
        super(engineName, engineHttpAddr, engineHttpPort, workflowId);
		infoLog.info("L3TestEngineImpl() - trafficDirection=" + engineName + ", testIp=" + testIp +
			", remoteIpAddr=" + remoteIpAddr);
        this.testIp = testIp;
        this.subnetMask = subnetMask;
        this.gateway = gateway;
		this.remoteIpAddr = remoteIpAddr;
		this.remotePort = remotePort;
    }
	
	@Override
	public CreateEngineTest.Layer getLayerSetting() {
		return CreateEngineTest.Layer.L3;
	}

    /**
     * Configure a particular Stream
     * @param streamNum
     * @param streamConfig
     * @param dir
     * @throws TestEngineFailureException
     */
   private void configureStream(int streamNum, L3TestStreamConfiguration streamConfig,
                                EngineTrafficOriginator dir) throws TestEngineFailureException{

        Y1564StreamConfig fullConfig = streamConfig.getStreamConfig();

        // The L2 block may be null; in that case the destination MAC, "untagged" tagging and DIX
        // framing defaults below apply.
        Y1564L2StreamConfig l2StreamConfig = fullConfig.getL2Config();
        String destinationMac = null;
        String taggingStr = "untagged";

        EngineL2StreamConfig l2Config = new EngineL2StreamConfig();

        if(l2StreamConfig != null) {
            destinationMac = l2StreamConfig.getDestinationMac();
            taggingStr = l2StreamConfig.getTagging();
            l2Config.setFrameType(EngineL2StreamConfig.FrameType.fromString(l2StreamConfig.getFrameType()));
        }else{
            l2Config.setFrameType( EngineL2StreamConfig.FrameType.DIX );
        }

        // Same rate formula as the L2 engine. For example, 100 Mbps at 1518-byte frames gives
        // 100000000 * 1538 / 1518 ≈ 101317523.06, which rounds to 101317523 bps.
        long bandwidthBps = streamConfig.getBandwidthForOriginator(dir) * 1000000L;
        if (streamConfig.getUnitConvention() == UnitConvention.L2_MBPS) {
            int frameSize = streamConfig.getFrameSize();
            bandwidthBps = Math.round((double)(bandwidthBps * (frameSize + 20)) / frameSize);
        }
        infoLog.debug("configureSteam() - bandwidthBps="+bandwidthBps);
        // Unlike the L2 engine there is no fallback to the target's MAC; a missing MAC is sent as
        // all zeros.
        if(destinationMac == null) {
            destinationMac = "00:00:00:00:00:00";
        }

        l2Config.setDestinationMac( destinationMac  );
        // The EtherType is fixed rather than read from the stream, and the filter below uses the
        // same value.
        l2Config.setEtherType(2048);

        l2Config.setFrameSize( streamConfig.getFrameSize() );
        l2Config.setTagging(EngineL2StreamConfig.Tagging.fromString(taggingStr));

        EngineL2StreamFilter l2Filter = new EngineL2StreamFilter();
        l2Filter.setEtherTypeFilter( OnOff.ON );
        // Only the EtherType is filtered at layer 2; there is no source-MAC filter, unlike the L2
        // engine.
        l2Filter.setEtherType(2048);

        EngineL3StreamConfig l3Config = new EngineL3StreamConfig();
        l3Config.setDestinationIp( streamConfig.getDestinationIp() );
        // These getters may query getStats() and can therefore throw TestEngineFailureException
        // before anything is sent.
        l3Config.setSourceIp( getIpAddress() );
        l3Config.setDefaultGateway( getGateway() );
        l3Config.setSubnetMask( getSubnetMask() );
        l3Config.setTos( streamConfig.getTos() );
        l3Config.setTtl(streamConfig.getTtl());

        // The filter is the mirror of the outgoing addresses: it accepts packets from the stream's
        // destination that are addressed to this engine's IP.
        EngineL3StreamFilter l3Filter = new EngineL3StreamFilter();
        l3Filter.setSourceIpFilter( OnOff.ON );
        l3Filter.setSourceIp( streamConfig.getDestinationIp() );
        l3Filter.setDestinationIpFilter( OnOff.ON );
        l3Filter.setDestinationIp( getIpAddress() );

        //send a layer 3 ping on the first stream only
        EngineL3StreamPing l3Ping = new EngineL3StreamPing();
        try{
            if (streamNum == 0) {
                infoLog.info("Sending Ping from Src="+getIpAddress()+" to Dst="+streamConfig.getDestinationIp());
                l3Ping.setSendPing(OnOff.ON);
            } else {
                l3Ping.setSendPing(OnOff.OFF);
            }
        } catch (Exception e) {
            infoLog.info("Subnet Test Exception="+e.getMessage());
            l3Ping.setSendPing(OnOff.OFF);
        }

        EngineStreamConfig engineStream = new EngineStreamConfig();
        engineStream.setBandwidth( bandwidthBps );
        engineStream.setLayer2Config(l2Config);
        engineStream.setLayer2Filters(l2Filter);
        engineStream.setLayer3Config( l3Config );
        engineStream.setLayer3Filter(l3Filter);
        engineStream.setLayer3Ping(l3Ping);
        // l2StreamConfig is passed even when it is null.
        setTaggingConfig(l2StreamConfig, engineStream);

        if( streamConfig.getPayload() == PayloadType.FILL_BYTE )  {
            engineStream.setPayload( EngineStreamConfig.PayloadType.PAYL_FILL );
        }else{
            engineStream.setPayload( EngineStreamConfig.PayloadType.PAYL_PRBS );
        }


        HashMap<String,EngineStreamConfig> streamConfigMap = new HashMap<String,EngineStreamConfig>();
        streamConfigMap.put("stream", engineStream);

        // A serialization failure only affects the log line; the PUT still goes ahead.
        try{
            infoLog.info(jsonMapper.writeValueAsString(streamConfigMap));
        }catch(Exception e) {
            infoLog.info("L3 Could not printout Engine message");
        }

        WebTarget target = getWebTarget("/data/testengine:streams/test=" + getTestId() + "/stream=" + streamNum + "/configs" );
        Response response = target.request().put(Entity.entity(streamConfigMap, "application/json"));
        // The body is read before the status check so that it is available for the error message
        // and logs.
        String respContent = response.readEntity( String.class );
		int respCode = response.getStatus();
        if( respCode != Response.Status.OK.getStatusCode() ) {

			System.out.println("L3TestEngineImpl::configureTraffic() -- Received from server: " + respCode );
			System.out.println("L3TestEngineImpl::configureTraffic() -- RESPONSE: " + respContent);

			infoLog.error("L3TestEngineImpl::configureTraffic() -- Received from server: " + respCode );
			infoLog.error("L3TestEngineImpl::configureTraffic() -- RESPONSE: " + respContent);

			// The exception text is built from the description that Utils extracts from the
			// engine's reply body.
			String descStr = Utils.getErrorDescription(respContent);
			String errorStr = "Stream " + streamNum + " Config Error:" + descStr;

			if( response != null){
				response.close();
			}
			throw new TestEngineFailureException(errorStr);
        }
        response.close();
   }

	@Override
	public synchronized void configureTraffic( TestEngineConfiguration config )
			throws TestEngineFailureException {

		infoLog.info("configureTraffic IN");
		// Indexing works as in the L2 engine: null entries are skipped but keep their stream
		// number.
		for(int stream = 0; stream < config.getStreamConfigurations().size(); stream++) {
			
			infoLog.info("configureTraffic stream="+stream);
			L3TestStreamConfiguration streamConfig =
					(L3TestStreamConfiguration)config.getStreamConfigurations().get(stream);
			if( streamConfig != null ){
				
						String destinationIp = streamConfig.getDestinationIp();

						infoLog.info("L3TestEngineImpl::configureTraffic(*1*), testIp="+testIp+
								", destinationIp=" + destinationIp);
						
						// A destination that is null, empty, all-zero or equal to this engine's
						// own test IP is treated as unset. It is written back into the caller's
						// stream configuration, so later readers see the remote IP.
						if( destinationIp == null || destinationIp.isEmpty() || destinationIp.equals("0.0.0.0")
                                || destinationIp.equals(testIp)) {
							
							infoLog.info("L3TestEngineImpl::configureTraffic(*2*), " +
								"remoteIpAddress="+ getRemoteIpAddr());
                            streamConfig.setDestinationIp(getRemoteIpAddr());
						}
				// Bandwidth is chosen by the configuration's traffic originator, not by this
				// engine's name.
				configureStream(stream, streamConfig, config.getTrafficOriginator());
			}//if streamConfig != null
		}
	}

	/**
	 * The stream must be an L3TestStreamConfiguration, otherwise the casts throw. Direction is
	 * always ENGINE_A, and unlike configureTraffic the destination IP is not substituted.
	 */
	@Override
	public synchronized void secondarySetupVlans(TestStreamConfiguration streamConfig,
                                Y1564Workflow workflow) throws TestEngineFailureException {

        infoLog.error("L3TestEngineImpl::secSetupVlans: \n");

        Y1564StreamConfig fullConfig = streamConfig.getStreamConfig();

        Y1564L2StreamConfig l2StreamConfig = fullConfig.getL2Config();
        infoLog.info("L3TestEngineImpl::vlanStr:"+(l2StreamConfig == null ? null : l2StreamConfig.getTagging())+"\n");
        infoLog.info("L3TestEngineImpl::SrcIp:"+getIpAddress()+"\n");
        infoLog.info("L3TestEngineImpl::Gateway:"+getGateway()+"\n");
        infoLog.info("L3TestEngineImpl::SubnetMask:"+getSubnetMask()+"\n");
        infoLog.info("L3TestEngineImpl::DestIp:"+((L3TestStreamConfiguration) streamConfig).getDestinationIp()+"\n");


        EngineTrafficOriginator dir = EngineTrafficOriginator.ENGINE_A;

        // Runs initialize with a count of one before stream 0 is configured.
        initialize(1, workflow);

        configureStream(0, (L3TestStreamConfiguration)streamConfig, dir);

		infoLog.info("secondarySetupVlans OUT");


    }
	
	/**
	 * Prefers the constructor's test IP, falling back to the engine's reported stats. Because it
	 * is synchronized, it shares the lock with configureTraffic.
	 */
	public synchronized String getIpAddress() throws  TestEngineFailureException {		
		if( this.testIp != null && !this.testIp.isEmpty() && !this.testIp.equals("0.0.0.0")) {
			return this.testIp;
		}
		return getStats().getIpAddress();
	}
	
	public synchronized String getSubnetMask() throws  TestEngineFailureException {
		if( subnetMask != null && !subnetMask.isEmpty() && !subnetMask.equals("0.0.0.0")) {
			return subnetMask;
		}
		return getStats().getSubnetMask();
	}
	
	public synchronized String getGateway() throws  TestEngineFailureException {
		if( gateway != null && !gateway.isEmpty() && !gateway.equals("0.0.0.0") ) {
			return gateway;
		}
		return this.getStats().getDefaultGateway();
	}

	/**
	 * Returns the peer's test IP, or this engine's own when ControllerFactory had no remote
	 * EngineInfo. configureTraffic uses it to fill unset destinations.
	 */
	public synchronized String getRemoteIpAddr() {
		return remoteIpAddr;
	}
	
	public synchronized int getRemotePort() {
		return remotePort;
	}
}
