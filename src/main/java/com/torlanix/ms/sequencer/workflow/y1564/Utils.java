package com.torlanix.ms.sequencer.workflow.y1564;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class Utils {

	/**
	 * Example: x:::57-3:::1234 gives "57-3"; an id of any other shape is returned as it is.
	 */
	public static String getTestIdFromWorkflowId(String id) {
		String[] parts = id.split(":::");
		return parts.length == 3 ? parts[1] : id;
	}

	/**
	 * The first error-message of an engine's {"errors": {"error": [...]}} answer, or the body
	 * itself when it is not such JSON.
	 */
	public static String getErrorDescription(String body) {
		try {
			JsonNode message = new ObjectMapper().readTree(body)
					.path("errors").path("error").path(0).path("error-message");
			return message.isTextual() ? message.getTextValue() : body;
		} catch (Exception e) {
			return body;
		}
	}
}
