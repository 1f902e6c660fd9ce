/*
 * Gathers the app's shared constants: storage paths, database file and table names, preference
 * file/key pairs, broadcast actions, server path segments and query fragments, result codes and
 * Intent extra keys. The only logic is getBooksRootPath, which picks a storage root from a stored
 * index and the reported SD card paths, and falls back to primary external storage. The mutable
 * static fields finish_mian_start_login, loginout_phone, level1Entity and level2Entity are shared
 * by every caller in the process, and they start as false or null after each process start. Many
 * of these strings are stored on the device or matched by other components, so changing a literal
 * breaks lookups of data already saved or of actions already registered.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.garbelor.greenservice.model.EntryCatalogEntity;

/**
 * Constants定义
 */
public class HctConstants {
    /**
     * 本地数据缓存路径
     */
    public static final String DEFAULT_CACHE_STORE_PATH = "/hct/gree/repair_service/cache/";

    /**
     * 本地图片路径
     */
    public static final String DEFAULT_IMG_STORE_PATH = DEFAULT_CACHE_STORE_PATH + "img/";

    /**
     * Resolved once, when the class is first loaded, and never refreshed later in the process,
     * unlike getBooksRootPath, which queries the storage location on every call.
     */
    public static final String DEFAULT_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Relative like DEFAULT_CACHE_STORE_PATH and ending with a slash, so a file name can be
     * appended directly.
     */
    public static final String DEFAULT_VIDEO_STORE_PATH = DEFAULT_CACHE_STORE_PATH + "video/";

    /**
     * Same folder as DEFAULT_CACHE_STORE_PATH but without the trailing slash, so callers that join
     * a file name must add the separator themselves.
     */
    public static final String DEFAULT_VIDEO_STORE_EXTERNEL_PATH = "/hct/gree/repair_service/cache";

    /**
     * Leading slash and no trailing slash, so appending it to a root such as getBooksRootPath()
     * gives root + "/Books".
     */
    public static final String BOOKS_CACHE_STORE_PATH = "/Books";

    /**
     * Only the starting value of rootPath in getBooksRootPath; every branch there assigns rootPath
     * again before returning.
     */
    private static String BOOKS_ROOT_PATH = Environment.getExternalStorageDirectory().getPath();

    /**
     * Chooses the storage root for downloaded books. The stored index selects one of the SD card
     * paths, but only when more than one path is reported; a null or single-entry list uses
     * primary external storage. Example: with two paths and index 1 it returns paths[1]; index 2
     * or -1 throws ArrayIndexOutOfBoundsException, and the catch turns that into the primary
     * external storage path. Any exception from reading the index or listing the paths ends the
     * same way, so the method does not throw.
     */
    public static String getBooksRootPath(Context mContext) {
        String rootPath = BOOKS_ROOT_PATH;
        try {
            int storePath = DownloadCodeStore.getDownloadCode(mContext);
            // Logs the raw index at warning level under the tag "storePath===" on every call.
            Log.w("storePath===", "" + storePath);
            String[] paths = Utils.getSDCardPathEx(mContext);
            // A single reported path is ignored even when the index is 0, so a device with one
            // volume always gets the Environment path.
            if (paths != null && paths.length > 1) {
                rootPath = paths[storePath];
            } else {
                rootPath = Environment.getExternalStorageDirectory().getPath();
            }
        } catch (Exception e) {
            rootPath = Environment.getExternalStorageDirectory().getPath();
            // The trace is printed and the fallback path is still returned, so callers cannot tell
            // a fallback from a normal result.
            e.printStackTrace();
        }
        return rootPath;
    }

    /***********************
     * 数据库名称
     **********************/
    public static final int DB_VERSION = 12;
    /**
     * 主数据
     */
    public static final String DB_NAME = "repair_service.db";
    /**
     * 考试数据库版本
     */
    public static final int DB_EXAM_VERSION = 2;

    /**
     * 条目数据库
     */
    public static final String DB_ENTRY_NAME = "entry.db";

    public static final String DB_SEARCH_KEYWORD_NAME = "search_keyword.db";

    public static final String DB_COLUMN_NAME = "column.db";

