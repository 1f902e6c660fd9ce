/*
 * Parses a column-list reply made of a status code, a message and a columns array. Each array
 * element becomes a ColumnEntity whose icon address is built from the column id. The Context
 * argument is passed down to each column's parse, which does not read it.
 */
package com.garbelor.greenservice.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnListEntity extends BaseEntity {

    private static final long serialVersionUID = -3863539524920658048L;
    //------json key与数据对应------
    public static final String STATUS_CODE = "statusCode";
    public static final String MSG = "msg";
    private static final String COLUMNS = "columns";

    /**
     * This is null when the columns key is absent, and an empty list when the array is empty.
     */
    public ArrayList<ColumnEntity> dataList = null;
    public String statusCode = "";
    public String msg = "";

    public static ColumnListEntity parse(JSONObject ele, Context context) throws JSONException {
        ColumnListEntity m = new ColumnListEntity();
        if (ele.has(STATUS_CODE)) {
            m.statusCode = ele.getString(STATUS_CODE);
        }
        if (ele.has(MSG)) {
            m.msg = ele.getString(MSG);
        }
        if (ele.has(COLUMNS)) {
            JSONArray listArr = ele.getJSONArray(COLUMNS);
            m.dataList = new ArrayList<ColumnEntity>();
            for (int i = 0; i < listArr.length(); i++) {
                ColumnEntity item = ColumnEntity.parse(listArr.getJSONObject(i), context);
                m.dataList.add(item);
            }
        }
        return m;
    }

    public static class ColumnEntity extends BaseEntity {

        private static final long serialVersionUID = 4388606491690604123L;
        //------json key与数据对应------
        public static final String ICON = "icon";
        public static final String ID = "id";
        public static final String NAME = "name";

        // 栏目图标地址，后接栏目id
        private static final String BOOK_ICON_URL = "http://aftersales.example:7002/app/source-mobile!getBookTypeColumnPic.do?bookTypeColumnId=";

        public String icon = "";
        public String id = "";
        public String name = "";
        /**
         * Neither isOff nor dataList is set by parse, so they start as true and null.
         */
        public boolean isOff = true;
        public List<BookListEntity.BookEntity> dataList = null;

        public static ColumnEntity parse(JSONObject ele, Context context) throws JSONException {
            ColumnEntity m = new ColumnEntity();
            // The icon is built only when an id is present, so without an id both fields stay "".
            // For example, id "12" gives the base address followed by 12.
            if (ele.has(ID)) {
                m.id = ele.getString(ID);
                m.icon = buildIconUrl(m.id);
            }
            if (ele.has(NAME)) {
                m.name = ele.getString(NAME);
            }
            return m;
        }

        /**
         * Plain concatenation with no URL encoding, so any characters in the id go into the
         * address unchanged.
         */
        private static String buildIconUrl(String cid) {
            StringBuilder sb = new StringBuilder(BOOK_ICON_URL);
            sb.append(cid);
            return sb.toString();
        }
    }


}
