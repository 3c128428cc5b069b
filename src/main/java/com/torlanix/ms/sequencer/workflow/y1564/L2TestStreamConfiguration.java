/*
 * Exposes the layer 2 fields of a stream's configuration, the destination MAC and the EtherType,
 * read from its L2 config on each call.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

public class L2TestStreamConfiguration extends TestStreamConfiguration {

	public L2TestStreamConfiguration(Y1564StreamConfig streamConfig) {
		super(streamConfig);
	}

	public String getDestinationMac() {
		return getStreamConfig().getL2Config().getDestinationMac();
	}

	public int getEtherType() {
		return getStreamConfig().getL2Config().getEtherType();
	}
}
