/*
 * Thrown when a task's parameter document fails validation.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

public class ParameterValidationException extends Exception {
	public ParameterValidationException(String message) {
		super(message);
	}
}
