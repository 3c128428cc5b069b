/*
 * Exercises the task executor through its public calls: build registers a task, validateParams
 * loads its y1564 document, parseSystemProperties and getPhyId fill in platform values, run starts
 * or stops it, and the report and delete calls read or remove it. Each test gets a new executor,
 * and most parameter documents are simulated, so they need no engine. Where a platform answer is
 * needed, a FakeUnit serves it and mts.url is pointed at the unit's port. Because mts.url is a
 * JVM-wide system property, the @Before method resets it for every test.
 */
package com.torlanix.ms.sequencer.taskexecutor.core;

import static com.torlanix.ms.sequencer.TestSupport.awaitEnd;
import static com.torlanix.ms.sequencer.TestSupport.json;
import static com.torlanix.ms.sequencer.TestSupport.params;
import static com.torlanix.ms.sequencer.TestSupport.workflow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.torlanix.ms.sequencer.TestSupport.FakeUnit;
import com.torlanix.ms.sequencer.model.ExecuteTaskExecActionInput;
import com.torlanix.ms.sequencer.model.ExecuteTaskExecActionInputTemplate;
import com.torlanix.ms.sequencer.model.TaskActionEnum;
import com.torlanix.ms.sequencer.model.TaskActionStatusEnum;
import com.torlanix.ms.sequencer.model.TaskExecActionEnum;
import com.torlanix.ms.sequencer.model.TaskInfoTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesActionTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.model.TaskStateTemplate;
import com.torlanix.ms.sequencer.model.TaskStatusEnum;
import com.torlanix.ms.sequencer.workflow.core.WorkflowBase;
import com.torlanix.ms.sequencer.workflow.exceptions.NoWorkflowFoundException;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jdsu.vts.shared.transferobjects.WorkflowResults;
import jdsu.vts.shared.transferobjects.WorkflowStatusUpdate;
import jdsu.vts.shared.transferobjects.Y1564StreamResults;

import org.codehaus.jackson.JsonParseException;
import org.junit.Before;
import org.junit.Test;

public class TaskExecImplTest {

	/**
	 * LMAP document with two actions: the first has no destination, the second has destination 'r'
	 * and one option valued 'p2'. The option name is filled in by String.format, so "phy-id" makes
	 * the option a phy selector and any other name leaves it unread.
	 */
	private static final String LMAP = "{'ietf-lmap-control:lmap':{'schedules':{'schedule':[{'action':"
			+ "[{'name':'no-destination'},{'destination':['r'],'option':[{'id':'o','name':'%s','value':'p2'}]}]}]}}}";

	private final TaskExecImpl taskExec = new TaskExecImpl();

	/**
	 * Runs before every test, so a port left behind by an earlier FakeUnit test never carries
	 * over.
	 */
	@Before
	public void noPlatform() {
		// Loopback port 1 is not expected to have a listener, so platform requests fail unless a
		// test points mts.url at a FakeUnit.
		System.setProperty("mts.url", "http://127.0.0.1:1");
	}

	/**
	 * Both steps must succeed, so a task made here is validated but has not been started.
	 */
	private void createTask(String id, String params) throws Exception {
		assertTrue(taskExec.build("y1564", id));
		assertTrue(taskExec.validateParams(id, params, null));
	}

	/**
	 * Shortcut for the state field inside the task state report; an unknown id throws
	 * NoWorkflowFoundException.
	 */
	private TaskStatusEnum state(String id) throws Exception {
		return taskExec.getTaskState(id).getTaskstate().getState();
	}

	@Test
	public void buildRegistersOnlyY1564Tasks() throws Exception {
		assertTrue(taskExec.build("y1564", "b1"));
		assertEquals(TaskStatusEnum.ENABLED, state("b1"));
		// Any type other than "y1564" returns false and registers nothing, so only b1 is counted.
		assertFalse(taskExec.build("y1731", "b2"));
		assertEquals(1, taskExec.getAllTaskStates().getTaskstates().size());
	}

