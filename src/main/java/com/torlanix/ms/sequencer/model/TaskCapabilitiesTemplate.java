/*
 * A task type's capabilities, held as a plain string-to-string map.
 */
package com.torlanix.ms.sequencer.model;

import java.util.HashMap;

public class TaskCapabilitiesTemplate extends HashMap<String, String> {
}
