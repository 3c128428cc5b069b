/*
 * Checks that ResultCollection.tailFrom returns the saved entries from a given index onward, and
 * an empty list at or past the end rather than throwing. It also checks that getAll hands out a
 * copy, so clearing it leaves the stored entries intact.
 */
package com.torlanix.ms.sequencer.workflow.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jdsu.vts.shared.transferobjects.WorkflowStatusUpdate;

import org.junit.Test;

public class ResultCollectionTest {

	@Test
	public void tailFromGivesEntriesFromIndexAndCopies() {
		ResultCollection results = new ResultCollection();
		results.save(new WorkflowStatusUpdate("A"));
		results.save(new WorkflowStatusUpdate("B"));
		assertEquals("B", ((WorkflowStatusUpdate) results.tailFrom(1).get(0)).getStatus());
		assertTrue(results.tailFrom(2).isEmpty());
		assertTrue(results.tailFrom(5).isEmpty());
		results.getAll().clear();
		assertEquals(2, results.getAll().size());
	}
}
