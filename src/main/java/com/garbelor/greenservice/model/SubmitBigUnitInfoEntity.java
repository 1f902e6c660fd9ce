/*
 * Parses the reply to a large-unit information submission: the common statusCode and msg pair plus
 * a unit status, message and password.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交大件机信息中实体
 */
public class SubmitBigUnitInfoEntity extends BaseEntity
{

	private static final long serialVersionUID = 439712719693268736L;

	public static final String STATUS_CODE = "statusCode"; // 状态码
	public static final String MSG = "msg"; // 提示消息

	public String statusCode = "";
	public String msg = "";

	public static final String UNIT_STATUS = "unitStatus"; // 大件机提交信息的状态码
	public static final String UNIT_MSG = "unitMsg"; // 大件机提交信息的提示消息
	public static final String UNIT_PWD = "unitPwd"; // 大件机提交信息的密码

	public String unitStatus = "";// 状态码
	public String unitMsg = "";// 状态信息
	public String unitPwd = "";// 开机密码

	/**
	 * parse:
	 * 
	 * @param obj
	 *            输入参数
	 * @return 返回结果
	 * @throws JSONException
	 */
	public static SubmitBigUnitInfoEntity parse(JSONObject obj) throws JSONException
	{
		// Copies each of the five keys only when present. Missing keys leave their fields as empty
		// strings, so the result has no null fields even for a minimal reply.
		SubmitBigUnitInfoEntity en = new SubmitBigUnitInfoEntity();
		if (obj.has(STATUS_CODE))
		{
			en.statusCode = obj.getString(STATUS_CODE);
		}
		if (obj.has(MSG))
		{
			en.msg = obj.getString(MSG);
		}
		if (obj.has(UNIT_STATUS))
		{
			en.unitStatus = obj.getString(UNIT_STATUS);
		}
		if (obj.has(UNIT_MSG))
		{
			en.unitMsg = obj.getString(UNIT_MSG);
		}
		if (obj.has(UNIT_PWD))
		{
			en.unitPwd = obj.getString(UNIT_PWD);
		}

		return en;
	}
}
