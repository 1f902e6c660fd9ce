/*
 * Parses the JSON of an unpacked book into two lists: title entries that form the index, and text
 * entries. The outer parse reads each array in turn and hands every element to the matching nested
 * parse. The nested parsers copy only the keys that are present and otherwise keep their
 * empty-string defaults. The parsing code does nothing to join the two lists, so any matching of a
 * text entry's entryTitleId to a title's id has to happen outside these methods.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookZipTxtEntity extends BaseEntity {

    private static final long serialVersionUID = -8739523329733588538L;

    private static final String ENTRY_TITLE_LIST = "entryTitleList";
    private static final String ENTRY_LIST = "entryList";

    /**
     * These stay null when the JSON lacks the key, so callers must tell a missing array (null)
     * apart from an empty one (an empty list).
     */
    public List<EntryTitleEntity> entryTitleList = null;
    public List<EntryEntity> entryList = null;

    public static BookZipTxtEntity parse(JSONObject ele) throws JSONException {
        BookZipTxtEntity m = new BookZipTxtEntity();

        // getJSONArray and getJSONObject(i) throw JSONException when the value has the wrong type,
        // and this aborts the whole parse instead of skipping the bad element.
        if (ele.has(ENTRY_TITLE_LIST)) {
            JSONArray listArr = ele.getJSONArray(ENTRY_TITLE_LIST);
            m.entryTitleList = new ArrayList<EntryTitleEntity>();
            for (int i = 0; i < listArr.length(); i++) {
                EntryTitleEntity item = EntryTitleEntity.parse(listArr.getJSONObject(i));
                m.entryTitleList.add(item);
            }
        }
        if (ele.has(ENTRY_LIST)) {
            JSONArray listArr = ele.getJSONArray(ENTRY_LIST);
            m.entryList = new ArrayList<EntryEntity>();
            for (int i = 0; i < listArr.length(); i++) {
                EntryEntity item = EntryEntity.parse(listArr.getJSONObject(i));
                m.entryList.add(item);
            }
        }
        return m;
    }

    /**
     * 书籍解压出来的内容
     * 包含：索引，文本
     */
    public static class EntryEntity extends BaseEntity {

        private static final long serialVersionUID = 3393175299862529528L;
        //------json key与数据对应------
        public static final String ENTRY_TITLE_ID = "entryTitleId";
        public static final String CONTENTS = "contents";

        /**
         * Only entryTitleId and contents are read by parse; bookId and titleContents keep their
         * empty strings unless other code assigns them.
         */
        public String entryTitleId = "";
        public String contents = "";
        public String bookId = "";
        public String titleContents = "";

        /**
         * Each key that is absent leaves its field as "", so an element such as {} still yields an
         * entry and is not skipped.
         */
        public static EntryEntity parse(JSONObject ele) throws JSONException {
            EntryEntity m = new EntryEntity();
            if (ele.has(ENTRY_TITLE_ID)) {
                m.entryTitleId = ele.getString(ENTRY_TITLE_ID);
            }
            if (ele.has(CONTENTS)) {
                m.contents = ele.getString(CONTENTS);
            }
            return m;
        }
    }

    public static class EntryTitleEntity extends BaseEntity {

        private static final long serialVersionUID = 7590037277344752801L;

        //------json key与数据对应------
        public static final String ID = "id";
        public static final String BOOK_ID = "bookId";
        public static final String PARENT_ID = "parentId";
        public static final String LEVEL = "level";
        public static final String TITLE_CONTENTS = "titleContents";

        public String id = "";
        public String bookId = "";
        public String parentId = "";
        /**
         * The level is kept as the raw string and is not converted to a number, so a numeric
         * comparison needs a conversion first.
         */
        public String level = "";
        public String titleContents = "";

        /**
         * Copies up to five string keys, and an id or parentId that is absent reads as "", not
         * null.
         */
        public static EntryTitleEntity parse(JSONObject ele) throws JSONException {
            EntryTitleEntity m = new EntryTitleEntity();
            if (ele.has(ID)) {
                m.id = ele.getString(ID);
            }
            if (ele.has(BOOK_ID)) {
                m.bookId = ele.getString(BOOK_ID);
            }
            if (ele.has(PARENT_ID)) {
                m.parentId = ele.getString(PARENT_ID);
            }
            if (ele.has(LEVEL)) {
                m.level = ele.getString(LEVEL);
            }
            if (ele.has(TITLE_CONTENTS)) {
                m.titleContents = ele.getString(TITLE_CONTENTS);
            }
            return m;
        }
    }
}
