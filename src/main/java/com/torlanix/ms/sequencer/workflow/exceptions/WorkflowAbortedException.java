/*
 * Declared by Workflow.run; the manager records such a failure as ABORTED.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

public class WorkflowAbortedException extends Exception {
	public WorkflowAbortedException(String message) {
		super(message);
	}
}
