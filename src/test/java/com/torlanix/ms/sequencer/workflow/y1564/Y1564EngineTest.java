/*
 * Drives y1564 runs against FakeUnit engines and checks the requests they send: order, paths and
 * bodies. Whole runs go through TaskExecImpl with mts.url on port 27080, where the engines also
 * listen. Every test reuses one task id, so a test that starts more than one run deletes the task
 * between runs. The lower half builds controllers, engines and Utils directly to check mode
 * dispatch, stream configuration bodies and error text.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import static com.torlanix.ms.sequencer.TestSupport.awaitEnd;
import static com.torlanix.ms.sequencer.TestSupport.json;
import static com.torlanix.ms.sequencer.TestSupport.params;
import static com.torlanix.ms.sequencer.TestSupport.workflow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.torlanix.ms.sequencer.TestSupport.FakeUnit;
import com.torlanix.ms.sequencer.model.TaskActionEnum;
import com.torlanix.ms.sequencer.model.TaskStateTemplate;
import com.torlanix.ms.sequencer.model.TaskStatusEnum;
import com.torlanix.ms.sequencer.taskexecutor.core.TaskExecImpl;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.WorkflowResults;
import jdsu.vts.shared.transferobjects.WorkflowStatusUpdate;
import jdsu.vts.shared.transferobjects.Y1564Parameters;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/**
 * Runs on engines reached over HTTP: a recording unit on the engines' port 27080 for whole runs,
 * on a free port for a single engine.
 */
public class Y1564EngineTest {

	/**
	 * Utils.getTestIdFromWorkflowId turns this into "57-3", which is the test id in every engine
	 * path checked below.
	 */
	private static final String ID = "seq:::57-3:::1";

	private final TaskExecImpl taskExec = new TaskExecImpl();

	/**
	 * Uses a capability set of at most 8 streams.
	 */
	private TaskStateTemplate runOnUnit(FakeUnit unit, String params) throws Exception {
		return runOnUnit(unit, params, "{'y1564':[{'max_streams':'8'}]}");
	}

	/**
	 * Points the platform at 27080 so platform and engine requests reach the same unit, then runs
	 * build, properties on phy 1, validation and START in that order. It waits for the run to end
	 * before reading the final state.
	 */
	private TaskStateTemplate runOnUnit(FakeUnit unit, String params, String properties) throws Exception {
		System.setProperty("mts.url", "http://127.0.0.1:27080");
		assertTrue(taskExec.build("y1564", ID));
		// The boolean result is not checked; properties are applied on a best-effort basis.
		taskExec.parseSystemProperties(new Gson().fromJson(json(properties), Map.class), ID, 1);
		assertTrue(taskExec.validateParams(ID, params, null));
		taskExec.run(ID, TaskActionEnum.START);
		awaitEnd(taskExec, ID);
		return taskExec.getTaskState(ID).getTaskstate();
	}

	/**
	 * Keeps requests sent to one address, drops platform:system lookups, and reduces each to
	 * method and path with the testengine prefix removed. Recorded requests read "address method
	 * path body", so fields 1 and 2 are taken.
	 */
	private static List<String> calls(FakeUnit unit, String address) {
		return unit.find(address + " ").stream().filter(r -> !r.contains("platform:system")).map(r -> r.split(" ")[1] + " " + r.split(" ")[2]
				.replace("/data/testengine:", "")).collect(Collectors.toList());
	}