    public static final String DB_EXAM_NAME = "examine.db";

    public static final String DB_FEED_BACK_NAME = "feed_back.db";

    /**
     * Version constants pair with database names by prefix: DB_ENTRY_VERSION with DB_ENTRY_NAME,
     * and likewise for the others, while DB_EXAM_VERSION pairs with DB_EXAM_NAME.
     */
    public static final int DB_ENTRY_VERSION = 1;

    public static final int DB_SEARCH_KEYWORD_VERSION = 1;

    public static final int DB_COLUMN_VERSION = 1;

    public static final int DB_FEED_BACK_VERSION = 1;

    /*************************************
     * SharePreferFlag 设定
     ****************************************/
    /**
     * 第一次执行完安装的检索用的common
     */
    public static final String IS_FIRST_INSTALL_STORE_FILE_NAME = "is.first.install.store.file.name";

    /**
     * Preference entries come in pairs: the *_FILE_NAME string names the preference file and the
     * matching *_KEY_VALUE names the entry inside it. Both strings are stored on the device, so
     * renaming either one loses access to values already saved.
     */
    public static final String IS_FIRST_INSTALL_STORE_KEY_VALUE = "is.first.install.store.key.value";

    /**
     * 自动登录标志
     */
    public static final String IS_AUTO_LOGIN_IN_STORE_FILE_NAME = "is.auto.login.in.store.file.name";

    public static final String IS_AUTO_LOGIN_IN_STORE_KEY_VALUE = "is.auto.login.in.store.key.value";

    /**
     * 欢迎画面保存图片路径
     */
    public static final String WELCOME_PIC_STORE_FILE_NAME = "welcome.pic.store.file.name";

    /**
     * 欢迎画面保存图片的路径
     */
    public static final String WELCOME_PIC_STORE_KEY_VALUE = "welcome.pic.store.key.value";

    /**
     * 当前登录结果返回值的保存的CODE
     */
    public static final String LOGIN_RESULT_STORE_FILE_NAME = "login.result.store.file.name";

    public static final String LOGIN_RESULT_STORE_KEY_VALUE = "login.result.store.key.value";

    /**
     * 密码密钥储存
     */
    public static final String PASSWORD_STORE_FILE_NAME = "password.store.file.name";

    public static final String PASSWORD_STORE_KEY_VALUE = "password.store.key.value";

    /**
     * 主画面菜单的设定
     */
    public static final String MAIN_MENU_STORE_FILE_NAME = "main.menu.store.file.name";

    public static final String MAIN_MENU_STORE_KEY_VALUE = "main.menu.store.key.value";

    /**
     * 主画面刷新区域是否显示的共通存储器
     */
    public static final String MAIN_REFRESH_DATA_STORE_FILE_NAME = "main_refresh_data.store.file.name";

    public static final String MAIN_REFRESH_DATA_STORE_KEY_VALUE = "main_refresh_data.store.key.value";

    /**
     * 主题页数据是否需要更新的共通存储器
     */
    public static final String BOOK_REFRESH_DATA_STORE_FILE_NAME = "book_refresh_data.store.file.name";

    public static final String BOOK_REFRESH_DATA_STORE_KEY_VALUE = "book_refresh_data.store.key.value";

    /**
     * 主题页的数据版本的共通存储器
     */
    public static final String BOOK_DATA_VERSION_CODE_STORE_FILE_NAME = "book.data.version.code.store.file.name";

    public static final String BOOK_DATA_VERSION_CODE_STORE_KEY_VALUE = "book.data.version.code.store.key.value";

    /**
     * 主题页是否初始化完了的标志
     */
    public static final String DOWNLOAD_BOOK_LST_INIT_FINISH_FILE_NAME = "download.book.lst.init.finish.file.name";

    public static final String DOWNLOAD_BOOK_LST_INIT_FINISH_KEY_VALUE = "download.book.lst.init.finish.key.value";

    /**
     * 主题页下载位置指标
     */
    public static final String DOWNLOAD_STORE_POSITION_FILE_NAME = "download.store.code.store.file.name";

