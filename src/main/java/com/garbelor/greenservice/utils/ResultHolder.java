/*
 * Carries a result in public mutable fields; status starts at -1 and success at false.
 */
package com.garbelor.greenservice.utils;

/**
 * 结果承载对象
 * 
 */
public class ResultHolder {
	/** 状态 */
	public int status = -1;
	public String message;
	public String data = "";
	public boolean success = false;
	public int count = 0;
	public Object extra = null;
}
