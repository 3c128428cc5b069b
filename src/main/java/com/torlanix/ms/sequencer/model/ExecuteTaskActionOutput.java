/*
 * Wraps the outcome of a task executor action: a template holding its action status.
 */
package com.torlanix.ms.sequencer.model;

public class ExecuteTaskActionOutput {
	private ExecuteTaskActionOutputTemplate taskOutput;

	public ExecuteTaskActionOutputTemplate getTaskOutput() {
		return taskOutput;
	}

	public void setTaskOutput(ExecuteTaskActionOutputTemplate taskOutput) {
		this.taskOutput = taskOutput;
	}
}
