/*
 * Pushes layer-2 stream settings to a test engine over REST, sending one JSON PUT per stream. For
 * each non-null stream configuration it computes the bit rate and resolves the destination MAC,
 * falling back to the target's MAC. It then sets tagging, a fixed DIX frame type, the EtherType
 * and the payload type. A receive filter is added on EtherType and on a source MAC equal to that
 * destination. The first non-200 reply aborts the loop with TestEngineFailureException. VLAN
 * secondary setup does nothing at this layer.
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
import jdsu.vts.shared.transferobjects.EngineStreamConfig;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.OnOff;
import jdsu.vts.shared.transferobjects.PayloadType;
import jdsu.vts.shared.transferobjects.UnitConvention;
import jdsu.vts.shared.transferobjects.Y1564L2StreamConfig;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

/**
 * Relies on TestEngineBase for getWebTarget, getTestId and setTaggingConfig. configureTraffic is
 * synchronized, so two calls on one engine cannot interleave their PUTs.
 */
public class L2TestEngineImpl extends TestEngineBase {
	
	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("L2TestEngineimpl");

	public L2TestEngineImpl(EngineTrafficOriginator engineName, 
			String engineHttpAddr, int engineHttpPort, String workflowId) {
		
		// ControllerFactory passes the test id derived from the workflow id into this parameter.
		super(engineName, engineHttpAddr, engineHttpPort, workflowId);
	}
	
	@Override
	public CreateEngineTest.Layer getLayerSetting() {
		return CreateEngineTest.Layer.L2;
	}

	@Override
	public  synchronized void configureTraffic( TestEngineConfiguration config ) 
			throws TestEngineFailureException {
		
		// The loop index doubles as the stream number in the URL. A null entry is skipped but
		// still uses up its index, so engine stream numbers keep matching list positions.
		for(int stream = 0; stream < config.getStreamConfigurations().size(); stream++) {
			
			// Every entry must be an L2TestStreamConfiguration; any other type throws
			// ClassCastException here.
			L2TestStreamConfiguration streamConfig = 
					(L2TestStreamConfiguration)config.getStreamConfigurations().get(stream);
			if( streamConfig != null ){
				EngineStreamConfig engineStream = new EngineStreamConfig();
								
				// Bandwidth arrives in Mbps. Under L2_MBPS it is scaled by (frameSize + 20) /
				// frameSize and rounded, so 100 Mbps at 64-byte frames gives 100000000 * 84 / 64
				// = 131250000. A frame size of 0 throws ArithmeticException.
				long bandwidthBps = streamConfig.getBandwidthForOriginator( config.getTrafficOriginator() ) * 1000000L;
				if (streamConfig.getUnitConvention() == UnitConvention.L2_MBPS) {
					int frameSize = streamConfig.getFrameSize(); 
					bandwidthBps = Math.round((double)(bandwidthBps * (frameSize + 20)) / frameSize);
				}
				engineStream.setBandwidth( bandwidthBps );
				infoLog.debug("configureSteam() - bandwidthBps="+bandwidthBps);
				
				String destinationMac = streamConfig.getDestinationMac();
				// A null, empty or all-zero MAC counts as unset and is replaced by the MAC
				// reported in the target's stats.
				if(destinationMac==null || destinationMac.isEmpty() || destinationMac.equals("00:00:00:00:00:00")) {
					destinationMac = config.getTarget().getStats().getMacAddress();
				}
				
				EngineL2StreamConfig l2Config = new EngineL2StreamConfig();
				
				l2Config.setDestinationMac(destinationMac);
				l2Config.setFrameSize( streamConfig.getFrameSize() );
				
				Y1564StreamConfig fullConfig = streamConfig.getStreamConfig();
			
				Y1564L2StreamConfig l2StreamConfig = fullConfig.getL2Config();
				
				String taggingStr = l2StreamConfig.getTagging();
				l2Config.setTagging(EngineL2StreamConfig.Tagging.fromString(taggingStr));
				// The frame type is always DIX at this layer, whereas the L3 engine reads it from
				// the stream's L2 settings.
				l2Config.setFrameType( EngineL2StreamConfig.FrameType.DIX );
				l2Config.setEtherType( streamConfig.getEtherType() );

				engineStream.setLayer2Config(l2Config);
				
				// The receive filter passes frames carrying the same EtherType whose source MAC is
				// the address this stream sends to.
				EngineL2StreamFilter l2Filter = new EngineL2StreamFilter();
				l2Filter.setEtherTypeFilter( OnOff.ON );
				l2Filter.setEtherType(streamConfig.getEtherType());
				l2Filter.setSourceMacFilter( OnOff.ON );
				l2Filter.setSourceMac( destinationMac );
				engineStream.setLayer2Filters(l2Filter);
				
				setTaggingConfig(l2StreamConfig, engineStream);
				
				// Any payload other than FILL_BYTE, including null, is sent as PRBS.
				if( streamConfig.getPayload() == PayloadType.FILL_BYTE )  { 
					engineStream.setPayload( EngineStreamConfig.PayloadType.PAYL_FILL );
				}else{
                    engineStream.setPayload( EngineStreamConfig.PayloadType.PAYL_PRBS );
					
				}
				
				// Wrapping the config under the key "stream" makes the JSON body a single object
				// with that one field.
				HashMap<String,EngineStreamConfig> streamConfigMap = new HashMap<String,EngineStreamConfig>();
				streamConfigMap.put("stream", engineStream);

				WebTarget target = getWebTarget("/data/testengine:streams/test=" + getTestId() + "/stream=" + stream + "/configs" );
					
				Response response = target.request().put(Entity.entity(streamConfigMap, "application/json"));
				
				// On failure the streams configured so far stay on the engine; later streams are
				// not attempted.
				if( response.getStatus() != Response.Status.OK.getStatusCode() ) {
						response.close();
						throw new TestEngineFailureException("Test Engine Config Failure Stream " + stream);
				}
				response.close();
			}
		}
	}

	/**
	 * Empty body: layer-2 engines need no second VLAN pass.
	 */
	@Override
	public void secondarySetupVlans(TestStreamConfiguration streamConfig, Y1564Workflow workflow)
			throws TestEngineFailureException {
		
	}
}
