package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import java.util.ArrayList;
import java.util.List;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.OnOff;
import jdsu.vts.shared.transferobjects.Y1564StreamResults;

/**
 * Engine A sends and receives its own traffic, looped back by the far end. The loop is put up
 * before the traffic starts and taken down after it stops, unless the commands are suppressed.
 */
public class LoopController extends Controller {

	private final boolean suppressLoopCommands;

	public LoopController(TestEngine engineA, String id, boolean suppressLoopCommands) {
		super(engineA, null, id);
		this.suppressLoopCommands = suppressLoopCommands;
	}

	@Override
	public void start(EngineTrafficOriginator originator) throws TestEngineFailureException {
		if (!suppressLoopCommands) {
			engineA.sendLoopCommand(OnOff.ON);
		}
		engineA.startTraffic();
	}

	@Override
	public void stop() throws TestEngineFailureException {
		engineA.stopTraffic();
		if (!suppressLoopCommands) {
			engineA.sendLoopCommand(OnOff.OFF);
		}
	}

	@Override
	public List<Y1564StreamResults> getResults(EngineTrafficOriginator originator) throws TestEngineFailureException {
		List<Y1564StreamResults> results = new ArrayList<Y1564StreamResults>();
		addResults(results, EngineTrafficOriginator.ENGINE_A);
		return results;
	}
}
