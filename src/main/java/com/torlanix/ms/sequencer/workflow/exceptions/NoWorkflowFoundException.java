/*
 * Thrown when no workflow is registered under a looked-up id.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

public class NoWorkflowFoundException extends Exception {
	public NoWorkflowFoundException(String message) {
		super(message);
	}
}
