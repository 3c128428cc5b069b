/*
 * Names the executor-wide action to perform; STOPALLTASKS is the only value that enum offers.
 */
package com.torlanix.ms.sequencer.model;

public class ExecuteTaskExecActionInputTemplate {
	private TaskExecActionEnum actionType;

	public TaskExecActionEnum getActionType() {
		return actionType;
	}

	public void setActionType(TaskExecActionEnum actionType) {
		this.actionType = actionType;
	}
}
