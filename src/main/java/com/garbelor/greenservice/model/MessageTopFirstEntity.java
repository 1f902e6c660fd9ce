/*
 * Holds one selectable category tab in public fields: its type code, its display name and whether
 * it is the selected tab.
 */
package com.garbelor.greenservice.model;

/**
 * 消息 顶部分类项：消息类型（"1"、"2"、"3"，"2"按系列）
 */
public class MessageTopFirstEntity extends BaseEntity {
	private static final long serialVersionUID = 4416301987563542087L;
	public String type = ""; // 类型代码
	public String name = ""; // 类型名称
	public boolean isSelected = false;// True or False
}
