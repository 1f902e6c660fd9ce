/*
 * Base for controllers: it holds the server action names shared by subclasses, plus a context and
 * one data adapter. The Context constructor builds a NetAdapter and keeps the context. The
 * DbEntryAdapter constructor keeps only that adapter, leaving context and mServerAdapter null, so
 * a subclass may use only the members that match how it was built. The action constants are plain
 * strings, and paging parameter names sit among them.
 */
package com.garbelor.greenservice.ctr;

import android.content.Context;

import com.garbelor.greenservice.db.DbEntryAdapter;
import com.garbelor.greenservice.net.NetAdapter;

public class BaseController {
    
	// 获取视频一级分类列表
	protected static final String GET_ALL_COLUMNS_ACTION = "getAllColumns.do";
	// 获取所有的图书types列表
	protected static final String GET_ALL_BOOK_TYPES_ACTION = "getAllBooktypes.do";
	// 根据ColumnId获取视频类列表
	protected static final String GET_ALL_VIDEOS_BY_TYPEID_ACTION = "getAllVideosByTypeId.do";
	// 获取一个视频的详细信息
	protected static final String GET_VIDEO_DETAIL_BY_ID_ACTION = "getVideoDetailById.do";
	// 技术信息三级接口
	protected static final String GET_CONTENT_BY_INFO_TYPE_ACTION = "getContentByInfoType.do";
	// 按需求搜索视频
	protected static final String SEARCH_VIDEO_BY_CRITERIA_ACTION = "searchVideoByCriteria.do";
	// 根据id获得考试数据
	protected static final String GET_EXAM_MODULE = "getExamModule.do";
	// 获取试卷信息
	protected static final String GET_EXAM_SERIES = "getExamSeries.do";
	// 提交考试结果
	protected static final String SUBMIT_LARGEUNITINFO_ACTION = "submitLargeunitInfo.do";
	// 根据视频id获取视频下载地址
	protected static final String GET_ALL_VIDEOS_ACTION = "getAllVideos.do";
	
	// 所有的图书大接口
	protected static final String GET_ALL_BOOKS_ACTION = "getAllBooks.do";
	// 资讯--获取最新的10条消息
	protected static final String GET_RECENT_MESSAGES_ACTION = "getRecentMessages.do";
	// 资讯--通过时间获取更多消息
	protected static final String GET_MESSAGES_FROM_DATE_ACTION = "getMessagesFromDate.do";
	// 获取具体消息
	protected static final String GET_MESSAGES_By_ID_ACTION = "getMessageById.do";
	// 检查版本号
	protected static final String CHECK_VERSION_ACTION = "checkVersion.do";
	// 是否登录增加积分
	protected static final String GET_LOGIN_POINT = "getLoginPoint.do";
	// 增加积分
	protected static final String SUBMIT_POINT_ACTION = "submitPoint.do";
	
	// 点击图书
    protected static final String GET_BOOK_CLICK_ACTION = "getBookClick.do";
    /**
     * Action values are plain strings ending in ".do". Most are protected for subclasses; the
     * login, activation-code and loading-info ones are public so code outside this package can
     * refer to them.
     */
    protected static final String ADD_CLICK_COUNT_ACTION = "addClickCount.do";
    // 原下载 
    protected static final String ADD_DOWNLOAD_COUNT_ACTION = "addDownloadCount.do";
    // 视频下载 
    protected static final String ADD_VIDEO_DOWNLOAD_COUNT_ACTION = "addVideoDownloadCount.do";
    // 视频播放次数+1 
    protected static final String ADD_VIDEO_PLAY_COUNT_ACTION = "addVideoPlayCount.do";
    // 获取图书数据更新版本号
    protected static final String GET_BOOK_DATA_VERSION_CODE_ACTION = "getBookDataVersionCode.do";
	// Splash图片
    protected static final String GET_DATA_VERSION_CODE_ACTION = "getDataVersionCode.do";
    // 提交反馈
 	protected static final String SUBMIT_FEEDBACK_ACTION = "submitFeedBack.do";
 	// 顾客反馈图片
 	protected static final String GET_FEEDBACK_PIC_BY_NAME_ACTION = "getFeedbackPicByName.do";
 	// 提交电话反馈进行验证
 	protected static final String SUBMIT_PHONE_FEEDBACK_ACTION = "submitPhoneFeedBack.do";
    //获取下载zip流
    protected static final String GET_BOOK_ZIP_STREAM_ACTION = "getBookZipStream.do";
    /**
     * The deprecated actions stay defined so existing references still compile, and the annotation
     * makes the compiler warn at each use.
     */
    @Deprecated
    protected static final String GET_NEW_APP_ACTION = "getNewApp.do";
    
    @Deprecated
	protected static final String GET_VERSION_CODE_ACTION = "versionCode.do";
    
    @Deprecated // 提交积分
	protected static final String ADD_FEE_ACTION = "addFee.do";
	/**
	 *  提交反馈接口
	 */
	protected static final String ADD_FEEDBACK_MESSAGE_ACTION = "addFeedbackMessage.do";
	
	protected static final String SUBMIT_SCORE_ACTION = "submitScore.do";
	
