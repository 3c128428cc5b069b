/*
 * Collects task states in a list that starts empty; addTaskstatesItem appends one and returns
 * this, so calls chain.
 */
package com.torlanix.ms.sequencer.model;

import java.util.ArrayList;
import java.util.List;

public class GetAllTaskStatesOutput {
	private List<TaskStateTemplate> taskstates = new ArrayList<TaskStateTemplate>();

	public List<TaskStateTemplate> getTaskstates() {
		return taskstates;
	}

	public GetAllTaskStatesOutput addTaskstatesItem(TaskStateTemplate item) {
		taskstates.add(item);
		return this;
	}
}
