/*
 * Holds one field, the image resource id, which stays 0 until it is set.
 */
package com.garbelor.greenservice.model;

/**
 * 引导页的一页：显示的图片资源
 */
public class TipsEntity extends BaseEntity {
	private static final long serialVersionUID = 4170862354812093551L;
	public int drawable_id = 0;// 图片资源id（ic_tips_1..3）
}