	protected static final String SUBMIT_PEPORT_ACTION = "submitReport.do";//事业部相关
	
	// 图书及章节建议
	protected static final String SUBMIT_BOOK_SUGGEST = "submitBookSuggest.do";
	protected static final String SUBMIT_CHAPTER_SUGGEST_ACTION = "submitChapterSuggest.do";
	
	/**
	 * 投诉相关
	 */
	//根据人员id查找该人员的投诉记录
	protected static final String GET_OPENCASE_JSON_BY_PERSONID_ACTION = "getOpencaseJsonByPersonId.do";
	//根据人员id查找该人员的信息
	protected static final String GET_VIEINFOJSONBY_PERSONID_ACTION = "getVieinfoJsonByPersonId.do";
	//根据人员id查找该人员的反馈记录
	protected static final String GET_FEEDBACK_JSON_BY_PERSION_ID_ACTION = "getFeedBackJsonByPersonId.do";
	//提交顾客信息
	protected static final String SUBMIT_VIEINFO_ACTION = "submitVieinfo.do";
	
	//登陆
	public static final String APP_LOGIN_ACTION = "appLogins.do";
	
	//新版登陆
	public static final String APP_LOGIN_ACTION_NEW = "appLoginsForNew.do";
	
	//获取电器属性是否修改
	protected static final String GET_MACHINE_ATTR_ACTION = "getMachineAttr.do";

	public static final String GET_ACTIVATE_CODE_ACTION = "getActivateCode.do";
	public static final String COMPARE_ACTIVATE_CODE_ACTION = "compareActivateCode.do";
	
	public static final String GET_ACCOUNT_ACTIVATE_CODE_ACTION = "getAccountActivateCode.do";

	//提交确认收货
	protected static final String SUBMIT_CONFIRM_ACTION = "submitSign.do";
	
	//获取所有电器以及所在线别信息
	protected static final String GET_ALL_MACHINES_ACTION = "getAllMachines.do";
	
	//判断是否是加密启动
	protected static final String GET_BOOT_PWD_ACTION = "getBootPwd.do";

	//获取备份密码
	protected static final String GET_SPARE_BOOT_PWD_ACTION = "getSpareBootPwd.do";
	
	protected static final String GET_ALL_SERIES_ACTION = "getAllSeries.do";
	
	protected static final String GET_ALL_STUDY_TYPE = "getAllStudyType.do";
	
	protected static final String ASSIGN_LOGIN = "assignLogin.do";
	
	/**
	 * The name and the value differ: the action sent is searchUnitInfoByPerson.
	 */
	protected static final String GET_LARGEUNIT_REVIEW_STATUS_ACTION = "searchUnitInfoByPerson.do";
	
	public static final String GET_LOADING_INFO_ACTION = "getLoadingInfo.do";
	
	/**
	 * 题库
	 */
	protected static final String GET_EXAMPAGE_BY_ID = "getExamPageById.do";
	protected static final String SUBMIT_PAGE = "submitPage.do";
	
	/**模糊查询**/
	protected static final String GET_RELEVANCE_HINT = "getRelevanceHint.do";
	protected static final String GET_PERSON_RECORD = "getPersonRecord.do";
	protected static final String GET_PERSON_RECORD_NUM = "getPersonRecordNum.do";
	protected static final String GET_EXAMPAGES_LIST = "getExamPagesList.do";
	protected static final String GET_EXAM_PAGE_SUB = "getExamPageSub.do";
	
	protected static final String GET_SETUPINFO_LIST = "getSetupInfoList.do";
	protected static final String GET_STUDY_DATA_LIST = "getStudyDataList.do";
	/**
	 * Despite its name, the value is the study-data-by-id action; the message-by-id action is
	 * GET_MESSAGES_By_ID_ACTION.
	 */
	protected static final String GET_MESSAGE_BY_ID = "getStudyDataById.do";
	protected static final String GET_CHILD_TYPE_BY_TYPE_ID = "getChildTypeByTypeId.do";
	
	// 分页相关字段
	protected static final String PAGE_NUM = "pageNum";
	/**
	 * PAGE_NUM and PAGE_SIZE are parameter names for paged requests, not actions.
	 */
	protected static final String PAGE_SIZE = "pageSize";
	@Deprecated
	protected static final String GET_BOOKS_BY_SERIES_ID_ACTION = "getBooksBySeriesId.do";
	
	/**
	 * Null when built from a DbEntryAdapter.
	 */
	protected Context context;
	/**
	 * Created only by the Context constructor.
	 */
	protected NetAdapter mServerAdapter;
	/**
	 * Set only by the DbEntryAdapter constructor; null otherwise.
	 */
	protected DbEntryAdapter mDbEntryAdapter;

	/**
	 * Each controller gets its own NetAdapter, so two controllers built from the same context do
	 * not share one.
	 */
	public BaseController(Context context) {
		mServerAdapter = new NetAdapter(context);
		this.context = context;
	}
	
	public BaseController(DbEntryAdapter dbEntryAdapter) {
		mDbEntryAdapter = dbEntryAdapter;
	}
	
}
