/*
 * Holds the server's reply about a boot password: a status code and message for the request, plus
 * the boot status, the boot message and the password itself. All of these are read as plain
 * strings.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BootPasswordEntity extends BaseEntity {

    private static final long serialVersionUID = 439712719693268736L;
    //------json key与数据对应------
    public static final String STATUS_CODE = "statusCode";
    public static final String MSG = "msg";
    public static final String BOOT_STATUS = "bootStatus";
    public static final String BOOT_MSG = "bootMsg";
    public static final String BOOT_PWD = "bootPwd";

    public String statusCode = "";
    public String msg = "";
    public String bootStatus = "";
    public String bootMsg = "";
    public String bootPwd = "";

    /**
     * Every field starts as "", so a key missing from the reply reads as an empty string rather
     * than null. No value is checked or converted, so callers must interpret statusCode and
     * bootStatus themselves.
     */
    public static BootPasswordEntity parse(JSONObject ele) throws JSONException {
        BootPasswordEntity m = new BootPasswordEntity();
        if (ele.has(STATUS_CODE)) {
            m.statusCode = ele.getString(STATUS_CODE);
        }
        if (ele.has(MSG)) {
            m.msg = ele.getString(MSG);
        }
        if (ele.has(BOOT_STATUS)) {
            m.bootStatus = ele.getString(BOOT_STATUS);
        }
        if (ele.has(BOOT_MSG)) {
            m.bootMsg = ele.getString(BOOT_MSG);
        }
        if (ele.has(BOOT_PWD)) {
            m.bootPwd = ele.getString(BOOT_PWD);
        }
        return m;
    }
}
