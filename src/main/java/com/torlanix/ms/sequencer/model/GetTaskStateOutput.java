/*
 * Wraps a single task's state template as one response object.
 */
package com.torlanix.ms.sequencer.model;

public class GetTaskStateOutput {
	private TaskStateTemplate taskstate;

	public TaskStateTemplate getTaskstate() {
		return taskstate;
	}

	public void setTaskstate(TaskStateTemplate taskstate) {
		this.taskstate = taskstate;
	}
}
