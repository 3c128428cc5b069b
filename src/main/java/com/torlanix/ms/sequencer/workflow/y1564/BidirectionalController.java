/*
 * Controls a two-engine Y.1564 run in which each engine both sends and receives. Start and stop
 * act on engine A and then engine B, ignoring the originator argument. Results gather every stream
 * as received by A, then every stream as received by B.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import java.util.ArrayList;
import java.util.List;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.Y1564StreamResults;

/**
 * Both engines send and both receive at once.
 */
public class BidirectionalController extends Controller {

	public BidirectionalController(TestEngine engineA, TestEngine engineB, String id) {
		super(engineA, engineB, id);
	}

	@Override
	public void start(EngineTrafficOriginator originator) throws TestEngineFailureException {
		engineA.startTraffic();
		engineB.startTraffic();
	}

	@Override
	public void stop() throws TestEngineFailureException {
		engineA.stopTraffic();
		engineB.stopTraffic();
	}

	@Override
	public List<Y1564StreamResults> getResults(EngineTrafficOriginator originator) throws TestEngineFailureException {
		List<Y1564StreamResults> results = new ArrayList<Y1564StreamResults>();
		addResults(results, EngineTrafficOriginator.ENGINE_A);
		// With three streams this gives six entries: A's streams 0 to 2, then B's streams 0 to 2.
		addResults(results, EngineTrafficOriginator.ENGINE_B);
		return results;
	}
}