    /**
     * The literal says "code", not "position"; lookups must use this exact string and not a name
     * derived from the constant.
     */
    public static final String DOWNLOAD_STORE_POSITION_KEY_VALUE = "download.store.code.store.key.value";

    /**
     * 主题设定
     */
    public static final String THEME_SETTING_STORE_FILE_NAME = "theme.setting.store.file.name";

    public static final String THEME_SETTING_STORE_KEY_VALUE = "theme.setting.store.key.value";

    /**
     * 主题设定文件
     */
    public static final String THEME_SETTING_FILE_STORE_FILE_NAME = "theme.setting.file.store.file.name";

    public static final String THEME_SETTING_FILE_STORE_KEY_VALUE = "theme.setting.file.store.key.value";

    /**
     * 用户信息设定
     */
    public static final String USER_INFO_STORE_FILE_NAME = "user.info.store.file.name";

    public static final String USER_INFO_STORE_KEY_VALUE = "user.info.store.key.value";

    /**
     * 个人积分保存
     */
    public static final String PERSON_POINTS_STORE_FILE_NAME = "person.points.store.file.name";

    public static final String PERSON_POINTS_STORE_KEY_VALUE = "person.points.store.key.value";

    /**
     * 开机密码画面SharpPareFrance保存的文件名
     */
    public static final String START_PW_SHAREPAREFRANCE_FILE_NAME = "start.pw.page.file.name";

    /**
     * 数据版本号本地存储
     */
    public static final String DATA_VERSION_CODE_STORE_FILE_NAME = "data.version.code.store.file.name";

    public static final String DATA_VERSION_CODE_STORE_KEY_VALUE = "data.version.code.store.key.value";

    /**
     * 下载弹出框 下载的开关
     */
    public static final String WIFI_FRESH_STATE_FILE_NAME = "wifi_fresh_state.code.store.file.name";

    public static final String WIFI_FRESH_STATE_KEY_VALUE = "wifi_fresh_state.code.store.key.value";

    /**
     * 语言设置
     */
    public static final String LANGUAGE_SETTING_FILE_NAME = "language_setting.code.store.file.name";

    public static final String LANGUAGE_SETTING_KEY_VALUE = "language_setting.code.store.key.value";

    /**
     * 视频类型搜索
     */
    public static final String VIDEO_TYPE_SEARCH_FILE_NAME = "video_type_search.code.store.file.name";

    public static final String VIDEO_TYPE_SEARCH_KEY_VALUE = "video_type_search.code.store.key.value";

    /**
     * 批量安装
     */
    public static final String KEY_VALUE_BATCH_INSTALLATION = "batch.installation";


    /**
     * 通知接收类型
     */
    public static final String RECEIVER_BOOKSHELF_ACTIVITY_DOWNLOAD_UPDATE = "cn.zalrorix.intent.action.bookshelf.download.update";
    /**
     * Broadcast action strings: a receiver only gets a broadcast when its filter uses the
     * identical string, so sender and receiver should both refer to these constants.
     */
    public static final String RECEIVER_VIDEOSHELF_ACTIVITY_DOWNLOAD_UPDATE = "cn.zalrorix.intent.action.videoshelf.download.update";
    /**
     * Separate action from RECEIVER_VIDEOSHELF_ACTIVITY_DOWNLOAD_UPDATE; Intent actions match
     * exactly, not by prefix, so a filter for one does not receive the other.
     */
    public static final String RECEIVER_VIDEOSHELF_ACTIVITY_DOWNLOAD_UPDATE_PARTS = "cn.zalrorix.intent.action.videoshelf.download.update.parts";


    /*************************************
     * DataBase名
     ****************************************/
    public static final String DB_TABLE_NAME_MACHINE_LST = "machines";

    public static final String DB_TABLE_NAME_SERIE_LST = "series";

    public static final String DB_TABLE_NAME_CHILD_SERIES_BOOK_LST = "childSeriesBooks";

    public static final String DB_TABLE_NAME_BOOK_TYPE_LST = "book_types";

    public static final String DB_TABLE_NAME_BOOK_LST = "books";

    public static final String DB_TABLE_NAME_TEMP_BOOK_LST = "temp_books";

