// Stand-in for the maker's nama.common library (not served): TaskTracker.
package com.alrito.common;

import com.alrito.common.flatobjects.DTOGUITask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the GUI tasks registered in this process.
 */
public class TaskTracker {

	private static final List<DTOGUITask> tasks = new ArrayList<>();

	/**
	 * Registers the task and returns it.
	 */
	public static DTOGUITask addTask(DTOGUITask task) {
		synchronized (tasks) {
			tasks.add(task);
		}
		return task;
	}
}
