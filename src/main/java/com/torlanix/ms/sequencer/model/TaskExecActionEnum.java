/*
 * Actions aimed at the executor as a whole rather than at one task.
 */
package com.torlanix.ms.sequencer.model;

public enum TaskExecActionEnum {
	STOPALLTASKS
}
