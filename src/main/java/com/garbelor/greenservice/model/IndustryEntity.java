/*
 * Serializable for passing in extras; both fields start null until assigned.
 */
package com.garbelor.greenservice.model;

import java.io.Serializable;

/**
 * 行业：name 为显示名，en_name 为提交给服务器的行业值（"" 表示未选择）
 */
public class IndustryEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String en_name;
}