    public static final String DB_TABLE_NAME_ENTRY_LST = "entryList";

    public static final String DB_TABLE_NAME_ENTRY_TITLE_LST = "entryTitleList";

    public static final String DB_TABLE_NAME_KEYWORD_LST = "keywords";

    public static final String DB_TABLE_NAME_FEED_BACK_LST = "feedbacks";

    public static final String DB_TABLE_NAME_MACHINE_BOOK_LST = "machineBooks";

    public static final String DB_TABLE_NAME_COLUMN_LST = "columns";
    /*************************************
     * EndpointsConstant 设定
     ****************************************/
    /**
     * 服务器路径
     */
    public static final String NET_URL = "http://aftersales.example:7002/service/";
    public static final String NET_URL_DISASTER = "http://203.0.113.56:7002/service/";

    /**
     * Process-wide flag: as a plain static field it is false again after every process start, and
     * this class never saves it. It is public, so writes can bypass setFinish_mian_start_login.
     */
    public static boolean finish_mian_start_login = false;

    public static boolean isFinish_mian_start_login() {
        return finish_mian_start_login;
    }

    public static void setFinish_mian_start_login(boolean finish_mian_start_login) {
        HctConstants.finish_mian_start_login = finish_mian_start_login;
    }

    /**
     * Charset name; every Java platform must support UTF-8, so looking up this name does not fail.
     */
    public static final String NET_ENCODING = "UTF-8";

    /**
     * Path segments have no leading slash because NET_URL already ends in one, so NET_URL + a
     * segment joins with exactly one slash between them.
     */
    public static final String NET_INFO_MOBILE_PATH = "info-mobile!";

    public static final String NET_ACCOUNT_MOBILE_PATH = "account-mobile!";

    public static final String NET_FEEDBACK_MOBILE_PATH = "feedback-mobile!";

    public static final String NET_SYNC_DATA_MOBILE_PATH = "sync-data-mobile!";

    public static final String NET_MESSAGE_MOBILE_PATH = "message-mobile!";

    public static final String NET_REPORT_MOBILE_PATH = "report-mobile!";

    public static final String NET_EXAM_MOBILE_PATH = "exam-mobile!";

    public static final String NET_POINT_MOBILE_PATH = "point-mobile!";

    public static final String NET_TRAIN_MOBILE_PATH = "train-mobile!";

    public static final String NET_STATISTICS_MOBILE_PATH = "statistics-mobile!";

    public static final String NET_VERSION_MOBILE_PATH = "version-mobile!";

    public static final String NET_SOURCE_MOBILE_PATH = "source-mobile!";

    public static final String NET_BOOK_MOBILE_PATH = "book-mobile!";

    public static final String NET_VIEINFO_MOBILE_PATH = "vieinfo-mobile!";

    public static final String NET_LOADING_MOBILE_PATH = "loading-mobile!";

    public static final String NET_OPENCASE_MOBILE_PATH = "opencase-mobile!";

    public static final String NET_VIDEO_MOBILE_PATH = "video-mobile!";

    public static final String NET_CHAPTER_MOBILE_PATH = "chapter-mobile!";

    public static final String NET_PERSON_MOBILE_PATH = "person-mobile!";

    public static final String NET_PHONE_FEEDBACK_MOBILE_PATH = "phone-feedback-mobile!";

    public static final String NET_BOOT_MOBILE_PATH = "boot-mobile!";
    public static final String NET_SPARE_BOOT_MOBILE_PATH = "spare-boot-mobile!";
    public static final String NET_LARGEUNIT_BOOT_MOBILE_PATH = "largeunit-boot-mobile!";

    /**
     * Opens a query string, so it goes first, and the '&'-prefixed NET_GIF_INDEX_* fragments must
     * follow it. Example: "?id=" + "12" + NET_GIF_INDEX_SHORT gives "?id=12&index=4".
     */
    public static final String NET_GIF_ID_HEADER = "?id=";

    public static final String NET_GIF_INDEX_SHORT = "&index=4";

    /**
     * Differs from NET_GIF_INDEX_SHORT only in the index value, so only one of the two belongs in
     * a single query.
     */
    public static final String NET_GIF_INDEX_LONG = "&index=5";

