/*
 * Wraps a task's resources, a string-to-string map, as one response object.
 */
package com.torlanix.ms.sequencer.model;

public class GetTaskResourcesOutput {
	private TaskResourcesTemplate taskresources;

	public TaskResourcesTemplate getTaskresources() {
		return taskresources;
	}

	public void setTaskresources(TaskResourcesTemplate taskresources) {
		this.taskresources = taskresources;
	}
}
