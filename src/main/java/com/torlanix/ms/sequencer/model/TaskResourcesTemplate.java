/*
 * A task's resources, held as a plain string-to-string map.
 */
package com.torlanix.ms.sequencer.model;

import java.util.HashMap;

public class TaskResourcesTemplate extends HashMap<String, String> {
}
