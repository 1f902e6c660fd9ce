/*
 * Parses a version-check reply into five string fields and declares the three update modes. parse
 * copies each key that is present but leaves updateFlag as the raw string and never maps it to
 * UpdateFlag.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionEntity extends BaseEntity {

    private static final long serialVersionUID = -9130516995986776298L;
    //------json key与数据对应------
    //是否有新版本
    private static final String IS_NEW = "isNew";
    //服务器最新版VERSIONCODE
    private static final String IS_NEW_VERSION_CODE = "theNewVersionCode";
    //根据更新方式
    private static final String UPDATE_FLAG = "updateFlag";
    //检测返回状态码
    public static final String STATE_CODE = "statusCode";
    //检测返回其他状态信息
    public static final String MSG = "msg";

    public String isNew = "";
    /**
     * This is kept as a string, so comparing it with a local version code needs a numeric
     * conversion first, and "" means the key was absent.
     */
    public String theNewVersionCode = "";
    public String updateFlag = "";
    public String statusCode = "";
    public String msg = "";

    public static CheckVersionEntity parse(JSONObject ele) throws JSONException {
        CheckVersionEntity m = new CheckVersionEntity();

        if (ele.has(STATE_CODE)) {
            m.statusCode = ele.getString(STATE_CODE);
        }
        if (ele.has(MSG)) {
            m.msg = ele.getString(MSG);
        }

        if (ele.has(IS_NEW)) {
            m.isNew = ele.getString(IS_NEW);
        }
        if (ele.has(IS_NEW_VERSION_CODE)) {
            m.theNewVersionCode = ele.getString(IS_NEW_VERSION_CODE);
        }
        if (ele.has(UPDATE_FLAG)) {
            m.updateFlag = ele.getString(UPDATE_FLAG);
        }
        return m;
    }

    /**
     * The declaration order gives the ordinals Enforce=0, Recommend=1 and Ignore=2, so reordering
     * the constants changes any value that relies on those ordinals.
     */
    public enum UpdateFlag {
        //提示升级并强制升级
        Enforce,
        /**
         * 提示升级，可选择不升级
         */
        Recommend,

        /**
         * 不提示升级
         */
        Ignore
    }
}
