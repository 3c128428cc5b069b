/*
 * Declares one traffic generator and analyzer: initialize it for a stream count, configure its
 * traffic, start and stop it, toggle a far-end loop, and read received results per stream index.
 * Controller calls initialize and then configureTraffic on each engine before any start.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamRxResults;
import jdsu.vts.shared.transferobjects.OnOff;

/**
 * One traffic generator and analyzer of a Y.1564 test.
 */
public interface TestEngine {

	CreateEngineTest.Layer getLayerSetting();

	void initialize(int numStreams, Y1564Workflow workflow) throws TestEngineFailureException;

	void configureTraffic(TestEngineConfiguration config) throws TestEngineFailureException;

	void secondarySetupVlans(TestStreamConfiguration streamConfig, Y1564Workflow workflow)
			throws TestEngineFailureException;

	EngineStats getStats() throws TestEngineFailureException;

	void startTraffic() throws TestEngineFailureException;

	void stopTraffic() throws TestEngineFailureException;

	void sendLoopCommand(OnOff loop) throws TestEngineFailureException;

	/**
	 * stream is a zero-based index below the count passed to initialize.
	 */
	EngineStreamRxResults getResults(int stream) throws TestEngineFailureException;

	void destroy();
}
