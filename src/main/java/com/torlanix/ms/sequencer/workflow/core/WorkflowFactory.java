/*
 * Builds a workflow of a named type for an id; unknown types throw.
 */
package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowBuilderFoundException;

public interface WorkflowFactory {

	Workflow build(String type, String id)
		throws NoWorkflowBuilderFoundException;
}
