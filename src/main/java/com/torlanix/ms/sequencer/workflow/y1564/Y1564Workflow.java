/*
 * Drives a Y.1564 run as a sequencer task. parseJsonParameters reads and checks the parameter
 * document. initialize starts the unit's application and builds the controller and the per-layer
 * streams. myRun configures and starts each direction, polls results until the duration passes,
 * then stops. myAbort stops traffic and destroy releases the engines. The calls depend on this
 * order, because later steps use the params, controller and streams that earlier steps set. A
 * secondary instance only sets up the first stream's VLANs and reports itself ready.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.workflow.core.WorkflowBase;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.RunInfo;
import jdsu.vts.shared.transferobjects.Y1564GlobalParameters;
import jdsu.vts.shared.transferobjects.Y1564Parameters;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;
import jdsu.vts.shared.transferobjects.Y1564StreamResults;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The Y.1564 service activation test: traffic on every stream for the configured duration, in
 * one direction or, for sequential bidirectional, in each direction in turn.
 */
public class Y1564Workflow extends WorkflowBase {

	/**
	 * Result type name used to look up the run info that sets the polling interval.
	 */
	private static final String resultType = "y1564";
	/**
	 * Static, so every instance shares it, and setCapabilities replaces it for all of them.
	 */
	private static TaskCapabilitiesTemplate capabilities = new TaskCapabilitiesTemplate();

	private Y1564Parameters params;
	private Controller controller;
	private List<TestStreamConfiguration> streams;

	public Y1564Workflow(String id, String name) {
		super(id, name);
	}

	public static TaskCapabilitiesTemplate getCapabilities() {
		return capabilities;
	}

	public static void setCapabilities(TaskCapabilitiesTemplate taskCapabilities) {
		capabilities = taskCapabilities;
	}

	public void parseJsonParameters(String paramsDoc, String id, List<TaskResultsConfigurationTemplate> resultsList)
		throws ParameterValidationException, JsonMappingException, JsonParseException {
		try {
			params = new ObjectMapper().readValue(paramsDoc, Y1564Parameters.class);
		} catch (JsonMappingException | JsonParseException e) {
			throw e;
		} catch (IOException e) {
			throw new ParameterValidationException(e.getMessage());
		}
		// The task id overrides any id given in the document.
		params.setId(id);
		Y1564GlobalParameters global = params.getY1564Parameters();
		// Mode.forValue returns null for a string it does not know, so an unrecognised mode also
		// fails this check.
		if (global == null || global.getMode() == null || global.getLayer() == null) {
			throw new ParameterValidationException("y1564 section with a known mode and layer is required");
		}
		if (params.getStreams() == null || params.getStreams().isEmpty()) {
			throw new ParameterValidationException("at least one stream is required");
		}
		// Without a results list, no result configuration is registered and no run info is
		// printed.
		if (resultsList != null) {
			addResultsConfig(id, getName(), resultsList);
			printRunInfo();
		}
	}

	/**
	 * Starts the test application on the unit unless simulated, then builds the controller and
	 * the streams.
	 */
	public void initialize() throws ResourceInitializationException {
		secondarySequencerCheck(params);
		if (!params.getY1564Parameters().isSimulated()) {
			getAppName(params);
			int status = startApplication(params);
			// A nonzero status from startApplication aborts initialize, with the status number in
			// the message.
			if (status != 0) {
				throw new ResourceInitializationException(getId(), "Could not start " + getAppName() + " (" + status + ")");
			}
		}
		controller = ControllerFactory.build(params);
		streams = new ArrayList<TestStreamConfiguration>();
		for (Y1564StreamConfig stream : params.getStreams()) {
			// Only L2 gives L2 stream configurations. L3 and L4 both get L3 ones.
			if (params.getY1564Parameters().getLayer() == Y1564GlobalParameters.Layer.L2) {
				streams.add(new L2TestStreamConfiguration(stream));
			} else {
				streams.add(new L3TestStreamConfiguration(stream));
			}
		}
	}

