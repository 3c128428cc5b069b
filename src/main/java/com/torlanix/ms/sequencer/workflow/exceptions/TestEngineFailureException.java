/*
 * Declared by every TestEngine method except getLayerSetting and destroy.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

public class TestEngineFailureException extends Exception {
	public TestEngineFailureException(String message) {
		super(message);
	}
}