	/**
	 * The platform cannot be asked first (not MAP-2100), then answers MAP-2100: WorkflowBase keeps
	 * the first model it gets, so the order matters.
	 */
	@Test
	public void parseSystemPropertiesSetsInterfacesAndCapabilities() throws Exception {
		taskExec.build("y1564", "s");
		Map<?, ?> properties = new Gson().fromJson(json("{'Environment':[{'mgmt_ifc_name':'eth1',"
				+ "'management-ip':'198.51.100.2','test_ifc_name':'fpeth0:1','source_ip':'198.51.100.10','speed':'1G'}],"
				+ "'capabilities_phy_p2':[{'default-test-ip':'198.51.100.30','link-speed':'10G'}],"
				+ "'unofficial':[{'control-plane-routing':'TRUE'}],'y1564':[{'max_streams':'8'},{'max_rate':'1G'}],"
				+ "'y1564_p2':[{'max_streams':'4'}],'capabilities_phy':[{'management-ip':'198.51.100.3'}]}"), Map.class);
		// With phy 2, values in capabilities_phy_p2 override Environment: source IP .30 replaces
		// .10 and speed 10G replaces 1G. The management IP .3 comes from capabilities_phy rather
		// than Environment's .2, and the interface name, which no phy group sets, comes from
		// Environment.
		assertTrue(taskExec.parseSystemProperties(properties, "s", 2));
		WorkflowBase workflow = workflow(taskExec, "s");
		assertEquals("fpeth0:1", workflow.getTestNetworkInterfaceName());
		assertEquals("198.51.100.30", workflow.getTestNetworkInterfaceSourceIP());
		assertEquals("10G", workflow.getSpeed());
		assertEquals("198.51.100.3", workflow.getTestNetworkInterfaceManagementIP());
		// 'TRUE' in the unofficial group turns on control-plane routing.
		assertTrue(workflow.getEnableControlPlaneRouting());
		assertEquals("1G", taskExec.getCapabilities("y1564").get("max_rate"));
		// An id that build never registered returns false.
		assertFalse(taskExec.parseSystemProperties(properties, "unknown", 1));

		try (FakeUnit unit = new FakeUnit(0)) {
			unit.answers.put("platform:system", json("{'model':'MAP-2100'}"));
			System.setProperty("mts.url", "http://127.0.0.1:" + unit.getPort());
			// Same properties on phy 1, now with the unit answering MAP-2100.
			assertTrue(taskExec.parseSystemProperties(properties, "s", 1));
		}
		// After the MAP-2100 answer, the "list" capability holds both groups in order: the plain
		// y1564 entries merged into one map, then the y1564_p2 entries.
		assertEquals(json("[{'max_streams'='8','max_rate'='1G'},{'max_streams'='4'}]"),
				taskExec.getCapabilities("y1564").get("list"));
	}

	@Test
	public void getPhyIdReadsOptionElseOffloadController() throws Exception {
		taskExec.build("y1564", "p");
		// The 'p2' option value gives phy 2, and the raw value is also stored as the task's phy-id
		// resource.
		assertEquals(2, taskExec.getPhyId(json(String.format(LMAP, "phy-id")), "p"));
		assertEquals("p2", taskExec.getTaskResources("p").getTaskresources().get("phy-id"));
		// When no phy-id option is present and the offload controller cannot be reached, the phy
		// defaults to 1.
		assertEquals(1, taskExec.getPhyId(json(String.format(LMAP, "other")), "p"));
		try (FakeUnit unit = new FakeUnit(0)) {
			unit.answers.put("offload-controller:phy", json("{'phy_id':2}"));
			System.setProperty("mts.url", "http://127.0.0.1:" + unit.getPort());
			// The same document now gets its phy from the unit's offload-controller answer.
			assertEquals(2, taskExec.getPhyId(json(String.format(LMAP, "other")), "p"));
		}
		// Text that cannot be parsed also falls back to phy 1 rather than throwing.
		assertEquals(1, taskExec.getPhyId("{not an lmap document", "p"));
	}

