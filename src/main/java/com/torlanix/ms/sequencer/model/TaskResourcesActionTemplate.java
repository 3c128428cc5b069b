/*
 * Wraps one task's resources map; TaskExec.checkResources takes a list of these as the resources
 * already in use.
 */
package com.torlanix.ms.sequencer.model;

public class TaskResourcesActionTemplate {
	private TaskResourcesTemplate taskResources;

	public TaskResourcesTemplate getTaskResources() {
		return taskResources;
	}

	public void setTaskResources(TaskResourcesTemplate taskResources) {
		this.taskResources = taskResources;
	}
}
