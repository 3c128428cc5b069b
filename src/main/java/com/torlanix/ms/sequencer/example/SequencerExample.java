/*
 * Runs one Y.1564 task through the task executor from the command line under a fixed id. It builds
 * the task, takes the phy id from the control document and parses the system properties. It then
 * validates the parameters with one y1564 result configuration, starts the task, prints its state
 * each second while it runs, prints its info and deletes it.
 */
package com.torlanix.ms.sequencer.example;

import com.google.gson.Gson;
import com.torlanix.ms.sequencer.model.TaskActionEnum;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.model.TaskStatusEnum;
import com.torlanix.ms.sequencer.taskexecutor.core.TaskExec;
import com.torlanix.ms.sequencer.taskexecutor.core.TaskExecImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

/**
 * Plays the sequencer's part for one Y.1564 task.
 * Arguments: system-properties.json lmap-control.json y1564-parameters.json
 */
public class SequencerExample {

	public static void main(String[] args) throws Exception {
		Gson gson = new Gson();
		String id = "example:::1-1:::1";
		TaskExec taskExec = new TaskExecImpl();

		taskExec.build("y1564", id);
		// The phy id must be known here, because parseSystemProperties takes it as an argument.
		int phyId = taskExec.getPhyId(read(args[1]), id);
		taskExec.parseSystemProperties(gson.fromJson(read(args[0]), Map.class), id, phyId);

		TaskResultsConfigurationTemplate results = new TaskResultsConfigurationTemplate();
		results.setResultType("y1564");
		results.setInterval("1");
		if (!taskExec.validateParams(id, read(args[2]), Collections.singletonList(results))) {
			System.out.println("The task could not be initialized");
			System.exit(1);
		}

		System.out.println("START: " + taskExec.run(id, TaskActionEnum.START));
		// Each pass fetches the state twice, so the printed state can differ from the one just
		// tested.
		while (taskExec.getTaskState(id).getTaskstate().getState() == TaskStatusEnum.RUNNING) {
			System.out.println("state: " + gson.toJson(taskExec.getTaskState(id)));
			Thread.sleep(1000);
		}
		System.out.println("info: " + gson.toJson(taskExec.getTaskInfo(id)));
		taskExec.deleteTask(id);
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
	}
}
