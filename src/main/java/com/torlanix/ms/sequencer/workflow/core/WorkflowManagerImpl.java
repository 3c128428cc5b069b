package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowStateConflictException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jdsu.vts.shared.transferobjects.WorkflowState;

/**
 * Registry of the workflows, keyed by id in the order they were added, and runner of each on a
 * thread of its own.
 */
public class WorkflowManagerImpl {

	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("WorkflowManagerImpl");

	private final Map<String, Workflow> workflows = new LinkedHashMap<String, Workflow>();
	private final Map<String, Thread> runThreads = new ConcurrentHashMap<String, Thread>();

	public synchronized void addWorkflow(Workflow workflow, String id) {
		workflows.put(id, workflow);
		workflow.setState(WorkflowState.State.WAITING);
	}

	public synchronized Workflow getWorkflow(String id) throws NoWorkflowFoundException {
		Workflow workflow = workflows.get(id);
		if (workflow == null) {
			throw new NoWorkflowFoundException("Workflow id=" + id + " not found");
		}
		return workflow;
	}

	public synchronized void removeWorkflow(String id) {
		workflows.remove(id);
	}

	public synchronized List<String> getAllWorkflowIds() {
		return new ArrayList<String>(workflows.keySet());
	}

	/**
	 * The state is RUNNING when this returns. The thread ends the run in STOPPED, in CANCELLED
	 * when a stop interrupted it, or in ABORTED with the failure's message.
	 */
	public void runWorkflow(String id) throws NoWorkflowFoundException, WorkflowStateConflictException {
		final Workflow workflow = getWorkflow(id);
		WorkflowState.State state = workflow.getState();
		if (state == WorkflowState.State.RUNNING || state == WorkflowState.State.STOPPING) {
			throw new WorkflowStateConflictException("Workflow id=" + id + " is " + state.getValue());
		}
		workflow.setState(WorkflowState.State.RUNNING);
		Thread thread = new Thread(() -> {
			try {
				workflow.run();
				workflow.setState(WorkflowState.State.STOPPED);
			} catch (InterruptedException e) {
				workflow.setState(WorkflowState.State.CANCELLED);
			} catch (Exception e) {
				workflow.setErrorMessage(e.getMessage());
				workflow.setState(WorkflowState.State.ABORTED);
			}
			infoLog.info(id + " run ended: " + workflow.getState().getValue());
		}, id);
		runThreads.put(id, thread);
		thread.start();
	}

	/**
	 * Interrupts the run and waits for its thread to end.
	 */
	public void stopWorkflow(String id) throws NoWorkflowFoundException, WorkflowStateConflictException {
		Workflow workflow = getWorkflow(id);
		if (workflow.getState() != WorkflowState.State.RUNNING) {
			throw new WorkflowStateConflictException("Workflow id=" + id + " is not running");
		}
		workflow.setState(WorkflowState.State.STOPPING);
		Thread thread = runThreads.remove(id);
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
