/*
 * Helpers for the tests. json and params build parameter documents with single quotes. workflow
 * reaches into TaskExecImpl for the task's WorkflowBase. awaitEnd polls until a task leaves
 * RUNNING. FakeUnit is an HTTP server that plays the engines' role: it records each request and
 * answers from a path-keyed map, forces a 500 error for a chosen path, and builds stats answers
 * from the local address.
 */
package com.torlanix.ms.sequencer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlanix.ms.sequencer.model.TaskStatusEnum;
import com.torlanix.ms.sequencer.taskexecutor.core.TaskExecImpl;
import com.torlanix.ms.sequencer.workflow.core.WorkflowBase;
import com.torlanix.ms.sequencer.workflow.core.WorkflowManagerImpl;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Helpers of the tests: parameter documents, the task behind an id, and a recording unit.
 */
public class TestSupport {

	/** Single quotes stand for double quotes, to keep JSON in Java readable. */
	public static String json(String text) {
		// Every single quote becomes a double quote, so values built this way cannot contain an
		// apostrophe.
		return text.replace('\'', '"');
	}

	public static String engine(String address, String testIp) {
		// Only the address and test IP vary. Mask, gateway and port 27080 are the same for every
		// engine.
		return "{'address':'" + address + "','test_ip':'" + testIp
				+ "','test_subnet_mask':'255.255.255.0','test_gateway':'198.51.100.1','port':27080}";
	}

	/**
	 * Two streams: 100/50 Mbps at 64 bytes (L2 Mbps, vlan 100) and 10/10 Mbps at 512 bytes.
	 */
	public static String params(String mode, String layer, boolean simulated, int duration, String engineB) {
		// A null engineB leaves the engine_b key out. mode and layer are inserted as they are, so
		// an unknown mode string reaches the parser. duration is in seconds.
		return json("{'y1564':{'mode':'" + mode + "','layer':'" + layer + "','simulated':" + simulated
				+ ",'duration':" + duration + "},'engine_a':" + engine("127.0.0.1", "198.51.100.10")
				+ (engineB == null ? "" : ",'engine_b':" + engine(engineB, "198.51.100.20"))
				+ ",'streams':[{'l2':{'tagging':'vlan','destination_mac':'','frame_type':'dix','ether_type':2048,"
				+ "'vlan':{'id':100,'priority':1}},'bandwidth_a':100,'bandwidth_b':50,'frame_size':64,"
				+ "'unit_convention':'L2_MBPS','payload':'PRBS','destination_ip':'','tos':0,'ttl':64},"
				+ "{'l2':{'tagging':'untagged','destination_mac':'02:00:00:00:00:99','frame_type':'dix','ether_type':2048},"
				+ "'bandwidth_a':10,'bandwidth_b':10,'frame_size':512,'unit_convention':'L1_MBPS','payload':'FILL_BYTE',"
				+ "'destination_ip':'198.51.100.99','tos':0,'ttl':64}]}");
	}

	public static WorkflowBase workflow(TaskExecImpl taskExec, String id) throws Exception {
		// Reads the private workflowManager field by reflection, so renaming that field breaks
		// this helper.
		Field field = TaskExecImpl.class.getDeclaredField("workflowManager");
		field.setAccessible(true);
		return (WorkflowBase) ((WorkflowManagerImpl) field.get(taskExec)).getWorkflow(id);
	}

	public static TaskStatusEnum awaitEnd(TaskExecImpl taskExec, String id) throws Exception {
		TaskStatusEnum state;
		// Polls every 50 ms, at most 200 times, which is about 10 s. It returns the last state
		// read, which can still be RUNNING if the time runs out.
		for (int i = 0; (state = taskExec.getTaskState(id).getTaskstate().getState()) == TaskStatusEnum.RUNNING && i < 200; i++) {
			Thread.sleep(50);
		}
		return state;
	}

	/**
	 * Records each request as "local-address METHOD path body" and answers 200 with the body of
	 * the first answers key the path contains ("{}" by default), or 500 with an engine
	 * error for a path containing failPath. Stats name a MAC and IP per local address.
	 */
	public static class FakeUnit implements AutoCloseable {
		/**
		 * A synchronized list, because the server's handler thread adds to it while the test
		 * thread reads. find also holds its lock while streaming over it.
		 */
		public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		public final Map<String, String> answers = new ConcurrentHashMap<String, String>();
		/**
		 * volatile, so a value set by the test is seen by the handler thread.
		 */
		public volatile String failPath;
		private final HttpServer server;

		public FakeUnit(int port) throws IOException {
			// Port 0 lets the system choose a free port, which getPort reports.
			server = HttpServer.create(new InetSocketAddress(port), 0);
			server.createContext("/", this::handle);
			server.start();
			// Default answer for any path that contains rx-results. Tests may add or replace keys.
			answers.put("rx-results", json("{'frame_count':10,'byte_count':640,'not_a_key':1}"));
		}

		public int getPort() {
			return server.getAddress().getPort();
		}

		public List<String> find(String part) {
			synchronized (requests) {
				return requests.stream().filter(r -> r.contains(part)).collect(Collectors.toList());
			}
		}

		private void handle(HttpExchange exchange) throws IOException {
			// The address the request arrived on. When engines use different local addresses of
			// one server, this tells their requests apart.
			String local = exchange.getLocalAddress().getAddress().getHostAddress();
			String path = exchange.getRequestURI().getPath();
			requests.add(local + " " + exchange.getRequestMethod() + " " + path + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			int status = 200;
			String answer = "{}";
			// failPath is checked first, so it overrides both the stats answer and the answers
			// map.
			if (failPath != null && path.contains(failPath)) {
				status = 500;
				answer = json("{'errors':{'error':[{'error-message':'engine says no'}]}}");
			} else if (path.endsWith("testengine:stats")) {
				String last = local.substring(local.lastIndexOf('.') + 1);
				answer = json("{'mac_address':'02:00:00:00:00:0" + last + "','ip_address':'198.51.100." + last
						+ "','subnet_mask':'255.255.0.0','default_gateway':'198.51.100.254'}");
			} else {
				// The loop does not break. Each matching key overwrites answer, so the last match
				// in the map's iteration order wins.
				for (Map.Entry<String, String> entry : answers.entrySet()) {
					if (path.contains(entry.getKey())) {
						answer = entry.getValue();
					}
				}
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			// The body is fully built first, so its exact length can go in the headers before
			// writing.
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}

		@Override
		public void close() {
			// A delay of 0 stops the server without waiting for open exchanges.
			server.stop(0);
		}
	}
}