	@Test
	public void loopbackRunDrivesEngineAndDeleteRemovesItsTest() throws Exception {
		try (FakeUnit unit = new FakeUnit(27080)) {
			// The fourth argument is the duration (1 s), and false makes the run use real engines.
			assertEquals(TaskStatusEnum.COMPLETED, runOnUnit(unit, params("loopback", "L2", false, 1, null)).getState());
			taskExec.deleteTask(ID);
			String test = "tests/test=57-3";
			// Test setup, a stats read, two stream configs, loop and traffic, one rx read per
			// stream, then traffic and loop commands twice more. The final DELETE follows
			// deleteTask.
			assertEquals("[PUT /data/platform:applications/application=y1564_L2_10G_p1, PUT " + test
					+ ", GET stats, PUT streams/test=57-3/stream=0/configs, PUT streams/test=57-3/stream=1/configs, PUT "
					+ test + "/loop, PUT " + test + "/traffic, GET streams/test=57-3/stream=0/rx-results, "
					+ "GET streams/test=57-3/stream=1/rx-results, PUT " + test + "/traffic, PUT " + test + "/loop, PUT "
					+ test + "/traffic, PUT " + test + "/loop, DELETE " + test + "]", calls(unit, "127.0.0.1").toString());
			// The test body carries layer, stream count and phy id, all taken from the parameters
			// and the phy.
			assertTrue(unit.find("PUT /data/testengine:tests/test=57-3 ").get(0)
					.endsWith(json("{'layer':'L2','stream_count':2,'phy_id':1}")));
			assertTrue(unit.find("/loop").get(0).endsWith(json("{'loop':'ON'}")));
			// The second traffic command is the one that turns traffic off.
			assertTrue(unit.find("/traffic").get(1).endsWith(json("{'traffic':'OFF'}")));
		}
	}

	@Test
	public void suppressedLoopCommandsAreNotSent() throws Exception {
		try (FakeUnit unit = new FakeUnit(27080)) {
			// Inserts suppress_loop_commands just before the simulated key, so the document stays
			// valid.
			String params = params("loopback", "L3", false, 1, null).replace("\"simulated\"", "\"suppress_loop_commands\":true,\"simulated\"");
			assertEquals(TaskStatusEnum.COMPLETED, runOnUnit(unit, params).getState());
			assertEquals(0, unit.find("/loop").size());
			// Without loop commands the three traffic commands are still sent.
			assertEquals(3, unit.find("/traffic").size());
		}
	}

	@Test
	public void concurrentBidirectionalL4RunReadsBothEngines() throws Exception {
		try (FakeUnit unit = new FakeUnit(27080)) {
			assertEquals(TaskStatusEnum.COMPLETED,
					runOnUnit(unit, params("concurrent-bidirectional", "L4", false, 1, "127.0.0.2")).getState());
			// Each engine gets an L4 test, one rx read of stream 0 and three traffic commands.
			for (String address : new String[] {"127.0.0.1", "127.0.0.2"}) {
				assertTrue(unit.find(address + " PUT /data/testengine:tests/test=57-3 ").get(0).contains("\"L4\""));
				assertEquals(1, unit.find(address + " GET /data/testengine:streams/test=57-3/stream=0/rx-results").size());
				assertEquals(3, unit.find(address + " PUT /data/testengine:tests/test=57-3/traffic").size());
			}
			// Each engine sends to the other's test IP: A at .1 targets .20, and B at .2 targets
			// .10.
			assertTrue(unit.find("127.0.0.1 PUT /data/testengine:streams/test=57-3/stream=0/configs").get(0)
					.contains("\"destination_ip\":\"198.51.100.20\""));
			assertTrue(unit.find("127.0.0.2 PUT /data/testengine:streams/test=57-3/stream=0/configs").get(0)
					.contains("\"destination_ip\":\"198.51.100.10\""));
		}
	}

	@Test
	public void engineFailureAbortsRun() throws Exception {
		try (FakeUnit unit = new FakeUnit(27080)) {
			// Traffic commands fail, so the run stops there.
			unit.failPath = "/traffic";
			TaskStateTemplate state = runOnUnit(unit, params("unidirectional", "L2", false, 1, "127.0.0.2"));
			assertEquals(TaskStatusEnum.FAILED, state.getState());
			// The engine's error body becomes the task's failure message.
			assertEquals("engine says no", state.getMessage());
		}
	}

