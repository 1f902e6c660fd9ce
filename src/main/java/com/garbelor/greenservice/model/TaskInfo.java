/*
 * Immutable record of a task's id, name and priority. The name is stored but has no getter.
 */
package com.garbelor.greenservice.model;

/**
 * 
 * @功能 任务信息
 */
public class TaskInfo {
	private long taskId;
	private String taskName;
	private int priority;

	public TaskInfo(long taskId, String taskName, int priority) {
		this.taskId = taskId;
		this.taskName = taskName;
		this.priority = priority;
	}
	public long getTaskId() {
		return taskId;
	}
	public int getPriority() {
		return priority;
	}

}
