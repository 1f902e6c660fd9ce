/*
 * Holds only a path string, which starts empty.
 */
package com.garbelor.greenservice.model;

/**
 * 反馈所选视频；path 为 "" 时表示"添加"按钮
 */
public class VideoEntity extends BaseEntity {
	private static final long serialVersionUID = 5816957032451781270L;
	public String path = "";
}
