/*
 * Reports one task's state: its id, status, message, and its start and last completion times as
 * Integer values. The two times have setters but no getters here; Gson reads fields directly, so
 * the JSON that SequencerExample prints still includes them.
 */
package com.torlanix.ms.sequencer.model;

public class TaskStateTemplate {
	private String id;
	private TaskStatusEnum state;
	private String message;
	private Integer startTime;
	private Integer lastCompletionTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public TaskStatusEnum getState() {
		return state;
	}

	public void setState(TaskStatusEnum state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}

	public void setLastCompletionTime(Integer lastCompletionTime) {
		this.lastCompletionTime = lastCompletionTime;
	}
}
