/*
 * Holds one date-range filter option for the message list, with its raw value, display name,
 * selection flag and type string.
 */
package com.garbelor.greenservice.model;

/**
 * 消息 顶部分类项，发布日期，消息类型与消息主题
 * 
 * 
 */
public class MessageTopThirdEntity extends BaseEntity {
	private static final long serialVersionUID = -2708120135213143738L;
	public String dateFrom = ""; // 日期From=0，2，3，6
	public String name = "";// 日期的名字：全部日期，1，3个月前，6个月前
	public boolean isSelected = false;// True or False
	public String dateType="";

}