    /**
     * Each of these headers begins with '?', so only one of them can open a query; any further
     * parameter needs an '&'-prefixed fragment.
     */
    public static final String NET_BOOK_ID_HEADER = "?bookid=";

    public static final String NET_BOOK_NAME_HEADER = "?bookName=";

    public static final String NET_BOOK_TYPE_COLUMN_ID_HEADER = "?bookTypeColumnId=";


    /**
     * 取得主题页图片的路径
     */
    public static final String GET_BOOK_TYPE_COLUMN_PIC_ACTION = "getBookTypeColumnPic.do";

    public static final String GET_BOOK_ZIP_STREAM_ACTION = "getBookZipStream.do";

    /**
     * 取得新版本APP的路径
     */
    public static final String GET_NEW_APP_ACTION = "getNewApp.do";

    /**
     * 取得图片、视频
     */
    public static final String OUT_PIC_STREAM_ACTION = "outPicStream.do";

    /*************************************
     * HttpConstant 设定
     ****************************************/

    /**
     * 全体结果状态
     */
    public static final String RESULT_STATE_SUCCESS = "0";             // 全体成功
    /**
     * Result states are strings, not numbers: compare them with equals, because an int -1 or a
     * differently written "-01" never matches "-1".
     */
    public static final String RESULT_STATE_FAILD = "-1";              // 全体失败
    public static final String RESULT_STATE_EXCEPTION = "-2";          // 发生异常

    /**
     * HttpRequest 状态
     */
    public static final int STATUS_SUCCESS = 2;
    /**
     * HctResult.status starts at -1, which equals neither STATUS_SUCCESS nor STATUS_FAILD until a
     * caller assigns it.
     */
    public static final int STATUS_FAILD = 0;

    /**
     * 答题结果
     **/
    public static final String INPUT_ANSWER_RESULT_EMPTY = "";
    public static final String INPUT_ANSWER_RESULT_ALL_WRONG = "all.wrong";
    public static final String INPUT_ANSWER_RESULT_ALL_RIGHT = "all.right";
    public static final String INPUT_ANSWER_RESULT_HALF_RIGHT = "half.right";

    /*************************************
     * OnActivityResult among the Activity Keys
     ****************************************/
    /**
     * 文档下载Service之间通信使用
     */
    public static final String ON_DOWNLOAD_SERIVE_KEY_DOWNLOAD_URL = "download_url";

    /**
     * Keys for values passed to and from the download service; the writer and the reader must use
     * the same constant, or the lookup finds nothing.
     */
    public static final String ON_DOWNLOAD_SERIVE_KEY_PROGRESS = "progress";

    public static final String ON_DOWNLOAD_SERIVE_KEY_IS_FINISH = "finish";

    public static final String ON_DOWNLOAD_SERIVE_KEY_SWITCH_DOWNLOAD_STATE = "switch.download.state";

    /**
     * 搜索到的机型名称
     */
    public static final String ON_ACTIVITY_KEY_SEARCH_MACHINE_NAME = "search.machine.name";

    /**
     * 显示总时间的键
     */
    public static final String ON_ACTIVITY_KEY_USED_TIME = "used.time";

    /**
     * 各Activity共同使用的Bundle KEY
     */
    public static final String ON_ACTIVITY_KEY_MEGE_IMAGE_PATH = "image";

    /**
     * Extra keys are case-sensitive, so "StudyEntity" and "studyEntity" would be two different
     * entries.
     */
    public static final String ON_ACTIVITY_KEY_POSITION = "position";

    public static final String ON_ACTIVITY_KEY_STUDY_ENTITY = "StudyEntity";

    public static final String ON_ACTIVITY_KEY_PAPER_ENTITY = "PagerEntity";

    public static final String ON_ACTIVITY_KEY_EXAM_ENTITY = "ExamEntity";

    public static final String ON_ACTIVITY_KEY_ALL_EXAM_LIST_ENTITY = "AllExamListEntity";

    public static final String ON_ACTIVITY_KEY_SERIES_ENTITY = "SerieEntity";

