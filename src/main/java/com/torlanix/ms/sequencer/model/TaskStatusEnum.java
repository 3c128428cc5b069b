/*
 * Lifecycle states of a task; SequencerExample keeps polling while the state is RUNNING.
 */
package com.torlanix.ms.sequencer.model;

public enum TaskStatusEnum {
	ENABLED, RUNNING, COMPLETED, FAILED, CANCELLED
}