	@Test
	public void secondarySetsUpEngineBVlans() throws Exception {
		String params = params("unidirectional", "L3", false, 1, "127.0.0.3");
		// The second run's first stream has no l2 section.
		for (String doc : new String[] {params, params.replaceFirst("\\{\"l2\":\\{[^}]*\\{[^}]*\\}\\},", "{")}) {
			try (FakeUnit unit = new FakeUnit(27080)) {
				// Environment source_ip equals the engine B address in the parameters.
				assertEquals(TaskStatusEnum.COMPLETED, runOnUnit(unit, doc,
						"{'Environment':[{'source_ip':'127.0.0.3'}],'y1564':[{'max_streams':'8'}]}").getState());
				List<WorkflowResults> saved = workflow(taskExec, ID).getWorkflowResults(-1);
				// In this case the run ends on SECONDARY_READY instead of a completed test.
				assertEquals("SECONDARY_READY", ((WorkflowStatusUpdate) saved.get(saved.size() - 1)).getStatus());
				// The application request carries engine B's test IP as the source address.
				assertTrue(unit.find("application=").get(0).contains("\"source_ip\":\"198.51.100.20\""));
				// Engine B only gets a test with one stream and that stream's config; no traffic
				// or reads follow.
				assertEquals("[PUT tests/test=57-3, PUT streams/test=57-3/stream=0/configs]", calls(unit, "127.0.0.3").toString());
				assertTrue(unit.find("127.0.0.3 PUT /data/testengine:tests/test=57-3 ").get(0).contains("\"stream_count\":1"));
				// Removes the task so the next pass can build the same id again.
				taskExec.deleteTask(ID);
			}
		}
	}

	@Test
	public void controllerFactoryBuildsControllerForMode() throws Exception {
		String[][] modes = {{"loopback", "LoopController"}, {"unidirectional", "UnidirectionalController"},
				{"sequential-bidirectional", "UnidirectionalController"}, {"concurrent-bidirectional", "BidirectionalController"}};
		for (String[] mode : modes) {
			Y1564Parameters params = new ObjectMapper().readValue(params(mode[0], "L3", true, 1, "127.0.0.2"), Y1564Parameters.class);
			assertEquals(mode[1], ControllerFactory.build(params).getClass().getSimpleName());
		}
		Y1564Parameters noMode = new ObjectMapper().readValue(params("loopback", "L3", true, 1, null)
				.replace("\"mode\":\"loopback\",", ""), Y1564Parameters.class);
		assertThrows(ResourceInitializationException.class, () -> ControllerFactory.build(noMode));
	}

	/**
	 * Wraps each parsed stream of a unidirectional document in the layer's configuration class;
	 * every layer but "L2" gets the L3 wrapper.
	 */
	private static List<TestStreamConfiguration> streams(String layer) throws Exception {
		List<TestStreamConfiguration> streams = new ArrayList<TestStreamConfiguration>();
		for (Y1564StreamConfig stream : new ObjectMapper().readValue(params("unidirectional", layer, false, 1, null),
				Y1564Parameters.class).getStreams()) {
			streams.add(layer.equals("L2") ? new L2TestStreamConfiguration(stream) : new L3TestStreamConfiguration(stream));
		}
		return streams;
	}

	/**
	 * Takes the first config request for the stream, parses its body from the first brace, and
	 * returns the inner "stream" object.
	 */
	private static JsonNode configSent(FakeUnit unit, int stream) throws Exception {
		String request = unit.find("/stream=" + stream + "/configs").get(0);
		return new ObjectMapper().readTree(request.substring(request.indexOf('{'))).get("stream");
	}

