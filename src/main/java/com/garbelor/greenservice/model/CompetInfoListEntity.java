/*
 * Parses a reply made of a status code, a message, a phone string and a vieinfos array, turning
 * each array element into a CompetInfo. CompetInfo.parse copies its scalar keys, keeps only the
 * picture names that are not blank, and hands each message object to FeedBackMessageEntity.parse.
 * Keys that are missing leave empty-string defaults. The two per-item lists start out empty, so an
 * item with no pictures or messages still has lists to iterate over.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetInfoListEntity extends BaseEntity {

    private static final long serialVersionUID = -7297446194764688277L;

    //------json key与数据对应------
    public static final String STATUS_CODE = "statusCode";
    public static final String MSG = "msg";
    public static final String PHONE = "phone";
    private static final String VIEINFOS = "vieinfos";

    /**
     * This is null when vieinfos is absent, and an empty list when the array is empty.
     */
    public List<CompetInfo> dataList = null;
    public String statusCode = "";
    public String msg = "";
    public String phone = "";

    public static CompetInfoListEntity parse(JSONObject ele) throws JSONException {
        CompetInfoListEntity m = new CompetInfoListEntity();
        // The three scalar fields are read first; each one is optional and defaults to "".
        if (ele.has(STATUS_CODE)) m.statusCode = ele.getString(STATUS_CODE);
        if (ele.has(MSG)) m.msg = ele.getString(MSG);
        if (ele.has(PHONE)) m.phone = ele.getString(PHONE);

        if (ele.has(VIEINFOS)) {
            JSONArray listArr = ele.getJSONArray(VIEINFOS);
            m.dataList = new ArrayList<CompetInfo>();
            for (int i = 0; i < listArr.length(); i++) {
                CompetInfo item = CompetInfo.parse(listArr.getJSONObject(i));
                m.dataList.add(item);
            }
        }
        return m;
    }


    public static class CompetInfo extends BaseEntity {

        private static final long serialVersionUID = 3307012525680511212L;

        //------json key与数据对应------
        public static final String ID = "id";
        public static final String CONTENT = "content";
        public static final String ANSWER_CONTENT = "answerContent";
        public static final String TITLE = "title";
        public static final String ANSWER_NAME = "answerName";
        public static final String SERIES_NAME = "seriesName";
        public static final String SUBMIT_DATE = "submitDate";
        public static final String SCORE = "score";
        public static final String PIC_NAMES = "picNames";
        public static final String MESSAGES = "messages";
        /**
         * parse does not use this separator, because the picture names arrive as a JSON array
         * rather than as one joined string.
         */
        public static final String PIC_FILE_SEPRATOR = ",";


        public String id = "";
        public String content = "";
        public String answerContent = "";
        public String title = "";
        public String answerName = "";
        public String seriesName = "";
        public String submitDate = "";
        public String score = "";
        /**
         * videoPath, brand, topic and attachmentPath are read with literal keys in parse.
         * picPathes and uploadFilePath are never set there and stay "".
         */
        public String videoPath = "";
        public String picPathes = "";
        public String uploadFilePath = "";
        public String topic = "";
        public String brand = "";
        public String attachmentPath = "";
        /**
         * Both lists start empty, so they are usable even when the keys picNames and messages are
         * absent.
         */
        public List<String> picNames = new ArrayList<String>();

        public List<FeedBackMessageEntity> msgs = new ArrayList<FeedBackMessageEntity>();

        public static CompetInfo parse(JSONObject ele) throws JSONException {
            CompetInfo m = new CompetInfo();
            if (ele.has(ID)) {
                m.id = ele.getString(ID);
            }
            if (ele.has(CONTENT)) {
                m.content = ele.getString(CONTENT);
            }
            if (ele.has(ANSWER_CONTENT)) {
                m.answerContent = ele.getString(ANSWER_CONTENT);
            }
            if (ele.has(TITLE)) {
                m.title = ele.getString(TITLE);
            }
            if (ele.has(ANSWER_NAME)) {
                m.answerName = ele.getString(ANSWER_NAME);
            }
            if (ele.has(SERIES_NAME)) {
                m.seriesName = ele.getString(SERIES_NAME);
            }
            if (ele.has(SUBMIT_DATE)) {
                m.submitDate = ele.getString(SUBMIT_DATE);
            }
            if (ele.has(SCORE)) {
                m.score = ele.getString(SCORE);
            }
            // These four keys have no named constants, so renaming one on the server side means
            // editing the literal here.
            if (ele.has("brand")) {
                m.brand = ele.getString("brand");
            }
            if (ele.has("topic")) {
                m.topic = ele.getString("topic");
            }
            if (ele.has("attachmentPath")) {
                m.attachmentPath = ele.getString("attachmentPath");
            }

            if (ele.has("videoPath")) {
                m.videoPath = ele.getString("videoPath");
            }

            // The default list is replaced with a new one. Entries that are blank after trimming
            // are dropped, but the entries that are kept are added untrimmed. For example,
            // ["a.jpg", " ", ""] gives ["a.jpg"], and " b.jpg" keeps its leading space.
            if (ele.has(PIC_NAMES)) {
                JSONArray picnamesArr = ele.getJSONArray(PIC_NAMES);
                m.picNames = new ArrayList<String>();
                for (int i = 0; i < picnamesArr.length(); i++) {
                    String picName = picnamesArr.getString(i);
                    if (!"".equals(picName.trim())) {
                        m.picNames.add(picnamesArr.getString(i));
                    }
                }
            }

            // An empty messages array adds nothing. Otherwise each object is parsed by
            // FeedBackMessageEntity.parse and appended, in array order, to the msgs list created
            // when the object was built.
            if (ele.has(MESSAGES)) {
                JSONArray messagesArr = ele.getJSONArray(MESSAGES);
                if (messagesArr == null || messagesArr.length() <= 0);
                else {
                    for (int i = 0; i < messagesArr.length(); i++) {
                        FeedBackMessageEntity msg;
                        JSONObject msgJo = messagesArr.getJSONObject(i);

                        msg = FeedBackMessageEntity.parse(msgJo);
                        m.msgs.add(msg);
                    }
                }

            }
            return m;
        }


    }


}
