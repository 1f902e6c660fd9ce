/*
 * Parses a response that carries the common statusCode and msg pair plus a spare boot status,
 * message and password into one entity.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取备用开机密码实体
 */
public class SpareBootPasswordEntity extends BaseEntity
{

	private static final long serialVersionUID = 439712719693268736L;

	public static final String STATUS_CODE = "statusCode"; // 状态码
	public static final String MSG = "msg"; // 提示消息

	public String statusCode = "";
	public String msg = "";

	public static final String BOOT_STATUS = "sparebootStatus"; // 备用开机密码状态码
	public static final String BOOT_MSG = "sparebootMsg"; // 备用开机密码提示信息
	public static final String BOOT_PWD = "sparebootPwd"; // 备用开机密码

	public String bootStatus = "";// 状态码
	public String bootMsg = "";// 状态信息
	public String bootPwd = "";// 开机密码

	/**
	 * parse:
	 * 
	 * @param obj 输入参数
	 * @return 返回结果
	 * @throws JSONException
	 */
	public static SpareBootPasswordEntity parse(JSONObject obj) throws JSONException
	{
		// Each of the five keys is copied only when present. An absent key leaves its field as the
		// empty string, so a partial response still yields an entity with every field non-null.
		SpareBootPasswordEntity en = new SpareBootPasswordEntity();
		if (obj.has(STATUS_CODE))
		{
			en.statusCode = obj.getString(STATUS_CODE);
		}
		if (obj.has(MSG))
		{
			en.msg = obj.getString(MSG);
		}
		if (obj.has(BOOT_STATUS))
		{
			en.bootStatus = obj.getString(BOOT_STATUS);
		}
		if (obj.has(BOOT_MSG))
		{
			en.bootMsg = obj.getString(BOOT_MSG);
		}
		if (obj.has(BOOT_PWD))
		{
			en.bootPwd = obj.getString(BOOT_PWD);
		}

		return en;
	}
}
