package com.torlanix.ms.sequencer.workflow.y1564;

import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

/**
 * The destination IP starts as the configured one; an engine may replace it with its peer's.
 */
public class L3TestStreamConfiguration extends TestStreamConfiguration {

	private String destinationIp;

	public L3TestStreamConfiguration(Y1564StreamConfig streamConfig) {
		super(streamConfig);
		this.destinationIp = streamConfig.getDestinationIp();
	}

	public String getDestinationIp() {
		return destinationIp;
	}

	public void setDestinationIp(String destinationIp) {
		this.destinationIp = destinationIp;
	}

	public int getTos() {
		return getStreamConfig().getTos();
	}

	public int getTtl() {
		return getStreamConfig().getTtl();
	}
}
