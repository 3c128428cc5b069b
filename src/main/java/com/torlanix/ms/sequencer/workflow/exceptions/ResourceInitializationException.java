/*
 * Resource setup failure; the message is the id, a colon, then details.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

public class ResourceInitializationException extends Exception {
	public ResourceInitializationException(String id, String message) {
		super(id + ": " + message);
	}
}
