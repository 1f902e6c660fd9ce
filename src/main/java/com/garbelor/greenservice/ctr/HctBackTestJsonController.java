/*
 * Hands out JSON strings produced by HctBackTestJsonRawUtil, one method per request type, all
 * gated by one static flag. Each method builds a util, passes it the stored context, and returns
 * its text only when B_DEBUG is true; otherwise it returns an empty string. B_DEBUG starts false
 * and is only read in this class, so every method returns "" while the flag keeps that value. The
 * methods take no request parameters, so a given method returns the same util text regardless of
 * what the request would contain.
 */
package com.garbelor.greenservice.ctr;

import android.content.Context;

import com.garbelor.greenservice.utils.HctBackTestJsonRawUtil;

public class HctBackTestJsonController {
	/**
	 * Static, so one value governs every instance of this controller.
	 */
	private static boolean B_DEBUG=false;
    private Context mContext = null;

	public HctBackTestJsonController(Context context){
		// The context is kept only to be passed to the util calls and is unused while B_DEBUG is
		// false.
		mContext = context;
	}
	
	/**
	 * Exposes the flag so callers can check whether the methods below return util output or empty
	 * strings.
	 */
	public static boolean isB_DEBUG() {
		return B_DEBUG;
	}
	
    public String getAllSeries(){
    	String json = "";
    	// A new util is created on every call, even when the flag is off and the util goes unused.
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		// Only this branch touches the context.
    		json = rawUtil.getAllSeries(mContext);
    	}
    	return json;
    }
    
    public String getAllMachines(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getAllMachines(mContext);
    	}
    	return json;
    }

    public String getAllBooktypes(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getAllBooktypes(mContext);
    	}
    	return json;
    }
    
    /**
     **废弃
     */
    @Deprecated
    public String getBooksBySeriesId(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		// Although deprecated, this still returns util output when the flag is on.
    		json = rawUtil.getBooksBySeriesId(mContext);
    	}
    	return json;
    }
    
    public String getAllBooks(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getAllBooks(mContext);
    	}
    	return json;    	
    }
    
    public String appLogin(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.appLogin(mContext);
    	}
    	return json;
    }

    public String getBootPwd(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getBootPwd(mContext);
    	}
    	return json;
    }

    /**
     **废弃
     */
    @Deprecated
    public String addFee(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		// Uses defaultResult, the same response that submitFeedBack, submitPhoneFeedBack,
    		// submitReport, addClickCount and addDownloadCount return.
    		json = rawUtil.defaultResult(mContext);
    	}
    	return json;
    }

    /**
     **废弃
     */
    @Deprecated
    public String getVersionCode(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getVersionCode(mContext);
    	}
    	return json;
    }
    
    public String submitFeedBack(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		// Feedback submission gets the generic defaultResult instead of a request-specific
    		// response.
    		json = rawUtil.defaultResult(mContext);
    	}
    	return json;    	
    }
    
    /**
     * 提交手机反馈
     */
    public String submitPhoneFeedBack(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		// Phone feedback returns the same defaultResult text as ordinary feedback.
    		json = rawUtil.defaultResult(mContext);
    	}
    	return json;    	
    }
    
    public String getFeedBackJsonByPersonId(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getFeedBackJsonByPersonId(mContext);
    	}
    	return json;    	
    }

    public String getFeedbackPicByName(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getFeedbackPicByName(mContext);
    	}
    	return json;    	    	
    }
    
    public String getRecentMessages(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getRecentMessages(mContext);
    	}
    	return json;
    }
    
    public String getMessagesFromDate(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getMessagesFromDate(mContext);
    	}
    	return json;    	
    }

    public String getMessageById(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getMessageById(mContext);
    	}
    	return json;    	        
    }

    public String submitReport(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		// Report submission also falls back to defaultResult.
    		json = rawUtil.defaultResult(mContext);
    	}
    	return json;    	        
    }
    
    public String checkVersion(){
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json =  rawUtil.checkVersion(mContext);
    	}
    	return json;    	    	
    }
    
    public String getBookClick() {
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json =  rawUtil.getBookClick(mContext);
    	}
    	return json;    	            
    }

    public String getLoadingInfo() {
    	String json = "";
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json =  rawUtil.getLoadingInfo(mContext);
    	}
    	return json;    	            
    }
    
    public String getDataVersionCode(){
    	// Declared without a value; both branches below assign it before the return. The result
    	// matches the methods above that start from "".
    	String json;
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getDataVersionCode(mContext);
    	}
    	else{
    		json = "";
    	}
    	return json;
    }

    public String getBookDataVersionCode(){
    	String json;
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		// Calls the same getDataVersionCode as the method above, so both methods return
    		// identical text.
    		json = rawUtil.getDataVersionCode(mContext);
    	}
    	else{
    		json = "";
    	}
    	return json;    	
    }
    
    public String getAllColumns(){
    	String json;
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		// Column data is fetched only in debug; otherwise the empty string is returned.
    		json = rawUtil.getAllColumns(mContext);
    	}
    	else{
    		json = "";
    	}
    	return json;    	
    	
    }
    
    public String getContentByInfoType() {
    	String json;
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		json = rawUtil.getContentByInfoType(mContext);
    	}
    	else{
    		json = "";
    	}
    	return json;    	        	
    }

    public String addClickCount() {
    	String json;
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		// Click counting gets the generic defaultResult.
    		json = rawUtil.defaultResult(mContext);
    	}
    	else{
    		json = "";
    	}
    	return json;    	        	    	
    }
    
    public String addDownloadCount() {
    	String json;
    	HctBackTestJsonRawUtil rawUtil = new HctBackTestJsonRawUtil();
    	
    	if(B_DEBUG){
    		// Download counting returns the same defaultResult text as addClickCount.
    		json = rawUtil.defaultResult(mContext);
    	}
    	else{
    		json = "";
    	}
    	return json;     	    	
    }
    
}