	@Test
	public void l2ConfigureTrafficScalesBandwidthAndFallsBackToTargetMac() throws Exception {
		try (FakeUnit unit = new FakeUnit(0)) {
			// Engine B is passed only as the target; both engines share the unit's port.
			TestEngine target = new L2TestEngineImpl(EngineTrafficOriginator.ENGINE_B, "127.0.0.2", unit.getPort(), "t");
			new L2TestEngineImpl(EngineTrafficOriginator.ENGINE_A, "127.0.0.1", unit.getPort(), "t")
					.configureTraffic(new TestEngineConfiguration(streams("L2"), EngineTrafficOriginator.ENGINE_A, target));
			JsonNode first = configSent(unit, 0);
			// 131250000 is 100,000,000 × 84 / 64: the first stream's 100 Mbps at 64-byte frames,
			// counted as 84 bytes on the wire.
			assertEquals(131250000, first.get("bandwidth").getLongValue());
			// The first stream has an empty destination MAC, so the target engine's MAC is used
			// for it and for the source MAC filter.
			assertEquals("02:00:00:00:00:02", first.get("l2").get("destination_mac").getTextValue());
			assertEquals("02:00:00:00:00:02", first.get("l2_filter").get("source_mac").getTextValue());
			assertEquals(100, first.get("vlan_filter").get("id").getIntValue());
			assertEquals("VLAN", first.get("l2").get("tagging").getTextValue());
			JsonNode second = configSent(unit, 1);
			assertEquals(10000000, second.get("bandwidth").getLongValue());
			// The second stream has its own MAC and fill-byte payload, and no VLAN section.
			assertEquals("02:00:00:00:00:99", second.get("l2").get("destination_mac").getTextValue());
			assertEquals("PAYL_FILL", second.get("payload").getTextValue());
			assertTrue(second.get("vlan") == null);
		}
	}

	@Test
	public void l3ConfigureTrafficUsesRemoteIpStatsAndPingsFirstStream() throws Exception {
		try (FakeUnit unit = new FakeUnit(0)) {
			TestEngine engine = new L3TestEngineImpl(EngineTrafficOriginator.ENGINE_A, "127.0.0.1", unit.getPort(),
					"0.0.0.0", "", null, "t", "198.51.100.20", 27080);
			List<TestStreamConfiguration> streams = streams("L3");
			engine.configureTraffic(new TestEngineConfiguration(streams, EngineTrafficOriginator.ENGINE_A, null));
			JsonNode first = configSent(unit, 0);
			// An empty stream destination IP falls back to the remote test IP, which also becomes
			// the source filter.
			assertEquals("198.51.100.20", first.get("l3ipv4").get("destination_ip").getTextValue());
			assertEquals("198.51.100.1", first.get("l3ipv4").get("source_ip").getTextValue());
			assertEquals("255.255.0.0", first.get("l3ipv4").get("subnet_mask").getTextValue());
			assertEquals("198.51.100.20", first.get("l3ipv4_filter").get("source_ip").getTextValue());
			// Only stream 0 sends a ping; stream 1 has it off.
			assertEquals("ON", first.get("l3ipv4_ping").get("send_ping").getTextValue());
			JsonNode second = configSent(unit, 1);
			assertEquals("198.51.100.99", second.get("l3ipv4").get("destination_ip").getTextValue());
			assertEquals("OFF", second.get("l3ipv4_ping").get("send_ping").getTextValue());

			// Stream 0 config still succeeds; only stream 1's request fails.
			unit.failPath = "stream=1/configs";
			TestEngineFailureException failure = assertThrows(TestEngineFailureException.class, () -> engine
					.configureTraffic(new TestEngineConfiguration(streams, EngineTrafficOriginator.ENGINE_A, null)));
			// The message prefixes the stream index to the engine's error body.
			assertEquals("Stream 1 Config Error:engine says no", failure.getMessage());
		}
	}

	@Test
	public void utilsReadIdsAndErrorBodies() {
		assertEquals("57-3", Utils.getTestIdFromWorkflowId(ID));
		// Without the leading part, the id comes back unchanged.
		assertEquals("57-3:::1", Utils.getTestIdFromWorkflowId("57-3:::1"));
		assertEquals("Internal Server Error", Utils.getErrorDescription("Internal Server Error"));
		// Plain text, and a JSON body with an empty errors object, are both returned unchanged.
		assertEquals("{\"errors\":{}}", Utils.getErrorDescription("{\"errors\":{}}"));
	}
}
