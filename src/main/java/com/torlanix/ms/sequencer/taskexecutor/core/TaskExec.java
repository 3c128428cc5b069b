/*
 * Declares the task executor's operations, nearly all keyed by a task id string. A caller builds a
 * task of a named type, hands it a phy id and system properties, validates its JSON parameters
 * against result configurations, checks its resources against those in use, starts or stops it,
 * reads its state, resources and info, and deletes it. SequencerExample calls build, getPhyId,
 * parseSystemProperties, validateParams, run, getTaskState, getTaskInfo and deleteTask in that
 * order. Lookups by an id that is not registered are declared to throw NoWorkflowFoundException.
 */
package com.torlanix.ms.sequencer.taskexecutor.core;

import com.torlanix.ms.sequencer.model.ExecuteTaskActionOutput;
import com.torlanix.ms.sequencer.model.ExecuteTaskExecActionInput;
import com.torlanix.ms.sequencer.model.GetAllTaskStatesOutput;
import com.torlanix.ms.sequencer.model.GetTaskRequestOutput;
import com.torlanix.ms.sequencer.model.GetTaskResourcesOutput;
import com.torlanix.ms.sequencer.model.GetTaskStateOutput;
import com.torlanix.ms.sequencer.model.TaskActionEnum;
import com.torlanix.ms.sequencer.model.TaskActionStatusEnum;
import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesActionTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowBuilderFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowStateConflictException;

import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * The task executor's API as the sequencer calls it.
 */
public interface TaskExec {

	/**
	 * Declared to throw when no builder exists for the type; the exception's message names that
	 * type.
	 */
	boolean build(String type, String id)
		throws NoWorkflowBuilderFoundException;

	/**
	 * paramsDoc is the parameter document as raw JSON text, so a parse or mapping failure surfaces
	 * as a Jackson exception rather than as false.
	 */
	boolean validateParams(String id, String paramsDoc, List<TaskResultsConfigurationTemplate> resultsList)
		throws NoWorkflowFoundException,ParameterValidationException,JsonMappingException,JsonParseException;

	String checkResources(String id, List<TaskResourcesActionTemplate> usedResources)
		throws NoWorkflowFoundException;

	/**
	 * Acts on the executor as a whole, taking an action such as STOPALLTASKS instead of a task id.
	 */
	ExecuteTaskActionOutput runExecutorAction(ExecuteTaskExecActionInput action) throws Exception;

	TaskActionStatusEnum run(String id, TaskActionEnum taskAction)
		throws NoWorkflowFoundException;

	/**
	 * Besides an unknown id, deletion is declared to fail when the task's state conflicts with it.
	 */
	boolean deleteTask(String id)
		throws NoWorkflowFoundException, WorkflowStateConflictException;

	TaskCapabilitiesTemplate getCapabilities(String type);

	GetTaskStateOutput getTaskState(String id)
		throws NoWorkflowFoundException;

	GetTaskResourcesOutput getTaskResources(String id)
		throws NoWorkflowFoundException;

	GetTaskRequestOutput getTaskInfo(String id)
		throws NoWorkflowFoundException;

	GetAllTaskStatesOutput getAllTaskStates()
		throws NoWorkflowFoundException;

	/**
	 * passThru is the control document read as text; SequencerExample passes the result on as the
	 * phyId of parseSystemProperties.
	 */
	int getPhyId(String passThru, String id)
		throws RuntimeException;

	boolean parseSystemProperties(Object systemProperties, String id, int phyId)
		throws RuntimeException;
}
