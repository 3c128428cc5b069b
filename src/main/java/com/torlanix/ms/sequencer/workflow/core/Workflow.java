/*
 * Defines a task's lifecycle as the executor and the manager drive it: parse the JSON parameters
 * and result configurations, initialize resources, run, and destroy. State is read and set from
 * outside, with an error message set alongside it. The setters hand in the phy id, speed, network
 * interface settings and the control plane routing flag. WorkflowManagerImpl sets WAITING when a
 * workflow is added and RUNNING just before run starts on a thread of its own.
 */
package com.torlanix.ms.sequencer.workflow.core;

import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.model.TaskStateTemplate;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.util.HashMap;
import java.util.List;

import jdsu.vts.shared.transferobjects.WorkflowState;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * A task as the task executor and the workflow manager see it.
 */
public interface Workflow {

	void parseJsonParameters(String paramsDoc, String id, List<TaskResultsConfigurationTemplate> resultsList)
		throws ParameterValidationException, JsonMappingException, JsonParseException;

	void initialize() throws ResourceInitializationException;

	void destroy();

	/**
	 * Returns a message naming a resource of this workflow that usedResources already holds, or
	 * null when there is none.
	 */
	String checkResources(HashMap<String, String> usedResources);

	/**
	 * run may block. The manager records CANCELLED when run throws InterruptedException, ABORTED
	 * with the message for any other exception, and STOPPED when it returns normally.
	 */
	void run() throws InterruptedException, WorkflowAbortedException, ResourceInitializationException;

	WorkflowState.State getState();

	void setState(WorkflowState.State state);

	void setErrorMessage(String errorMessage);

	TaskStateTemplate getTaskState();

	TaskResourcesTemplate getTaskResources();

	void setPhyId(int phyId);

	void setSpeed(String speed);

	void setManagementNetworkInterfaceName(String intfName);

	void setTestNetworkInterfaceManagementIP(String ipAddr);

	void setTestNetworkInterfaceName(String intfName);

	void setTestNetworkInterfaceGateway(String gateway);

	void setTestNetworkInterfaceSubnetMask(String mask);

	void setTestNetworkInterfaceSourceIP(String srcIp);

	void setEnableControlPlaneRouting(boolean yesno);
}
