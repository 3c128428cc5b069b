package com.torlanix.ms.sequencer.workflow.core;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;

/**
 * The unit's platform, asked over HTTP at the system property mts.url.
 */
public class MTSUtils {

	private static final WorkflowLogger infoLog = WorkflowLogger.getLogger("MTSUtils");
	private static final Client client = ClientBuilder.newClient().register(JacksonJsonProvider.class);

	private static WebTarget getWebTarget(String path) {
		return client.target(System.getProperty("mts.url", "http://localhost:27080") + path);
	}

	private static Object getValue(String path, String key) {
		try {
			return getWebTarget(path).request().get(Map.class).get(key);
		} catch (RuntimeException e) {
			infoLog.error("MTSUtils: GET " + path + " failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * "" when the platform cannot be asked.
	 */
	public static String getModel() {
		Object model = getValue("/data/platform:system", "model");
		return model == null ? "" : model.toString();
	}

	/**
	 * Example: 10G, L3 and phy 1 give y1564_L3_10G_p1.
	 */
	public static String getAppName(String speed, String testLayer, int phyId, String id) {
		return "y1564_" + testLayer + "_" + speed + "_p" + phyId;
	}

	/**
	 * 0 when the platform started the application, else the HTTP status, or -1 when the platform
	 * cannot be reached.
	 */
	public static int startApplication(String appName, String sourceIp, String netmask, String gateway) {
		Map<String, String> testInterface = new HashMap<String, String>();
		testInterface.put("source_ip", sourceIp);
		testInterface.put("subnet_mask", netmask);
		testInterface.put("gateway", gateway);
		try {
			Response response = getWebTarget("/data/platform:applications/application=" + appName).request()
				.put(Entity.entity(testInterface, "application/json"));
			int status = response.getStatus();
			response.close();
			infoLog.info("startApplication " + appName + ": HTTP " + status);
			return status == Response.Status.OK.getStatusCode() ? 0 : status;
		} catch (RuntimeException e) {
			infoLog.error("startApplication " + appName + " failed: " + e.getMessage());
			return -1;
		}
	}

	/**
	 * 0 when the offload controller has no phy or cannot be asked.
	 */
	public static int getPhyIdFromOffloadControllerApp() {
		Object phyId = getValue("/data/offload-controller:phy", "phy_id");
		return phyId instanceof Number ? ((Number) phyId).intValue() : 0;
	}
}
