/*
 * Says which result type a task reports and at what interval, both kept as strings;
 * SequencerExample sets y1564 and 1.
 */
package com.torlanix.ms.sequencer.model;

public class TaskResultsConfigurationTemplate {
	private String resultType;
	private String interval;
	private String channel;

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public String getChannel() {
		return channel;
	}
}
