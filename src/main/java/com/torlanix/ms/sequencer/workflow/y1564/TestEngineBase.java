/*
 * Talks to one traffic engine over HTTP with JSON bodies. The constructor fixes a base URL from
 * the address and port. Each operation appends a path, sends the request through one
 * Jackson-enabled JAX-RS client, and passes the response through check, which turns any non-200
 * status into an exception. initialize must run first, because it PUTs the test resource at
 * /data/testengine:tests/test=<testId>; the traffic, loop and delete requests all address paths
 * under that resource. Subclasses give the layer through getLayerSetting, and use getWebTarget and
 * setTaggingConfig to build their own stream requests.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.TestEngineFailureException;

import java.util.Collections;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import jdsu.vts.shared.transferobjects.CreateEngineTest;
import jdsu.vts.shared.transferobjects.EngineStats;
import jdsu.vts.shared.transferobjects.EngineStreamConfig;
import jdsu.vts.shared.transferobjects.EngineStreamRxResults;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.EngineVLANStreamConfig;
import jdsu.vts.shared.transferobjects.EngineVLANStreamFilter;
import jdsu.vts.shared.transferobjects.OnOff;
import jdsu.vts.shared.transferobjects.Y1564L2StreamConfig;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;

/**
 * A test engine reached over the device's REST API. Every answer other than 200 becomes a
 * TestEngineFailureException carrying the engine's error description.
 */
public abstract class TestEngineBase implements TestEngine {

	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("TestEngineBase");

	/**
	 * One client is shared by every engine instance. The registered Jackson provider is what lets
	 * put serialize transfer objects and maps, and lets get map JSON answers back onto classes.
	 */
	private static final Client client = ClientBuilder.newClient().register(JacksonJsonProvider.class);
	private final String engineUrl;
	private final String testId;

	public TestEngineBase(EngineTrafficOriginator engineName, String engineHttpAddr, int engineHttpPort,
			String testId) {
		this.engineUrl = "http://" + engineHttpAddr + ":" + engineHttpPort;
		this.testId = testId;
		infoLog.info("TestEngineBase() - engine=" + engineName + ", url=" + engineUrl + ", testId=" + testId);
	}

	protected WebTarget getWebTarget(String path) {
		return client.target(engineUrl + path);
	}

	protected String getTestId() {
		return testId;
	}

	private String getTestPath() {
		return "/data/testengine:tests/test=" + testId;
	}

	/**
	 * The body is read before close, because closing releases the entity.
	 * Utils.getErrorDescription takes the first engine error-message from it, or falls back to the
	 * raw body. A 200 response is returned still open, so the caller can either read it or close
	 * it.
	 */
	private static Response check(Response response) throws TestEngineFailureException {
		if (response.getStatus() != Response.Status.OK.getStatusCode()) {
			String body = response.readEntity(String.class);
			response.close();
			throw new TestEngineFailureException(Utils.getErrorDescription(body));
		}
		return response;
	}

	/**
	 * The response is closed straight after the status check, because callers of put need no
	 * answer body.
	 */
	private void put(String path, Object body) throws TestEngineFailureException {
		check(getWebTarget(path).request().put(Entity.entity(body, "application/json"))).close();
	}

	/**
	 * readEntity maps the JSON answer onto the requested transfer class, for example EngineStats
	 * for the stats path.
	 */
	private <T> T get(String path, Class<T> type) throws TestEngineFailureException {
		return check(getWebTarget(path).request().get()).readEntity(type);
	}

	@Override
	public void initialize(int numStreams, Y1564Workflow workflow) throws TestEngineFailureException {
		put(getTestPath(), new CreateEngineTest(getLayerSetting(), numStreams, workflow.getPhyId()));
	}

	@Override
	public EngineStats getStats() throws TestEngineFailureException {
		return get("/data/testengine:stats", EngineStats.class);
	}

	@Override
	public void startTraffic() throws TestEngineFailureException {
		// Same path as stopTraffic. Only the value in the {"traffic": ...} body differs.
		put(getTestPath() + "/traffic", Collections.singletonMap("traffic", OnOff.ON));
	}

	@Override
	public void stopTraffic() throws TestEngineFailureException {
		put(getTestPath() + "/traffic", Collections.singletonMap("traffic", OnOff.OFF));
	}

	@Override
	public void sendLoopCommand(OnOff loop) throws TestEngineFailureException {
		put(getTestPath() + "/loop", Collections.singletonMap("loop", loop));
	}

	@Override
	public EngineStreamRxResults getResults(int stream) throws TestEngineFailureException {
		// Receive results live under a separate streams tree, not under the test path. Example:
		// testId 57-3 and stream 2 give /data/testengine:streams/test=57-3/stream=2/rx-results.
		return get("/data/testengine:streams/test=" + testId + "/stream=" + stream + "/rx-results",
				EngineStreamRxResults.class);
	}

	/**
	 * A failure to delete the test is only logged.
	 */
	@Override
	public void destroy() {
		try {
			// RuntimeException is caught as well, so that client errors such as a refused
			// connection are also only logged and destroy never throws.
			check(getWebTarget(getTestPath()).request().delete()).close();
		} catch (TestEngineFailureException | RuntimeException e) {
			infoLog.error("destroy() - could not delete test " + testId + ": " + e.getMessage());
		}
	}

	/**
	 * "vlan" sends with the stream's VLAN and receives only its id; "q-in-q" does the same with
	 * the service and customer VLANs. Untagged or no L2 config leaves the stream untagged.
	 */
	protected void setTaggingConfig(Y1564L2StreamConfig l2StreamConfig, EngineStreamConfig engineStream) {
		// With no L2 config the method returns before touching engineStream, which stays untagged.
		if (l2StreamConfig == null) {
			return;
		}
		// Tagging is compared as a raw string. Any other value, including "untagged" and null,
		// sets no VLAN fields.
		if ("vlan".equals(l2StreamConfig.getTagging())) {
			engineStream.setVlanConfig(l2StreamConfig.getVlan());
			engineStream.setVlanFilter(getVlanFilter(l2StreamConfig.getVlan()));
		} else if ("q-in-q".equals(l2StreamConfig.getTagging())) {
			engineStream.setSVlanConfig(l2StreamConfig.getSvlan());
			engineStream.setSVlanFilter(getVlanFilter(l2StreamConfig.getSvlan()));
			engineStream.setCVlanConfig(l2StreamConfig.getCvlan());
			engineStream.setCVlanFilter(getVlanFilter(l2StreamConfig.getCvlan()));
		}
	}

	/**
	 * Only the VLAN id is copied into the filter, and id matching is switched ON. The priority is
	 * not part of the filter. The VLAN config that the tagging names must be present; a null one
	 * throws NullPointerException at vlan.getId().
	 */
	private static EngineVLANStreamFilter getVlanFilter(EngineVLANStreamConfig vlan) {
		EngineVLANStreamFilter filter = new EngineVLANStreamFilter();
		filter.setIdFilter(OnOff.ON);
		filter.setId(vlan.getId());
		return filter;
	}
}
