/*
 * Wraps the input of a task executor action: a template naming the action to run.
 */
package com.torlanix.ms.sequencer.model;

public class ExecuteTaskExecActionInput {
	private ExecuteTaskExecActionInputTemplate taskinput;

	public ExecuteTaskExecActionInputTemplate getTaskinput() {
		return taskinput;
	}

	public void setTaskinput(ExecuteTaskExecActionInputTemplate taskinput) {
		this.taskinput = taskinput;
	}
}
