/*
 * Thrown when a workflow's state forbids a request, such as starting one that is already running.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

public class WorkflowStateConflictException extends Exception {
	public WorkflowStateConflictException(String message) {
		super(message);
	}
}
