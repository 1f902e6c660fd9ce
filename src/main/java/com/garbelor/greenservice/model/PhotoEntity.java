/*
 * Holds a chosen picture's path and its position in public fields, and position starts at 0.
 */
package com.garbelor.greenservice.model;

/**
 * 反馈所选图片；path 为 "" 时表示"添加"按钮
 */
public class PhotoEntity extends BaseEntity {
	private static final long serialVersionUID = -3020687934405122736L;
	public String path = "";
	public int position;
}
