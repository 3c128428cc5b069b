/*
 * Immutable holder for one engine's settings: the streams it runs, the direction it plays, and the
 * TestEngine the settings are applied to.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import java.util.List;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;

/**
 * What one engine is configured with: the streams, the engine's own direction and its peer.
 */
public class TestEngineConfiguration {

	/**
	 * Kept as passed and not copied, so later changes the caller makes to the list show through
	 * here.
	 */
	private final List<TestStreamConfiguration> streamConfigurations;
	private final EngineTrafficOriginator trafficOriginator;
	/**
	 * The engine these settings are pushed to.
	 */
	private final TestEngine target;

	public TestEngineConfiguration(List<TestStreamConfiguration> streamConfigurations,
			EngineTrafficOriginator trafficOriginator, TestEngine target) {
		this.streamConfigurations = streamConfigurations;
		this.trafficOriginator = trafficOriginator;
		this.target = target;
	}

	public List<TestStreamConfiguration> getStreamConfigurations() {
		return streamConfigurations;
	}

	public EngineTrafficOriginator getTrafficOriginator() {
		return trafficOriginator;
	}

	public TestEngine getTarget() {
		return target;
	}
}
