/*
 * Serves canned JSON text bundled as Android raw resources: each public method returns the whole
 * content of one fixed resource, read through getJsonString with the Context the caller passes.
 * The object holds no state, so one instance can be reused or a new one made per call. A read
 * failure is only printed, and the caller gets whatever text was read before it, possibly an empty
 * string, instead of an exception.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;

import com.garbelor.greenservice.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 返回json数据
 *
 */
public class HctBackTestJsonRawUtil {
    /**
     * Nothing to set up, since the Context arrives with each call.
     */
    public HctBackTestJsonRawUtil(){}



    /**
     * Every accessor differs only in the resource id it passes; adding one means adding a raw
     * resource and a method returning getJsonString for that id.
     */
    public String getAllSeries(Context context) {
        return getJsonString(context, R.raw.get_all_series);
    }

    public String getAllMachines(Context context) {
        return getJsonString(context, R.raw.get_all_machines);
    }

    public String getAllBooktypes(Context context) {
        return getJsonString(context, R.raw.get_all_book_types);
    }

    @Deprecated
    public String getBooksBySeriesId(Context context) {
        return getJsonString(context, R.raw.get_books_by_series_id);
    }

    public String getAllBooks(Context context) {
        return getJsonString(context, R.raw.get_all_books);
    }





    public String appLogin(Context context){
        return getJsonString(context, R.raw.app_login);
    }

    public String getBootPwd(Context context){
        return getJsonString(context, R.raw.get_boot_pwd);
    }

    public String defaultResult(Context ctx){
        return getJsonString(ctx, R.raw.default_result);
    }

    @Deprecated
    public String getVersionCode(Context ctx){
        return getJsonString(ctx, R.raw.get_version_code);
    }

    public String getFeedBackJsonByPersonId(Context ctx){
        return getJsonString(ctx, R.raw.get_feedback_json_by_person_id);
    }

    public String getFeedbackPicByName(Context ctx){
        return getJsonString(ctx, R.raw.get_feedback_json_by_person_id);
    }

    public String getRecentMessages(Context ctx){
        return getJsonString(ctx, R.raw.get_recent_messages);
    }

    public String getMessagesFromDate(Context ctx){
        return getJsonString(ctx, R.raw.get_messages_from_date);
    }

    public String getMessageById(Context ctx){
        return getJsonString(ctx, R.raw.get_message_by_id);
    }

    public String checkVersion(Context ctx){
        return getJsonString(ctx, R.raw.check_version);
    }

    public String getLoadingInfo(Context ctx){
        return getJsonString(ctx, R.raw.get_loading_info);
    }

    public String getDataVersionCode(Context ctx){
        return getJsonString(ctx, R.raw.get_data_version_code);
    }



    public String getAllColumns(Context ctx){
        return getJsonString(ctx, R.raw.get_all_columns);
    }

    public String getContentByInfoType(Context ctx){
        return getJsonString(ctx, R.raw.get_content_by_info_type);
    }

    public String getBookClick(Context ctx){
        return getJsonString(ctx, R.raw.get_book_click);
    }
    ////////////////////////////////////////////////////////////////////////

    /**
     * 逐行读取
     * 读取json字符串
     * @param
     * @param rawId
     * @return
     */
    private String getJsonStringByLineReading(Context context,int rawId){
        // Builds the text by joining lines; each += copies the whole string gathered so far.
        String sJson = "";
        try {
            InputStream in = context.getResources().openRawResource(rawId);
            // Decoding is fixed to UTF-8 rather than the device's default charset.
            InputStreamReader isr = new InputStreamReader(in, "utf-8");
            BufferedReader br = new BufferedReader(isr);

            String line;
            while((line = br.readLine()) != null)
            {
                // readLine strips the line terminator, so the returned text has no line breaks.
                sJson +=line;
            }
            in.close();
            isr.close();
            br.close();
        } catch (Exception e) {
            // Any failure, including an unknown id from openRawResource, is only printed, and the
            // text gathered so far is returned.
            e.printStackTrace();
        }

        return sJson;
    }
    /**
     * 水平读取
     * 读取json字符串
     * @param
     * @param rawId
     * @return
     */
    private String getJsonString(Context context,int rawId){
        // Reading in character chunks keeps the text exactly as stored, line breaks included.
        StringBuffer sJson = new StringBuffer();
        try {
            InputStream in = context.getResources().openRawResource(rawId);

            InputStreamReader isr = new InputStreamReader(in, "utf-8");
            BufferedReader br = new BufferedReader(isr);

            char[] buf = new char[1024];
            int len;
            // read returns -1 only at end of stream, and the last chunk may be short, so only the
            // first len chars are appended; e.g. a 2500-char file arrives as 1024, 1024 and 452.
            while((len = br.read(buf)) != -1)
            {
                sJson.append(new String(buf,0,len));
            }
            in.close();
            isr.close();
            br.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty string here means nothing was read, for example because the resource could not
        // be opened.
        return sJson.toString();
    }
}
