/*
 * Thrown when a task type has no builder; the message names the type.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

public class NoWorkflowBuilderFoundException extends Exception {
	public NoWorkflowBuilderFoundException(String type) {
		super("No workflow builder found for type " + type);
	}
}
