/*
 * Wraps one parsed stream and picks the per-direction bandwidth out of it. Unit convention, frame
 * size and payload pass straight through from the wrapped Y1564StreamConfig.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.PayloadType;
import jdsu.vts.shared.transferobjects.UnitConvention;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

/**
 * One service of the test, as both engines see it.
 */
public class TestStreamConfiguration {

	private final Y1564StreamConfig streamConfig;

	public TestStreamConfiguration(Y1564StreamConfig streamConfig) {
		this.streamConfig = streamConfig;
	}

	public Y1564StreamConfig getStreamConfig() {
		return streamConfig;
	}

	/**
	 * Mbps that the given engine sends on this stream.
	 */
	public long getBandwidthForOriginator(EngineTrafficOriginator originator) {
		// ENGINE_A reads bandwidth_a. Any other value, ENGINE_B or null, reads bandwidth_b.
		// Example: a stream with 100/50 gives 100 for ENGINE_A and 50 for ENGINE_B.
		return originator == EngineTrafficOriginator.ENGINE_A ? streamConfig.getBandwidthA() : streamConfig.getBandwidthB();
	}

	public UnitConvention getUnitConvention() {
		return streamConfig.getUnitConvention();
	}

	public int getFrameSize() {
		return streamConfig.getFrameSize();
	}

	public PayloadType getPayload() {
		return streamConfig.getPayload();
	}
}
