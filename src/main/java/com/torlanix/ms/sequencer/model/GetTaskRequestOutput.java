/*
 * Wraps a task's full info, its state together with its resources, as one response object.
 */
package com.torlanix.ms.sequencer.model;

public class GetTaskRequestOutput {
	private TaskInfoTemplate taskexecutortask;

	public TaskInfoTemplate getTaskexecutortask() {
		return taskexecutortask;
	}

	public void setTaskexecutortask(TaskInfoTemplate taskexecutortask) {
		this.taskexecutortask = taskexecutortask;
	}
}