	@Test
	public void validateParamsFailsAndRemovesTaskWithoutItsResources() throws Exception {
		try (FakeUnit unit = new FakeUnit(0)) {
			// Every request whose path contains this text gets an error reply from the unit.
			unit.failPath = "platform:applications";
			System.setProperty("mts.url", "http://127.0.0.1:" + unit.getPort());
			// Three failures: a simulated unidirectional run with no engine B address, a
			// concurrent one whose engine B host is in the reserved .invalid domain and cannot
			// resolve, and a non-simulated loopback whose application PUT fails.
			for (String params : Arrays.asList(params("unidirectional", "L3", true, 1, null),
					params("concurrent-bidirectional", "L3", true, 1, "no-such-host.invalid"),
					params("loopback", "L2", false, 1, null))) {
				// Rebuilding "v" each pass only succeeds because the failed validation removed the
				// task.
				assertTrue(taskExec.build("y1564", "v"));
				assertFalse(taskExec.validateParams("v", params, null));
				assertThrows(NoWorkflowFoundException.class, () -> taskExec.getTaskState("v"));
			}
			// Exactly one PUT for the L2 loopback's application reaches the unit.
			assertEquals(1, unit.find("PUT /data/platform:applications/application=y1564_L2_10G_p1").size());
		}
	}

	@Test
	public void validateParamsRejectsIncompleteDocuments() throws Exception {
		taskExec.build("y1564", "x");
		// Missing y1564 section, an unknown mode (read as null), a missing layer, and an empty
		// stream list are each rejected.
		for (String params : Arrays.asList("{'streams':[]}", "{'y1564':{'mode':'sideways','layer':'L2'}}",
				"{'y1564':{'mode':'loopback'}}", "{'y1564':{'mode':'loopback','layer':'L2'},'streams':[]}")) {
			assertThrows(ParameterValidationException.class, () -> taskExec.validateParams("x", json(params), null));
		}
		// Malformed JSON surfaces as Jackson's parse exception rather than a validation error.
		assertThrows(JsonParseException.class, () -> taskExec.validateParams("x", "{", null));
		// Neither kind of failure removes the task or changes its state.
		assertEquals(TaskStatusEnum.ENABLED, state("x"));
	}

	/**
	 * Sequential bidirectional: engine B receives both streams, then engine A does, one reading
	 * per direction at the 2 s interval of the "y1564" results.
	 */
	@Test
	public void startRunsSimulatedTestToCompletion() throws Exception {
		TaskResultsConfigurationTemplate results = new TaskResultsConfigurationTemplate();
		// The "y1564" result type at a 2 s interval sets when stream readings are saved.
		results.setResultType("y1564");
		results.setInterval("2");
		taskExec.build("y1564", "r");
		assertTrue(taskExec.validateParams("r", params("sequential-bidirectional", "L3", true, 1, "127.0.0.2"),
				Collections.singletonList(results)));
		assertEquals(TaskActionStatusEnum.SUCCESS, taskExec.run("r", TaskActionEnum.START));
		assertEquals(TaskStatusEnum.COMPLETED, awaitEnd(taskExec, "r"));

		List<WorkflowResults> saved = workflow(taskExec, "r").getWorkflowResults(-1);
		assertEquals("TEST_STARTED", ((WorkflowStatusUpdate) saved.get(0)).getStatus());
		assertEquals("TEST_COMPLETED", ((WorkflowStatusUpdate) saved.get(saved.size() - 1)).getStatus());
		// The first reading lands at least 1900 ms after TEST_STARTED, which leaves 100 ms of
		// slack under the 2 s interval.
		assertTrue(saved.get(1).getTime() - saved.get(0).getTime() >= 1900);
		List<Y1564StreamResults> rx = saved.stream().filter(r -> r instanceof Y1564StreamResults)
				.map(r -> (Y1564StreamResults) r).collect(Collectors.toList());
		assertEquals("[ENGINE_B0, ENGINE_B1, ENGINE_A0, ENGINE_A1]",
				rx.stream().map(r -> r.getEngine() + "" + r.getStream()).collect(Collectors.toList()).toString());
		// 2 s of 50 Mbps (engine B's rate) in 84-byte frames on the wire
		assertEquals(148809, rx.get(2).getRx().getFrameCount(), 7500);
	}

	@Test
	public void stopCancelsRunningTask() throws Exception {
		// A 60 s duration keeps the task running when STOP arrives.
		createTask("c", params("loopback", "L2", true, 60, null));
		assertEquals(TaskActionStatusEnum.SUCCESS, taskExec.run("c", TaskActionEnum.START));
		// A second START on a running task is reported but changes nothing.
		assertEquals(TaskActionStatusEnum.ALREADY_IN_STATE, taskExec.run("c", TaskActionEnum.START));
		assertEquals(TaskActionStatusEnum.SUCCESS, taskExec.run("c", TaskActionEnum.STOP));
		assertEquals(TaskStatusEnum.CANCELLED, state("c"));
		assertEquals(TaskActionStatusEnum.ALREADY_IN_STATE, taskExec.run("c", TaskActionEnum.STOP));
	}

