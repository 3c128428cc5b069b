/*
 * Outcome of a task action: succeeded, failed, or already in that state.
 */
package com.torlanix.ms.sequencer.model;

public enum TaskActionStatusEnum {
	SUCCESS, FAILED, ALREADY_IN_STATE
}
