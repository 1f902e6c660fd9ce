/*
 * Parses a feedback submission reply into statusCode, msg and content strings, copying each only
 * when its key is present.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交中期支持反馈功能描述
 */
public class SupportMidEntity extends BaseEntity
{

	private static final long serialVersionUID = 5407347102675913131L;

	/**
	 * Named STATE_CODE, but it maps the same "statusCode" key that other entities call
	 * STATUS_CODE.
	 */
	public static final String STATE_CODE = "statusCode";
	public static final String MSG = "msg";
	private static final String CONTENT = "content";

	public String content = "";
	public String statusCode = "";
	public String msg = "";

	/**
	 * parse:
	 * 
	 * @param obj 输入参数
	 * @return 返回结果
	 * @throws JSONException
	 */
	public static SupportMidEntity parse(JSONObject obj) throws JSONException
	{
		SupportMidEntity en = new SupportMidEntity();
		if (obj.has(STATE_CODE))
		{
			en.statusCode = obj.getString(STATE_CODE);
		}
		if (obj.has(MSG))
		{
			en.msg = obj.getString(MSG);
		}
		if (obj.has(CONTENT))
		{
			en.content = obj.getString(CONTENT);
		}
		return en;
	}
}
