/*
 * Parses a reply made of a status code, a data version code and a message, all kept as strings
 * that default to "" when their keys are missing.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DataVersionCodeEntity extends BaseEntity {

    private static final long serialVersionUID = 893855641600152622L;
    //------json key与数据对应------
    public static final String STATE_CODE = "statusCode";
    public static final String VERSION_CODE = "versionCode";
    public static final String MSG = "msg";

    public String statusCode = "";
    public String versionCode = "";
    public String msg = "";

    /**
     * versionCode is not parsed as a number, and "" stands for an absent key, so any numeric use
     * must check for that first.
     */
    public static DataVersionCodeEntity parse(JSONObject ele) throws JSONException {
        DataVersionCodeEntity m = new DataVersionCodeEntity();
        if (ele.has(STATE_CODE)) {
            m.statusCode = ele.getString(STATE_CODE);
        }
        if (ele.has(VERSION_CODE)) {
            m.versionCode = ele.getString(VERSION_CODE);
        }
        if (ele.has(MSG)) {
            m.msg = ele.getString(MSG);
        }
        return m;
    }
}
