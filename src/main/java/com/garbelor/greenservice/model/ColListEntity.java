/*
 * Parses a reply made of a state string and a body array whose items carry only a contextId. A
 * missing body normally leaves the list null, with one exception for state "-1".
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColListEntity extends BaseEntity {

    private static final long serialVersionUID = 6888672015200124062L;
    //------json key与数据对应------
    public static final String STATE = "state";
    private static final String BODY = "body";

    /**
     * This is null when body is absent, except when the state is "-1".
     */
    public List<ColEntity> dataList = null;
    public String state = "";

    public static ColListEntity parse(JSONObject ele) throws JSONException {
        ColListEntity m = new ColListEntity();
        if (ele.has(STATE)) {
            m.state = ele.getString(STATE);
        }
        if (ele.has(BODY)) {
            JSONArray listArr = ele.getJSONArray(BODY);
            m.dataList = new ArrayList<ColEntity>();
            for (int i = 0; i < listArr.length(); i++) {
                ColEntity item = ColEntity.parse(listArr.getJSONObject(i));
                m.dataList.add(item);
            }
        }
        // When the state is "-1" and there is no body, the result is an empty list instead of
        // null, so callers can iterate over it. Any other state without a body leaves dataList
        // null. For example, {"state":"-1"} gives an empty list and {"state":"0"} gives null. The
        // equals call is safe because state defaults to "".
        if (m.state.equals("-1") && m.dataList == null)
            m.dataList = new ArrayList<ColEntity>();
        return m;
    }

    public static class ColEntity extends BaseEntity {

        private static final long serialVersionUID = -8858468913114108483L;
        //------json key与数据对应------
        public static final String CONTEXT_ID = "contextId";

        public String contextId = "";

        public static ColEntity parse(JSONObject ele) throws JSONException {
            ColEntity m = new ColEntity();
            if (ele.has(CONTEXT_ID)) {
                m.contextId = ele.getString(CONTEXT_ID);
            }
            return m;
        }
    }

}
