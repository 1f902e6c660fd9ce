/*
 * Ordered TaskInfo list changed by position. getTasks returns the live list itself, not a copy.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * @功能 任务队列
 */
public class TaskQueue {
	private List<TaskInfo> tasks = new ArrayList<TaskInfo>();
	public TaskInfo removeAt(int index) {
		TaskInfo taskInfo = tasks.get(index);
		tasks.remove(index);
		return taskInfo;
	}
	public List<TaskInfo> getTasks() {
		return tasks;
	}

	/**
	 * Despite the parameter names, these are list positions passed to Collections.swap, not task
	 * ids. An out-of-range position throws.
	 */
	public void swapTasks(int taskId1, int taskId2) {
		Collections.swap(tasks, taskId1, taskId2);
	}
	public void addTask(TaskInfo taskInfo) {
		tasks.add(taskInfo);
	}
}