    public static final String ON_ACTIVITY_KEY_CHILD_SERIE_ENTITY = "ChildSerieEntity";

    public static final String ON_ACTIVITY_KEY_MACHINE_ENTITY = "MachineEntity";

    public static final String ON_ACTIVITY_KEY_REP_TYPE_ENTITY = "RepTypeEntity";

    public static final String ON_ACTIVITY_KEY_REP_TYPE_ENTITY_IDS = "RepTypeEntity.ids";

    public static final String ON_ACTIVITY_KEY_BOOK_LIST_ENTITY = "BookListEntity";

    /**
     * Each book zip state has its own literal, so a stored state maps back to exactly one
     * constant.
     */
    public static final String ON_ACTIVITY_KEY_BOOK_ZIP_STATE_ANALISIS_DONE = "book.zip.state.analisis.done";

    public static final String ON_ACTIVITY_KEY_BOOK_ZIP_STATE_ANALISIS_ING = "book.zip.state.analisis.ing";

    public static final String ON_ACTIVITY_KEY_BOOK_ZIP_STATE_DOWNLOAD_FAIL = "book.zip.state.download.fail";

    public static final String ON_ACTIVITY_KEY_BOOK_ZIP_STATE_DOWNLOAD_DONE = "book.zip.state.download.done";

    public static final String ON_ACTIVITY_KEY_BOOK_ZIP_STATE_DOWNLOAD_ING = "book.zip.state.download.ing";

    public static final String ON_ACTIVITY_KEY_BOOK_ZIP_STATE_DOWNLOAD_NONE = "";

    public static final String ON_ACTIVITY_KEY_BOOK_ZIP_STATE_ALREADY_DELETE = "book.zip.state.already.delete";

    public static final String ON_ACTIVITY_KEY_BOOK_ZIP_STATE_ALREADY_CANCEL = "book.zip.state.already.cancel";

    public static final String ON_ACTIVITY_KEY_BOOK_ZIP_STATE_DOWNLOAD_WAITING = "book.zip.state.download.waiting";

    public static final String ON_ACTIVITY_KEY_DO_DOWNLOAD_CLICK = "";

    public static final String ON_ACTIVITY_KEY_DO_UPDATE_CLICK = "click.update.btn";

    /**
     * The String "true", not a boolean; the value is stored as text and must be read back as a
     * String.
     */
    public static final String ON_ACTIVITY_KEY_BOOK_B_CAN_UPDATE_TRUE = "true";

    public static final String ON_ACTIVITY_KEY_BOOK_B_CAN_UPDATE_FALSE = "";

    /**
     * Keys with the BookEntity. prefix hold single fields, while ON_ACTIVITY_KEY_BOOK_ENTITY holds
     * the whole object; they are separate extras.
     */
    public static final String ON_ACTIVITY_KEY_BOOK_ID = "BookEntity.id";

    public static final String ON_ACTIVITY_KEY_DISPLAY_NAME = "BookEntity.displayName";

    public static final String ON_ACTIVITY_KEY_BOOK_TYPE_NAME = "BookEntity.booktypeName";

    public static final String ON_ACTIVITY_KEY_BOOK_ENTITY = "BookEntity";

    public static final String ON_ACTIVITY_KEY_CURRENT_BOOK_ID = "BookEntity.currentBookId";

    public static final String ON_ACTIVITY_KEY_MESSAGES_ENTITY = "MessagesEntity";

    public static final String ON_ACTIVITY_KEY_PAPER_ID = "PaperId";

    public static final String ON_ACTIVITY_KEY_ENTRY_TITLE_ENTITY = "entryTitleEntity";

    public static final String ON_ACTIVITY_KEY_ENTRY_TITLE_CONTENTS = "titleContents";

    public static final String ON_ACTIVITY_KEY_ENTRY_CATALOG_ENTITY = "EntryCatalogEntity";

    public static final String ON_ACTIVITY_KEY_ENTRY_TITLE_CONTENTS_SEARCH_KEY = "titleContents.searchKey";