	/**
	 * Results are read every interval of the "y1564" result type (1 second without one).
	 */
	@Override
	protected void myRun() throws InterruptedException, WorkflowAbortedException, ResourceInitializationException {
		try {
			// Only the first stream is used here. The list is never empty, because
			// parseJsonParameters rejects an empty stream list.
			if (isSecondary) {
				controller.secondarySetupVlans(streams.get(0), this);
				updateStatus("SECONDARY_READY");
				return;
			}
			updateStatus("TEST_STARTED");
			RunInfo runInfo = getRunInfo(resultType);
			// The interval is in seconds. Example: 5 gives 5000 ms; with no run info the interval
			// is 1000 ms.
			long intervalMillis = (runInfo == null ? 1 : runInfo.getInterval()) * 1000L;
			List<EngineTrafficOriginator> directions = new ArrayList<EngineTrafficOriginator>();
			directions.add(EngineTrafficOriginator.ENGINE_A);
			// Only SEQUENTIAL_BIDIRECTIONAL adds a second pass with ENGINE_B. Every other mode,
			// including loopback and concurrent, runs one pass with ENGINE_A as the direction.
			if (params.getY1564Parameters().getMode() == Y1564GlobalParameters.Mode.SEQUENTIAL_BIDIRECTIONAL) {
				directions.add(EngineTrafficOriginator.ENGINE_B);
			}
			for (EngineTrafficOriginator direction : directions) {
				// Configuration is redone before each pass, so the second direction starts from
				// freshly pushed settings.
				controller.configure(streams, this);
				controller.start(direction);
				// The deadline is set after traffic starts. Each loop sleeps before reading, so
				// the last read can come up to one interval late. Example: duration 10 s and
				// interval 3 s give reads at about 3, 6, 9 and 12 s.
				long end = System.currentTimeMillis() + params.getY1564Parameters().getDuration() * 1000L;
				while (System.currentTimeMillis() < end) {
					Thread.sleep(intervalMillis);
					for (Y1564StreamResults result : controller.getResults(direction)) {
						getLog().info(getId() + " " + result.getEngine() + " stream " + result.getStream()
							+ " rx frames=" + result.getRx().getFrameCount() + " bytes=" + result.getRx().getByteCount()
							+ " l2Mbps=" + result.getRx().getL2MbpsAverage());
						saveResults(result);
					}
				}
				controller.stop();
			}
			updateStatus("TEST_COMPLETED");
		} catch (TestEngineFailureException e) {
			throw new WorkflowAbortedException(e.getMessage());
		}
	}

	/**
	 * Leaves the engines' traffic off, whether the run ended, failed or was stopped.
	 */
	@Override
	protected void myAbort() {
		// controller is null until initialize has built it, so an early abort does nothing.
		if (controller != null) {
			try {
				controller.stop();
			} catch (TestEngineFailureException e) {
				getLog().error(getId() + " could not stop traffic: " + e.getMessage());
			}
		}
	}

	@Override
	protected void myClear() {
	}

	@Override
	public TaskResourcesTemplate getTaskResources() {
		TaskResourcesTemplate resources = new TaskResourcesTemplate();
		// Example: phy id 3 gives the resource phy-id = "p3".
		resources.put("phy-id", "p" + getPhyId());
		return resources;
	}

	/**
	 * Names the first of this task's resources that usedResources holds with the same value.
	 */
	public String checkResources(HashMap<String, String> usedResources) {
		// Values are compared per key, and the first match is reported. A key missing from
		// usedResources never matches, and null means there is no conflict.
		for (Map.Entry<String, String> resource : getTaskResources().entrySet()) {
			if (resource.getValue().equals(usedResources.get(resource.getKey()))) {
				return "Resource " + resource.getKey() + "=" + resource.getValue() + " is already in use";
			}
		}
		return null;
	}

	public void destroy() {
		if (controller != null) {
			controller.destroy();
		}
	}
}
