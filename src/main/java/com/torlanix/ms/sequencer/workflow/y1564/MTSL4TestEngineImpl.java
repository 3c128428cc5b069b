package com.torlanix.ms.sequencer.workflow.y1564;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;

/**
 * L4 test engine: the L3 engine's streams, with the engine's test created at layer L4.
 */
public class MTSL4TestEngineImpl extends L3TestEngineImpl {

	public MTSL4TestEngineImpl(EngineTrafficOriginator engineName, String engineHttpAddr, int engineHttpPort,
			String testIp, String subnetMask, String gateway, String workflowId, String remoteIpAddr,
			int remotePort) {
		super(engineName, engineHttpAddr, engineHttpPort, testIp, subnetMask, gateway, workflowId, remoteIpAddr,
				remotePort);
	}

	@Override
	public CreateEngineTest.Layer getLayerSetting() {
		return CreateEngineTest.Layer.L4;
	}
}
