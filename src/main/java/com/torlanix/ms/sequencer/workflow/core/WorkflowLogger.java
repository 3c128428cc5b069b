/*
 * Wraps a named log4j2 Logger and passes messages through unchanged at info, debug or error level.
 */
package com.torlanix.ms.sequencer.workflow.core;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The workflows' logger, over log4j2.
 */
public class WorkflowLogger {

	private final Logger logger;

	private WorkflowLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Each call makes a new wrapper; LogManager supplies the underlying logger for the name.
	 */
	public static WorkflowLogger getLogger(String name) {
		return new WorkflowLogger(LogManager.getLogger(name));
	}

	public void info(String message) {
		logger.info(message);
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void error(String message) {
		logger.error(message);
	}
}
