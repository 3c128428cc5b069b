package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import java.util.List;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.Y1564StreamResults;

/**
 * Drives the engines of one Y.1564 run. Engine B is null in loopback, where engine A is its own
 * peer.
 */
public abstract class Controller {

	protected TestEngine engineA;
	protected TestEngine engineB;
	protected String id;
	private int streamCount;

	protected Controller(TestEngine engineA, TestEngine engineB, String id) {
		this.engineA = engineA;
		this.engineB = engineB;
		this.id = id;
	}

	/**
	 * Creates the test on every engine and configures its traffic, with the other engine as the
	 * target.
	 */
	public void configure(List<TestStreamConfiguration> streams, Y1564Workflow workflow)
			throws TestEngineFailureException {
		streamCount = streams.size();
		configureEngine(engineA, EngineTrafficOriginator.ENGINE_A, engineB == null ? engineA : engineB, streams, workflow);
		if (engineB != null) {
			configureEngine(engineB, EngineTrafficOriginator.ENGINE_B, engineA, streams, workflow);
		}
	}

	private void configureEngine(TestEngine engine, EngineTrafficOriginator originator, TestEngine target,
			List<TestStreamConfiguration> streams, Y1564Workflow workflow) throws TestEngineFailureException {
		engine.initialize(streams.size(), workflow);
		engine.configureTraffic(new TestEngineConfiguration(streams, originator, target));
	}

	public abstract void start(EngineTrafficOriginator originator) throws TestEngineFailureException;

	public abstract void stop() throws TestEngineFailureException;

	/**
	 * What the receiving engine(s) counted, one entry per receiving engine and stream.
	 */
	public abstract List<Y1564StreamResults> getResults(EngineTrafficOriginator originator)
			throws TestEngineFailureException;

	public void secondarySetupVlans(TestStreamConfiguration streamConfig, Y1564Workflow workflow)
			throws TestEngineFailureException {
		engineB.secondarySetupVlans(streamConfig, workflow);
	}

	public void destroy() {
		engineA.destroy();
		if (engineB != null) {
			engineB.destroy();
		}
	}

	protected TestEngine getEngine(EngineTrafficOriginator originator) {
		return originator == EngineTrafficOriginator.ENGINE_A ? engineA : engineB;
	}

	protected void addResults(List<Y1564StreamResults> results, EngineTrafficOriginator receiver)
			throws TestEngineFailureException {
		for (int stream = 0; stream < streamCount; stream++) {
			results.add(new Y1564StreamResults(receiver, stream, getEngine(receiver).getResults(stream)));
		}
	}
}
