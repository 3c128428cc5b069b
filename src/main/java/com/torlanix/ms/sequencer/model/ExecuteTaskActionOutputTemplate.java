/*
 * Holds the status of one task executor action: success, failure, or already in that state.
 */
package com.torlanix.ms.sequencer.model;

public class ExecuteTaskActionOutputTemplate {
	private TaskActionStatusEnum actionStatus;

	public TaskActionStatusEnum getActionStatus() {
		return actionStatus;
	}

	public void setActionStatus(TaskActionStatusEnum actionStatus) {
		this.actionStatus = actionStatus;
	}
}
