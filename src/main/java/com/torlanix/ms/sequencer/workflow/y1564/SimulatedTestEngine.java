package com.torlanix.ms.sequencer.workflow.y1564;

import java.util.List;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamRxResults;
import jdsu.vts.shared.transferobjects.OnOff;

/**
 * An engine with no device behind it. What it receives on a stream is what its target has sent
 * on that stream since the target's traffic started, with no loss.
 */
public class SimulatedTestEngine implements TestEngine {

	private long[] rates = new long[0];
	private int[] frameSizes = new int[0];
	private SimulatedTestEngine target;
	private long startTime;
	private long stopTime;

	/**
	 * A simulated engine creates no test on a device, so it has no layer setting.
	 */
	@Override
	public CreateEngineTest.Layer getLayerSetting() {
		return null;
	}

	@Override
	public void initialize(int numStreams, Y1564Workflow workflow) {
	}

	/**
	 * Rates are kept in bits per second: the stream's Mbps for this engine's direction.
	 */
	@Override
	public synchronized void configureTraffic(TestEngineConfiguration config) {
		List<TestStreamConfiguration> streams = config.getStreamConfigurations();
		rates = new long[streams.size()];
		frameSizes = new int[streams.size()];
		for (int stream = 0; stream < streams.size(); stream++) {
			rates[stream] = streams.get(stream).getBandwidthForOriginator(config.getTrafficOriginator()) * 1000000L;
			frameSizes[stream] = streams.get(stream).getFrameSize();
		}
		target = (SimulatedTestEngine) config.getTarget();
		startTime = 0;
		stopTime = 0;
	}

	@Override
	public void secondarySetupVlans(TestStreamConfiguration streamConfig, Y1564Workflow workflow) {
	}

	@Override
	public EngineStats getStats() {
		return new EngineStats();
	}

	@Override
	public synchronized void startTraffic() {
		startTime = System.currentTimeMillis();
		stopTime = 0;
	}

	@Override
	public synchronized void stopTraffic() {
		if (startTime != 0 && stopTime == 0) {
			stopTime = System.currentTimeMillis();
		}
	}

	@Override
	public void sendLoopCommand(OnOff loop) {
	}

	@Override
	public EngineStreamRxResults getResults(int stream) {
		return target.getSent(stream);
	}

	/**
	 * Frames sent = rate x time on / ((frame size + 20) x 8), the 20 bytes being preamble and
	 * inter-frame gap.
	 */
	private synchronized EngineStreamRxResults getSent(int stream) {
		EngineStreamRxResults sent = new EngineStreamRxResults();
		long millis = startTime == 0 ? 0 : (stopTime == 0 ? System.currentTimeMillis() : stopTime) - startTime;
		if (millis > 0) {
			long frames = rates[stream] * millis / 1000L / ((frameSizes[stream] + 20) * 8L);
			sent.setFrameCount(frames);
			sent.setByteCount(frames * frameSizes[stream]);
			sent.setL2MbpsAverage(frames * frameSizes[stream] * 8f / millis / 1000f);
		}
		return sent;
	}

	@Override
	public void destroy() {
	}
}