    /**
     * "entry_titleId" differs from ON_ACTIVITY_KEY_ENTRY_TITLE_ID's "entryTitleId", so a value put
     * under one key is not found under the other.
     */
    public static final String ON_ACTIVITY_KEY_ENTRY_TITLEID = "entry_titleId";

    public static final String ON_ACTIVITY_KEY_ENTRY_TITLE_ID = "entryTitleId";

    public static final String ON_ACTIVITY_KEY_INFO_TYPE = "info_type";

    public static final String ON_ACTIVITY_KEY_TRAIN_ID = "train_id";

    public static final String ON_ACTIVITY_KEY_TRAIN_STATE = "train_state";

    /**
     * 自定义action之间通信使用
     */
    public static final String ON_ACTIVITY_FROM_TEST_CENTER_ACTIVITY = "on.activity.from.test.center";

    /**
     * Each origin marker has a distinct literal, so an exact comparison tells them apart.
     */
    public static final String ON_ACTIVITY_FROM_COLLECTION_FOLDER_ACTIVITY = "on.activity.from.collection.folder.activity";

    public static final String ON_ACTIVITY_FROM_TRAIN_TEST_ACTIVITY = "on.activity.from.train.test";

    /* 三种测试 */
    public static final String ON_ACTIVITY_FROM_RANDOM_EXAMS_TEST_ACTIVITY = "on.activity.from.random.exams.test";

    public static final String ON_ACTIVITY_FROM_SIMULATION_EXAMS_TEST_ACTIVITY = "on.activity.from.simulation.exams.test";

    public static final String ON_ACTIVITY_FROM_WRO_EXAMS_TEST_ACTIVITY = "on.activity.from.wro.exams.test";

    public static final String ON_ACTIVITY_FROM_WRO_EXAMS_FOLDER_ACTIVITY = "on.activity.from.wro.exams.folder.activity";

    public static final String ON_ACTIVITY_FROM_WRO_EXAMS_DETAIL_ACTIVITY = "on.activity.from.wro.exams.detail.activity";

    public static final String ON_ACTIVITY_FROM_TYPE = "onActivityFrom";

    public static final String ON_ZIP_FILE_PATH_KEY = "zip.file.path";

    public static final String ON_ZIP_SDCARD_PATH_KEY = "zip.sdcard.path";

    /**
     * Activity的Result的状态
     */
    public static final int ON_ACTIVITY_RESULT_SETTING_ACTIVITY = 0X003;// SettingActivity

    /**
     * Request codes 0X003, 0X004 and 0X005 are 3, 4 and 5 in decimal; new codes must avoid these
     * values, or results from different screens get mixed up.
     */
    public static final int ON_ACTIVITY_RESULT_COLLECTION_EXAM_ACTIVITY = 0X004;// 收藏测试



    /**
     * 未完/情景视图/快解小技巧 返回的信息设定
     */
    public static final int ON_ACTIVITY_RESULT_NOT_YET_OR_SITUATION_LIST_ACTIVITY = 0X005;// SituationListActivity

    /**
     * 分页用的一页的数量
     */
    public static final int PAGE_SIZE = 10;


    public static final String DB_TABLE_NAME_EXAMSUB_LST = "ExamSub";

    public static final String DB_TABLE_NAME_EXAM_PAPER_LST = "ExamPaper";


    /**
     * Shared selection holders: they start as null, have no setters so code assigns them directly,
     * and are read through getLevel1Entity and getLevel2Entity, so readers must handle null until
     * something assigns them.
     */
    public static EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity level2Entity = null;
    public static EntryCatalogEntity.EntryLevel1Entity level1Entity = null;

    /**
     * Null until setLoginout_phone or a direct write assigns it, and null again after every
     * process start.
     */
    public static String loginout_phone = null;

    public static String getLoginout_phone() {
        return loginout_phone;
    }

    public static void setLoginout_phone(String loginout_phone) {
        HctConstants.loginout_phone = loginout_phone;
    }

    /**
     * Returns the shared reference itself, so changes made through the returned object are seen by
     * every other reader.
     */
    public static EntryCatalogEntity.EntryLevel1Entity getLevel1Entity() {
        return level1Entity;
    }

    public static EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity getLevel2Entity() {
        return level2Entity;
    }

}
