package com.torlanix.ms.sequencer.workflow.core;

import java.util.ArrayList;
import java.util.List;

import jdsu.vts.shared.transferobjects.WorkflowResults;

/**
 * A thread-safe list of results: the run saves into it while readers take copies.
 */
public class ResultCollection {

	private final List<WorkflowResults> results = new ArrayList<WorkflowResults>();

	public synchronized void save(WorkflowResults result) {
		results.add(result);
	}

	public synchronized List<WorkflowResults> getAll() {
		return new ArrayList<WorkflowResults>(results);
	}

	/**
	 * The entries from index on; an index past the end gives an empty list.
	 */
	public synchronized List<WorkflowResults> tailFrom(int index) {
		if (index >= results.size()) {
			return new ArrayList<WorkflowResults>();
		}
		return new ArrayList<WorkflowResults>(results.subList(index, results.size()));
	}

	public synchronized void clear() {
		results.clear();
	}
}