	@Test
	public void stopAllTasksStopsEveryRunningTask() throws Exception {
		for (String id : Arrays.asList("a1", "a2", "a3")) {
			// Duration 60 keeps a1 and a3 running until the stop action.
			createTask(id, params("concurrent-bidirectional", "L2", true, 60, "127.0.0.2"));
		}
		taskExec.run("a1", TaskActionEnum.START);
		taskExec.run("a3", TaskActionEnum.START);
		ExecuteTaskExecActionInputTemplate template = new ExecuteTaskExecActionInputTemplate();
		template.setActionType(TaskExecActionEnum.STOPALLTASKS);
		ExecuteTaskExecActionInput input = new ExecuteTaskExecActionInput();
		input.setTaskinput(template);
		assertEquals(TaskActionStatusEnum.SUCCESS, taskExec.runExecutorAction(input).getTaskOutput().getActionStatus());
		// a2 was validated but never started; validated tasks report COMPLETED (see
		// readsReportTasks), and STOPALLTASKS leaves it that way.
		assertEquals(Arrays.asList(TaskStatusEnum.CANCELLED, TaskStatusEnum.COMPLETED, TaskStatusEnum.CANCELLED),
				Arrays.asList(state("a1"), state("a2"), state("a3")));
	}

	@Test
	public void deleteTaskStopsAndRemovesTask() throws Exception {
		createTask("d", params("loopback", "L2", true, 60, null));
		taskExec.run("d", TaskActionEnum.START);
		// Deleting a running task succeeds; the task is stopped and removed.
		assertTrue(taskExec.deleteTask("d"));
		assertThrows(NoWorkflowFoundException.class, () -> taskExec.getTaskState("d"));
		// A second delete of the same id throws instead of returning false.
		assertThrows(NoWorkflowFoundException.class, () -> taskExec.deleteTask("d"));
	}

	@Test
	public void readsReportTasks() throws Exception {
		createTask("i1", params("loopback", "L2", true, 1, null));
		taskExec.build("y1564", "i2");
		// getPhyId records the phy-id resource that getTaskInfo then reports.
		taskExec.getPhyId(json(String.format(LMAP, "phy-id")), "i1");
		TaskInfoTemplate info = taskExec.getTaskInfo("i1").getTaskexecutortask();
		// i1 has been validated but not started, yet it reports COMPLETED, while i2, only built,
		// stays ENABLED.
		assertEquals(TaskStatusEnum.COMPLETED, info.getTaskstate().getState());
		assertEquals("p2", info.getTaskresources().get("phy-id"));
		List<TaskStateTemplate> states = taskExec.getAllTaskStates().getTaskstates();
		assertEquals("[i1 COMPLETED, i2 ENABLED]", states.stream()
				.map(s -> s.getId() + " " + s.getState()).collect(Collectors.toList()).toString());
		// A type with no parsed capabilities gives an empty map, not null.
		assertTrue(taskExec.getCapabilities("twamp").isEmpty());
	}

	@Test
	public void checkResourcesNamesPhyHeldByAnotherTask() throws Exception {
		// Task k uses the default phy 1, so its resource is phy-id p1.
		createTask("k", params("loopback", "L2", true, 1, null));
		TaskResourcesActionTemplate phy1 = used("p1");
		TaskResourcesActionTemplate phy2 = used("p2");
		// When any listed action holds the same phy, the returned message names it as phy-id=p1.
		assertTrue(taskExec.checkResources("k", Arrays.asList(phy2, phy1)).contains("phy-id=p1"));
		// No conflicting action, or no list at all, returns null.
		assertNull(taskExec.checkResources("k", Arrays.asList(phy2)));
		assertNull(taskExec.checkResources("k", null));
	}

	/**
	 * Builds a resource action that claims the given phy-id, standing for another task's use.
	 */
	private static TaskResourcesActionTemplate used(String phy) {
		TaskResourcesTemplate resources = new TaskResourcesTemplate();
		resources.put("phy-id", phy);
		TaskResourcesActionTemplate action = new TaskResourcesActionTemplate();
		action.setTaskResources(resources);
		return action;
	}
}
