/*
 * Pairs a task's state with its resources; GetTaskRequestOutput carries one of these. Either field
 * stays null until it is set.
 */
package com.torlanix.ms.sequencer.model;

public class TaskInfoTemplate {
	private TaskStateTemplate taskstate;
	private TaskResourcesTemplate taskresources;

	public TaskStateTemplate getTaskstate() {
		return taskstate;
	}

	public void setTaskstate(TaskStateTemplate taskstate) {
		this.taskstate = taskstate;
	}

	public TaskResourcesTemplate getTaskresources() {
		return taskresources;
	}

	public void setTaskresources(TaskResourcesTemplate taskresources) {
		this.taskresources = taskresources;
	}
}
