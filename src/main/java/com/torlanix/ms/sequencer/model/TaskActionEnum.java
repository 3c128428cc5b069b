/*
 * The actions that can be asked of a single task: start or stop.
 */
package com.torlanix.ms.sequencer.model;

public enum TaskActionEnum {
	START, STOP
}
