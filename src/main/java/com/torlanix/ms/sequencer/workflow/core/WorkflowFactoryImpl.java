/*
 * Maps a workflow type string to a new workflow: only "y1564" builds a Y1564Workflow, with the
 * type as its name, and any other type throws NoWorkflowBuilderFoundException.
 */
package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowBuilderFoundException;
import com.torlanix.ms.sequencer.workflow.y1564.Y1564Workflow;

public class WorkflowFactoryImpl implements WorkflowFactory {

	public Workflow build(String type, String id)
		throws NoWorkflowBuilderFoundException {
		if (type.equals("y1564")) {
			return new Y1564Workflow(id, type);
		} else {
			throw new NoWorkflowBuilderFoundException(type);
		}
	}
}
