/*
 * Runs traffic in one direction. start records which engine sends and starts its traffic; stop
 * stops that same engine; getResults reads the receiving engine, which is always the other one.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import java.util.ArrayList;
import java.util.List;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.Y1564StreamResults;

/**
 * The originator's engine sends and the other engine receives.
 */
public class UnidirectionalController extends Controller {

	/**
	 * Defaults to ENGINE_A, so a stop that comes before any start targets engine A.
	 */
	private EngineTrafficOriginator originator = EngineTrafficOriginator.ENGINE_A;

	public UnidirectionalController(TestEngine engineA, TestEngine engineB, String id) {
		super(engineA, engineB, id);
	}

	@Override
	public void start(EngineTrafficOriginator originator) throws TestEngineFailureException {
		// Stored before startTraffic is called. If starting fails, a later stop still targets the
		// engine that was asked to send.
		this.originator = originator;
		getEngine(originator).startTraffic();
	}

	@Override
	public void stop() throws TestEngineFailureException {
		getEngine(originator).stopTraffic();
	}

	@Override
	public List<Y1564StreamResults> getResults(EngineTrafficOriginator originator) throws TestEngineFailureException {
		List<Y1564StreamResults> results = new ArrayList<Y1564StreamResults>();
		// The receiver is the opposite engine. Originator ENGINE_A reads ENGINE_B's results;
		// ENGINE_B or null reads ENGINE_A's. The inherited addResults fills the list.
		addResults(results, originator == EngineTrafficOriginator.ENGINE_A
				? EngineTrafficOriginator.ENGINE_B : EngineTrafficOriginator.ENGINE_A);
		return results;
	}
}
