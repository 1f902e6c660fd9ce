/*
 * Acts as the single entry point through which screens fetch, submit and cache data for the
 * service app. Most public methods follow one route: build a list of NameValuePair request
 * parameters, get a JSON string, parse it into a model entity and wrap that entity in an
 * HctResult. The JSON comes from mServerAdapter (GET, POST, multipart or the cloud variants) or,
 * in methods that check it, from a canned HctBackTestJsonController response when
 * HctBackTestJsonController.isB_DEBUG() is true. Catalog data (series, machines, books, columns)
 * is read from the local database first and fetched from the server only when the cache is empty
 * or a top refresh is requested; the fetched data is then written back through DbController,
 * DbColumnController or DbEntryController. Parsing and network exceptions are not caught here;
 * they propagate to the caller.
 */
package com.garbelor.greenservice.ctr;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garbelor.greenservice.db.DBMessageManager;
import com.garbelor.greenservice.db.DbEntryAdapter;
import com.garbelor.greenservice.model.AssignLoginEntity;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.model.BigUnitEntity;
import com.garbelor.greenservice.model.BigUnitPasswordStatusEntity;
import com.garbelor.greenservice.model.BookClickListEntity;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.BookTypeListEntity;
import com.garbelor.greenservice.model.BookZipTxtEntity;
import com.garbelor.greenservice.model.BootPasswordEntity;
import com.garbelor.greenservice.model.CheckVersionEntity;
import com.garbelor.greenservice.model.ColumnListEntity;
import com.garbelor.greenservice.model.CompetInfoListEntity;
import com.garbelor.greenservice.model.DataVersionCodeEntity;
import com.garbelor.greenservice.model.EntryCatalogEntity;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.model.FeedBackListEntity;
import com.garbelor.greenservice.model.LoadingInfoEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.MessagesListEntity;
import com.garbelor.greenservice.model.PersonPotinsEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.model.RelevanceEntity;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.model.SerieListEntity;
import com.garbelor.greenservice.model.SetupInfoEntity;
import com.garbelor.greenservice.model.SpareBootPasswordEntity;
import com.garbelor.greenservice.model.StudyEntity;
import com.garbelor.greenservice.model.SubmitBigUnitInfoEntity;
import com.garbelor.greenservice.model.SupportMidEntity;
import com.garbelor.greenservice.model.VersionCodeEntity;
import com.garbelor.greenservice.model.VideoTypeEntity;
import com.garbelor.greenservice.utils.BookZipTxtReaderUtil;
import com.garbelor.greenservice.utils.DownloadBookLstInitFinishUtil;
import com.garbelor.greenservice.utils.HctResult;
import com.garbelor.greenservice.utils.LoginResultStoreUtil;
import com.garbelor.greenservice.utils.PersonPointsStoreUtil;
import com.garbelor.greenservice.utils.VersionUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results use a two-value status convention: 2 means the call produced a usable entity, and 0
 * means the parser returned null, a required key was missing or the server's status code was not
 * "0". For list results, data and totalSize are filled only when the list is non-empty, so an
 * empty list comes back with status 2 and the HctResult defaults in place.
 */
public class HctController extends BaseController {

    public HctController(Context context) {
        super(context);
    }

    /**
     * Assigns the activity to context again after the base constructor runs, so the activity is
     * the context used by every DbController, HctBackTestJsonController and store utility created
     * later.
     */
    public HctController(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the controller from a database adapter alone; insertBookZipTxtEntity2Db falls back to
     * mDbEntryAdapter when context is null, so book-text insertion can still run on an instance
     * made this way.
     */
    public HctController(DbEntryAdapter dbAdapter) {
        super(dbAdapter);
    }

    /**
     * Returns all series with a cache-first policy. When bTopRefresh is false, the database rows
     * are used if any exist, and the server is called only on an empty table; when it is true, the
     * server is always called and its result is written to the database.
     */
    public HctResult getAllSeries(boolean bTopRefresh) throws Exception {
        HctResult result = new HctResult();
        // The controller is passed to the network helper and is used only when the debug switch
        // selects canned JSON.
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        SerieListEntity listEntity = null;
        // The else-if repeats the opposite condition, so exactly one of the two branches assigns
        // listEntity for every value of bTopRefresh.
        if (!bTopRefresh) {
            //首次初始化：先查DB，无数据时再从服务器取，并存入DB
            List<SerieListEntity.SerieEntity> serieEntities = selectSerieListFromDb();
            if (serieEntities.size() > 0) {
                listEntity = new SerieListEntity();
                listEntity.dataList = serieEntities;
            } else {
                listEntity = getAllSeriesFromNetAndInsert2Db(controller, params);
            }
        } else if (bTopRefresh) {
            //顶部刷新：从服务器取数据，并更新到DB
            listEntity = getAllSeriesFromNetAndInsert2Db(controller, params);
        }
        // Status depends only on whether dataList is null. For example, a parsed list of 12 series
        // gives status 2, data with 12 entries and totalSize 12; an empty list gives status 2 with
        // data left unset; a null list gives status 0.
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.data = listEntity.dataList;
                result.totalSize = listEntity.dataList.size();
            }

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Fetches series JSON from the "sync-data-mobile!" module with a GET, parses it and caches it.
     * The caller's params list goes out unchanged, since this helper adds nothing to it.
     */
    private SerieListEntity getAllSeriesFromNetAndInsert2Db(HctBackTestJsonController controller, ArrayList<NameValuePair> params) throws Exception, JSONException {
        String s;
        final String METHOD_NAME = "getAllSeries.do";
        // The same switch appears in most methods below: when isB_DEBUG() is false the real server
        // is called, and otherwise the matching canned response from HctBackTestJsonController is
        // parsed instead.
        if (!HctBackTestJsonController.isB_DEBUG()) {
            s = mServerAdapter.invokeServerGet("sync-data-mobile!", METHOD_NAME, params);
        } else {
            s = controller.getAllSeries();
        }
        JSONObject jsonObject = new JSONObject(s);
        // SerieListEntity.parse takes the context as well as the JSON, unlike most other parsers
        // here.
        SerieListEntity listEntity = SerieListEntity.parse(jsonObject, context);
        // Only a successfully parsed list is written to the database, so a response without a
        // usable list leaves the cached series untouched.
        if (listEntity.dataList != null) {
            insertSerieList2Db(listEntity);
        }
        return listEntity;
    }

    /**
     * 从DB读取所有系列
     */
    private List<SerieListEntity.SerieEntity> selectSerieListFromDb() {
        // A new DbController is created on every call, so no database handle is held between
        // calls.
        DbController dbController = new DbController(context);
        List<SerieListEntity.SerieEntity> serieListEntities = dbController.getSerieEntityLst();
        return serieListEntities;
    }

    /**
     * 将系列列表存入DB
     *
     * @param listEntity
     */
    private void insertSerieList2Db(SerieListEntity listEntity) {
        // Writes the whole parsed series list through DbController.insert; how existing rows are
        // replaced is decided inside DbController.
        DbController dbController = new DbController(context);
        dbController.insert(listEntity);
    }


    /**
     * 获取所有机型，先查DB，无数据或顶部刷新时从服务器获取
     *
     * @param bTopRefresh
     */
    public HctResult getAllMachines(boolean bTopRefresh) throws Exception {
        // Same cache-first policy as getAllSeries, applied to machine models: the database is read
        // when bTopRefresh is false, and the server is used when the table is empty or a refresh
        // is requested.
        HctResult result = new HctResult();
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        MachineListEntity listEntity = null;
        if (!bTopRefresh) {
            //首次初始化：先查DB，无数据时再从服务器取，并存入DB
            List<MachineListEntity.MachineEntity> machineEntities = selectMachineListFromDb();
            if (machineEntities.size() > 0) {
                listEntity = new MachineListEntity();
                listEntity.dataList = machineEntities;
            } else {
                listEntity = getAllMachineFromNetAndInsert2Db(controller, params);
            }
        } else if (bTopRefresh) {
            //顶部刷新：从服务器取数据，并更新到DB
            listEntity = getAllMachineFromNetAndInsert2Db(controller, params);
        }
        // As with series, an empty machine list still counts as status 2, while a null list yields
        // status 0.
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.data = listEntity.dataList;
                result.totalSize = listEntity.dataList.size();
            }

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Fetches machine models with a GET to "getAllMachines.do" and caches them when the parsed
     * list is non-null; unlike the series parser, MachineListEntity.parse does not take the
     * context.
     */
    private MachineListEntity getAllMachineFromNetAndInsert2Db(HctBackTestJsonController controller, ArrayList<NameValuePair> params) throws Exception, JSONException {
        String s;
        final String METHOD_NAME = "getAllMachines.do";
        if (!HctBackTestJsonController.isB_DEBUG()) {
            s = mServerAdapter.invokeServerGet("sync-data-mobile!", METHOD_NAME, params);
        } else {
            s = controller.getAllMachines();
        }
        JSONObject jsonObject = new JSONObject(s);
        MachineListEntity listEntity = MachineListEntity.parse(jsonObject);
        if (listEntity.dataList != null) {
            insertMachineList2Db(listEntity);
        }
        return listEntity;
    }

    /**
     * 从DB读取所有机型
     */
    private List<MachineListEntity.MachineEntity> selectMachineListFromDb() {
        DbController dbController = new DbController(context);
        // Passes an empty name to getMachineEntityLst; the filtering that argument controls is
        // done inside DbController.
        return dbController.getMachineEntityLst("");
    }

    /**
     * 将机型列表存入DB
     *
     * @param listEntity
     */
    private void insertMachineList2Db(MachineListEntity listEntity) {
        // Persists the fetched machine list through the same DbController.insert overload family
        // used for series and books.
        DbController dbController = new DbController(context);
        dbController.insert(listEntity);
    }

    /**
     * 获取所有书籍类型的jsonContext标准接口;
     *
     * @param bTopRefresh
     */
    @Deprecated
    public HctResult getAllBooktypes(boolean bTopRefresh) throws Exception {
        // Server-only variant with no caching: each call asks "getAllBooktypes.do" for book types
        // and returns them directly without touching the database.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getAllBooktypes.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("sync-data-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getAllBooktypes();
        }

        JSONObject jsonObject = new JSONObject(jsonString);
        BookTypeListEntity listEntity = BookTypeListEntity.parse(jsonObject);
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.data = listEntity.dataList;
                result.totalSize = listEntity.dataList.size();
            }

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 根据系列Id获取该系列的所有书籍列表的jsonContext标准接口;
     *
     * @param seriesId
     */
    @Deprecated
    public HctResult getBooksBySeriesId(String seriesId) throws Exception {
        // Sends seriesId as the only parameter and returns the parsed book list without caching
        // it; in debug mode the canned response ignores seriesId.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getBooksBySeriesId.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("seriesId", seriesId));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("sync-data-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getBooksBySeriesId();
        }

        JSONObject jsonObject = new JSONObject(jsonString);
        BookListEntity listEntity = BookListEntity.parse(jsonObject);
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.data = listEntity.dataList;
                result.totalSize = listEntity.dataList.size();
            }

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Reads from the database only. The ChildSerieEntity is used just as a holder for the list
     * returned by getBooksUseChildSeriesId, so the status reflects whether DbController returned a
     * null list.
     */
    public HctResult getDbBooksUseChildSeriesId(String seriesId, String childSeriesId) throws Exception {
        HctResult result = new HctResult();
        SerieListEntity.ChildSerieEntity cEntity = new SerieListEntity.ChildSerieEntity();
        cEntity.dataList = getBooksUseChildSeriesId(seriesId, childSeriesId);
        if (cEntity.dataList != null) {
            result.status = 2;
            if (cEntity.dataList.size() > 0) {
                result.data = cEntity.dataList;
                result.totalSize = cEntity.dataList.size();
            }

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 从DB读取指定系列的 SerieEntity;
     */
    public SerieListEntity.SerieEntity selectSerieEntityFromDb(String seriesId) {
        // Returns the cached SerieEntity for one id, or whatever DbController returns when the id
        // is absent; getDbSingleSeriesWithDbChildSeries relies on that being null to report status
        // 0.
        DbController dbController = new DbController(context);
        return dbController.getSerieEntity(seriesId);
    }

    /**
     * Convenience overload that builds regular child-series lists rather than technical-data
     * lists.
     */
    public HctResult getDbAllSeriesWithDbChildSeriesAndBooks() throws Exception {
        return getDbAllSeriesWithDbChildSeriesAndBooks(false);
    }

    /**
     * 从DB读取所有系列，并为每个系列生成子系列列表;
     */
    public HctResult getDbAllSeriesWithDbChildSeriesAndBooks(boolean bTechData) throws Exception {
        // Reads every cached series and attaches a child list to each one, using the
        // technical-data builder when bTechData is true and the regular one otherwise. The series
        // entities are changed in place before they are returned, and no server call is made.
        HctResult result = new HctResult();
        SerieListEntity listEntity = new SerieListEntity();
        List<SerieListEntity.SerieEntity> serieEntities = selectSerieListFromDb();
        if (serieEntities.size() > 0) {
            for (SerieListEntity.SerieEntity serieEntity : serieEntities) {
                // The else-if repeats the opposite test, so each series gets exactly one child
                // list.
                if (!bTechData) {
                    serieEntity.childList = getChildSerieListEntityAndBooksUseSerieId(serieEntity.id);
                }else if (bTechData){
                    serieEntity.childList = getChildSerieListEntityAndTechDataBooksUseSerieId(serieEntity.id);
                }
            }
            listEntity.dataList = serieEntities;
        }
        // When the database holds no series, dataList keeps the value set by the SerieListEntity
        // constructor, and that value alone decides the status.
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.data = listEntity.dataList;
                result.totalSize = listEntity.dataList.size();
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Thin wrapper that lets the public method above query books by series and child series
     * without creating its own DbController.
     */
    private List<BookListEntity.BookEntity> getBooksUseChildSeriesId(String seriesId, String childSeriesId) {
        DbController dbController = new DbController(context);
        return dbController.getBooksUseChildSeriesId(seriesId, childSeriesId);
    }

    /**
     * Public because getSortChildSerieEntity and getDbSingleSeriesWithDbChildSeries both use it;
     * type is passed through to DbController, which uses it to choose which child series to
     * return.
     */
    public List<SerieListEntity.ChildSerieEntity> getChildSerieListEntityUseSerieId(String seriesId, int type) {
        DbController dbController = new DbController(context);
        return dbController.getChildSerieListEntityUseSerieId(seriesId, type);
    }

    /**
     * 根据系列Id，结合DB数据生成 技术资料 List
     * @param seriesId
     */
    private List<SerieListEntity.ChildSerieEntity> getChildSerieListEntityAndTechDataBooksUseSerieId(String seriesId) {
        // Builds the technical-data child lists for one series from database rows; used only when
        // getDbAllSeriesWithDbChildSeriesAndBooks is called with bTechData true.
        DbController dbController = new DbController(context);
        return dbController.getChildSerieListEntityAndTechDataBooksUseSerieId(seriesId);
    }

    /**
     * 根据系列Id，结合DB数据生成 ChildSerieEntity List
     *
     * @param seriesId
     */
    private List<SerieListEntity.ChildSerieEntity> getChildSerieListEntityAndBooksUseSerieId(String seriesId) {
        // Builds the regular child-series lists, with their books, for one series; several public
        // methods use it to attach or flatten children.
        DbController dbController = new DbController(context);
        return dbController.getChildSerieListEntityAndBooksUseSerieId(seriesId);
    }

    /**
     * Wraps DbController.getBookListEntityUseSerieId with an explicit series id and type.
     */
    private BookListEntity getBookListEntityUseSerieId(String seriesId, int type) {
        DbController dbController = new DbController(context);
        return dbController.getBookListEntityUseSerieId(seriesId, type);
    }

    /**
     * 获取所有书籍，并按系列归类;
     *
     * @param bTopRefresh
     */
    public HctResult getAllBooksWithDbAllSeries(boolean bTopRefresh, int type) throws Exception {
        // Loads all books (cache-first, or from the server on refresh) and then groups them under
        // the cached series by matching each book's seriesId to a series id. For example, with
        // series A and B and books a1, a2 in A and b1 in B, A.dataList becomes [a1, a2] and
        // B.dataList becomes [b1]; a series with no matching book keeps its existing dataList.
        HctResult result = new HctResult();
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        BookListEntity listEntity = null;
        if (!bTopRefresh) {
            // A null dataList from the database is treated like an empty one, so both cases fall
            // through to the server.
            List<BookListEntity.BookEntity> bookEntities = selectBookListFromDb(type).dataList;
            if (bookEntities != null && bookEntities.size() > 0) {
                listEntity = new BookListEntity();
                listEntity.dataList = bookEntities;
            } else {
                listEntity = getAllBooksFromNetAndInsert2Db(controller, params);
            }
        } else if (bTopRefresh) {
            listEntity = getAllBooksFromNetAndInsert2Db(controller, params);
        }
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                SerieListEntity serieListEntity = null;
                List<SerieListEntity.SerieEntity> serieEntities = selectSerieListFromDb();
                // Grouping needs the series from the database; when none are cached,
                // serieListEntity stays null and the result has status 2 but no data.
                if (serieEntities.size() > 0) {
                    serieListEntity = new SerieListEntity();
                    for (SerieListEntity.SerieEntity serieEntity : serieEntities) {
                        // Nested loop over every series and every book, so the cost grows with
                        // series count times book count; each book is appended to every series
                        // whose id equals its seriesId.
                        for (BookListEntity.BookEntity bookEntity : listEntity.dataList) {
                            if (bookEntity.seriesId.equals(serieEntity.id)) {
                                if (serieEntity.dataList == null) {
                                    serieEntity.dataList = new ArrayList<BookListEntity.BookEntity>();
                                }
                                serieEntity.dataList.add(bookEntity);
                            }
                        }
                    }
                    serieListEntity.dataList = serieEntities;
                }
                if (serieListEntity != null) {
                    result.data = serieListEntity.dataList;
                    result.totalSize = serieListEntity.dataList.size();
                }
            }

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取所有书籍，并为每个系列生成子系列列表;
     *
     * @param bTopRefresh
     */
    public HctResult getAllBooksWithDbAllSeriesAndAllChildSeries(boolean bTopRefresh, int type) throws Exception {
        // Uses the book list only to decide whether there is anything to show; the child-series
        // lists attached to each cached series come from the database through
        // getChildSerieListEntityAndBooksUseSerieId, not from the fetched books.
        HctResult result = new HctResult();
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        BookListEntity listEntity = null;
        if (!bTopRefresh) {
            // The type value selects which cached books count, and it is passed straight to the
            // database query.
            List<BookListEntity.BookEntity> bookEntities = selectBookListFromDb(type).dataList;
            if (bookEntities != null && bookEntities.size() > 0) {
                listEntity = new BookListEntity();
                listEntity.dataList = bookEntities;
            } else {
                listEntity = getAllBooksFromNetAndInsert2Db(controller, params);
            }
        } else if (bTopRefresh) {
            listEntity = getAllBooksFromNetAndInsert2Db(controller, params);
        }
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                SerieListEntity serieListEntity = new SerieListEntity();
                List<SerieListEntity.SerieEntity> serieEntities = selectSerieListFromDb();
                if (serieEntities.size() > 0) {
                    for (SerieListEntity.SerieEntity serieEntity : serieEntities) {
                        serieEntity.childList = getChildSerieListEntityAndBooksUseSerieId(serieEntity.id);
                    }
                    serieListEntity.dataList = serieEntities;
                }
                // When the database has no series, dataList keeps the constructor's value, so data
                // is set only if that value is non-null.
                if (serieListEntity.dataList != null) {
                    result.data = serieListEntity.dataList;
                    result.totalSize = serieListEntity.dataList.size();
                }
            }

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Adds the stored login's personId to the caller's params before the GET, so the server can
     * tailor the book list to the user. LoginResultStoreUtil.get must therefore return a stored
     * login before this runs, and each call appends one more personId to whatever list it is
     * given.
     */
    private BookListEntity getAllBooksFromNetAndInsert2Db(HctBackTestJsonController controller, ArrayList<NameValuePair> params) throws Exception, JSONException {
        Log.d("HctController", "开始从服务器获取All Books，然后insert 到Db");
        String s;
        final String METHOD_NAME = "getAllBooks.do";
        params.add(new BasicNameValuePair("personId", LoginResultStoreUtil.get(context).personId));
        if (!HctBackTestJsonController.isB_DEBUG()) {
            s = mServerAdapter.invokeServerGet("sync-data-mobile!", METHOD_NAME, params);
        } else {
            s = controller.getAllBooks();
        }
        JSONObject jsonObject = new JSONObject(s);
        BookListEntity listEntity = BookListEntity.parse(jsonObject);
        // The check here is on the entity itself, not its dataList, so a parsed entity with a null
        // list is still handed to insertBookList2Db.
        if (listEntity != null) {
            insertBookList2Db(listEntity);
        }
        return listEntity;
    }

    private BookListEntity selectBookListFromDb(int type) {
        DbController dbController = new DbController(context);
        // Passes an empty series id together with type; the books returned depend on how
        // DbController handles those two arguments.
        return dbController.getBookListEntityUseSerieId("", type);
    }

    private void insertBookList2Db(BookListEntity listEntity) {
        DbController dbController = new DbController(context);
        // Caches the fetched book list through DbController.insert.
        dbController.insert(listEntity);
    }

    /**
     * 获取所有书籍的jsonContext标准接口;
     */
    public HctResult getAllBooks() throws Exception {
        // Server-only book list with the stored login's personId attached; nothing is written to
        // the database, unlike getAllBooksFromNetAndInsert2Db.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getAllBooks.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("personId", LoginResultStoreUtil.get(context).personId));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("sync-data-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getAllBooks();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        BookListEntity listEntity = BookListEntity.parse(jsonObject);
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.data = listEntity.dataList;
                result.totalSize = listEntity.dataList.size();
            }

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 根据手机号分配登录
     */
    public HctResult assignLogin(String phone) throws Exception {
        // Sends the phone number to "assignLogin.do" in the "person-mobile!" module; debug mode
        // reuses the canned login response. The instanceof test fails only when parse returns
        // null, because the variable is already declared as AssignLoginEntity.
        HctResult result = new HctResult();
        final String METHOD_NAME = "assignLogin.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("person-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.appLogin();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        AssignLoginEntity entity = AssignLoginEntity.parse(jsonObject);
        if (entity instanceof AssignLoginEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取激活码的json接口  有用户名的方式
     */
    public JSONObject getAccountActivateCode(String phone, String userName, String identityCode) throws Exception {
        // Returns the raw JSON object rather than an HctResult, so the caller must read the
        // server's status fields itself. There is no debug branch, so this always calls the
        // server; this overload includes userName and calls "getAccountActivateCode.do".
        final String METHOD_NAME = "getAccountActivateCode.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("userName", userName));
        params.add(new BasicNameValuePair("identityCode", identityCode));
        String jsonString = mServerAdapter.invokeServerGet("account-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        return jsonObject;
    }

    /**
     * 获取激活码的json接口  无用户名的方式
     */
    public JSONObject getAccountActivateCode(String phone, String identityCode) throws Exception {
        // Overload without userName that calls a different action, "getActivateCode.do", with just
        // phone and identityCode.
        final String METHOD_NAME = "getActivateCode.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("identityCode", identityCode));
        String jsonString = mServerAdapter.invokeServerGet("account-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        return jsonObject;
    }


    /**
     * 激活码验证接口
     */
    public JSONObject compareActivateCode(String phone, String userName, String identityCode, String activeCode) throws Exception {
        // Sends all four identifying values to "compareActivateCode.do" and returns the unparsed
        // JSON object; as with the activation-code calls, interpreting the reply is left to the
        // caller.
        final String METHOD_NAME = "compareActivateCode.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("userName", userName));
        params.add(new BasicNameValuePair("identityCode", identityCode));
        params.add(new BasicNameValuePair("activeCode", activeCode));
        String jsonString = mServerAdapter.invokeServerGet("account-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        return jsonObject;
    }

    /**
     * 登录接口
     */
    public HctResult appLogin(String phone, String onlyCode, String imeiCode, String activeCode, String identitycode,int loginFlag) throws Exception {
        // Logs in with device and version details. appVersion comes from VersionUtil and appType
        // is always "Android". loginFlag chooses the endpoint: 1 or more uses the cloud GET, and 0
        // or negative uses the regular GET, while both paths share the same action name.
        HctResult result = new HctResult();
        final String METHOD_NAME = "appLoginsForNew.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("onlyCode", onlyCode));
        params.add(new BasicNameValuePair("appVersion", VersionUtil.getAppVersionName(context)));
        params.add(new BasicNameValuePair("imeiCode", imeiCode));
        params.add(new BasicNameValuePair("appType", "Android"));
        //激活码和身份码都不为空时，添加相应参数
        if (!activeCode.equals("") && !identitycode.equals("")) {
            params.add(new BasicNameValuePair("activeCode", activeCode));
            params.add(new BasicNameValuePair("identityCode", identitycode));
        }
        String jsonString;
        //loginFlag为1及以上时使用云服务器接口，否则使用原登陆接口
        if(loginFlag>=1) {
            if (!HctBackTestJsonController.isB_DEBUG()) {
                jsonString = mServerAdapter.invokeServerGetForCloud("person-mobile!", METHOD_NAME, params);
            } else {
                jsonString = controller.appLogin();
            }
        }else {
            if (!HctBackTestJsonController.isB_DEBUG()) {
                jsonString = mServerAdapter.invokeServerGet("person-mobile!", METHOD_NAME, params);
            } else {
                jsonString = controller.appLogin();
            }
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        LoginResultEntity entity = LoginResultEntity.parse(jsonObject);
        if (entity instanceof LoginResultEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }
        return result;
    }


    /**
     * 备用开机密码
     */
    public HctResult getSpareBootPwd(PwdEntity entity, boolean isClounServer) throws Exception {
        // Requests a spare boot password from the PwdEntity's fields. isClounServer picks the
        // cloud GET or the regular GET; no debug branch exists, so this always calls a server.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getSpareBootPwd.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", entity.phone));
        params.add(new BasicNameValuePair("barCodeId", entity.stripeCode));
        // mainAddress joins province, city and district with no separator, e.g. three fields "P",
        // "C" and "D" are sent as "PCD"; street travels separately as detailAddress.
        params.add(new BasicNameValuePair("mainAddress", entity.province + entity.city + entity.district));
        params.add(new BasicNameValuePair("detailAddress", entity.street));
        params.add(new BasicNameValuePair("projectName", entity.projectName));
        params.add(new BasicNameValuePair("owner", entity.ownerName));
        params.add(new BasicNameValuePair("ownerPhone", entity.ownerPhone));
        params.add(new BasicNameValuePair("industry", entity.industry));
        params.add(new BasicNameValuePair("remark", entity.remark));
        String jsonString;
        if (isClounServer) {
            jsonString = mServerAdapter.invokeServerGetForCloud("spare-boot-mobile!", METHOD_NAME, params);
        } else {
            jsonString = mServerAdapter.invokeServerGet("spare-boot-mobile!", METHOD_NAME, params);
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        SpareBootPasswordEntity bean = SpareBootPasswordEntity.parse(jsonObject);
        if (bean instanceof SpareBootPasswordEntity) {
            result.status = 2;
            result.data = bean;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 开机密码
     */
    public HctResult getBootPwd(String phone, String barCodeId, String gpsLocation, String baseLocation,
                                String wifiLocation, String locProvince, String locCity, String province, String city, String region, String street, String projectName, String owner,
                                String ownerPhone, String remark, String industry, String ioConnectionLength, String dropHeight, String inDropHeight, String tubeLength, String addCoolantWeight,
                                String diameter, String matchWaterbox, String installationSite, String constructionArea, String crossCode,
                                String latitude, String longitude, String operationSite, boolean isClounServer) throws Exception {

        // Submits an installation record and asks for a boot password. This is a POST, unlike the
        // spare-password GET. Location and installation measurements are optional and are added
        // only when present, while address, owner and coordinate fields are always sent.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getBootPwd.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("barCodeId", barCodeId));
        // The three location strings are skipped when null or blank after trimming, so a value of
        // "  " is not sent.
        if (gpsLocation != null && !"".equals(gpsLocation.trim())) {
            params.add(new BasicNameValuePair("gpsLocation", gpsLocation));
        }
        if (baseLocation != null && !"".equals(baseLocation.trim())) {
            params.add(new BasicNameValuePair("baseLocation", baseLocation));
        }
        if (wifiLocation != null && !"".equals(wifiLocation.trim())) {
            params.add(new BasicNameValuePair("wifiLocation", wifiLocation));
        }
        // TextUtils.isEmpty treats null and "" as empty but does not trim, so a whitespace-only
        // operationSite or crossCode is still sent.
        if (!TextUtils.isEmpty(operationSite)) {
            params.add(new BasicNameValuePair("operationSite", operationSite));
        }
        if (!TextUtils.isEmpty(crossCode)) {
            params.add(new BasicNameValuePair("crossCode", crossCode));
        }
        // Each measurement is sent only when it has at least one non-space character; blank form
        // fields are left out rather than sent as empty strings.
        if (ioConnectionLength != null && ioConnectionLength.trim().length() > 0) {
            params.add(new BasicNameValuePair("ioConnectionLength", ioConnectionLength));
        }
        if (dropHeight != null && dropHeight.trim().length() > 0) {
            params.add(new BasicNameValuePair("dropHeight", dropHeight));
        }
        if (inDropHeight != null && inDropHeight.trim().length() > 0) {
            params.add(new BasicNameValuePair("inDropHeight", inDropHeight));
        }
        if (tubeLength != null && tubeLength.trim().length() > 0) {
            params.add(new BasicNameValuePair("tubeLength", tubeLength));
        }
        if (addCoolantWeight != null && addCoolantWeight.trim().length() > 0) {
            params.add(new BasicNameValuePair("addCoolantWeight", addCoolantWeight));
        }
        if (diameter != null && diameter.trim().length() > 0) {
            params.add(new BasicNameValuePair("diameter", diameter));
        }
        if (matchWaterbox != null && matchWaterbox.trim().length() > 0) {
            params.add(new BasicNameValuePair("matchWaterbox", matchWaterbox));
        }
        if (installationSite != null && installationSite.trim().length() > 0) {
            params.add(new BasicNameValuePair("installationSite", installationSite));
        }
        if (constructionArea != null && constructionArea.trim().length() > 0) {
            params.add(new BasicNameValuePair("constructionArea", constructionArea));
        }
        // Latitude and longitude are always included, even when null, because they bypass the
        // presence checks used above.
        params.add(new BasicNameValuePair("latitude", latitude));
        params.add(new BasicNameValuePair("longitude", longitude));

        // The locally resolved province and city are sent as bakProvince and bakCity, alongside
        // the user-entered province and city.
        params.add(new BasicNameValuePair("bakProvince", locProvince));
        params.add(new BasicNameValuePair("bakCity", locCity));
        params.add(new BasicNameValuePair("province", province));
        params.add(new BasicNameValuePair("city", city));
        params.add(new BasicNameValuePair("region", region));
        params.add(new BasicNameValuePair("street", street));
        params.add(new BasicNameValuePair("projectName", projectName));
        params.add(new BasicNameValuePair("owner", owner));
        params.add(new BasicNameValuePair("ownerPhone", ownerPhone));
        params.add(new BasicNameValuePair("industry", industry));
        // remark is optional, but it must be non-null because equals is called on it directly.
        if (!remark.equals("")) {
            params.add(new BasicNameValuePair("remark", remark));
        }
        String jsonString;
        // isClounServer chooses the cloud POST over the regular POST; debug mode returns the
        // canned boot-password JSON in both cases.
        if (isClounServer) {
            if (!HctBackTestJsonController.isB_DEBUG()) {
                    jsonString = mServerAdapter.invokeServerPostForClound("boot-mobile!", METHOD_NAME, params);
            } else {
                jsonString = controller.getBootPwd();
            }
        } else {
            if (!HctBackTestJsonController.isB_DEBUG()) {
                    jsonString = mServerAdapter.invokeServerPost("boot-mobile!", METHOD_NAME, params);
            } else {
                jsonString = controller.getBootPwd();
            }
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        BootPasswordEntity entity = BootPasswordEntity.parse(jsonObject);
        if (entity instanceof BootPasswordEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 大机组提交客户信息
     */
    public HctResult submitBigUnitInfo(BigUnitEntity mBigUnitEntity, String gpsLocation, String baseLocation,
                                       String wifiLocation, boolean isClounServer) throws Exception {
        // Submits large-unit customer information. The parameter list comes from the entity's
        // getBigUnitDataArrayList, and the optional location values are then appended to that same
        // list. Success sets isBigUnit on the result so callers can tell this response apart from
        // an ordinary boot-password result.
        HctResult result = new HctResult();
        final String METHOD_NAME = "submitLargeunitInfo.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Replaces the freshly created list, so every parameter except the three locations comes
        // from the entity.
        params = mBigUnitEntity.getBigUnitDataArrayList();
        if (gpsLocation != null && !"".equals(gpsLocation.trim())) {
            params.add(new BasicNameValuePair("gpsLocation", gpsLocation));
        }
        if (baseLocation != null && !"".equals(baseLocation.trim())) {
            // Here the base-station location is sent under the key "baseGPS", not "baseLocation"
            // as in getBootPwd.
            params.add(new BasicNameValuePair("baseGPS", baseLocation));
        }
        if (wifiLocation != null && !"".equals(wifiLocation.trim())) {
            params.add(new BasicNameValuePair("wifiLocation", wifiLocation));
        }
        String jsonString;
        if (isClounServer) {
            if (!HctBackTestJsonController.isB_DEBUG()) {
                jsonString = mServerAdapter.invokeServerPostForClound("largeunit-boot-mobile!", METHOD_NAME, params);
            } else {
                // Debug mode parses the canned boot-password JSON with
                // SubmitBigUnitInfoEntity.parse.
                jsonString = controller.getBootPwd();
            }
        } else {
            if (!HctBackTestJsonController.isB_DEBUG()) {
                jsonString = mServerAdapter.invokeServerPost("largeunit-boot-mobile!", METHOD_NAME, params);
            } else {
                jsonString = controller.getBootPwd();
            }
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        SubmitBigUnitInfoEntity mSubmitBigUnitInfoEntity = SubmitBigUnitInfoEntity.parse(jsonObject);
        if (mSubmitBigUnitInfoEntity instanceof SubmitBigUnitInfoEntity) {
            result.status = 2;
            result.isBigUnit = true;
            result.data = mSubmitBigUnitInfoEntity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 大机组密码状态获取
     */
    public HctResult getStatusForBigUnitPwd(String phone, String userId, boolean isClounServer) throws Exception {
        // Queries large-unit password status by phone and personId with a POST. Success requires
        // both a non-null parse and a statusCode of "0"; the list placed in data is produced by a
        // second pass over the same JSON, done by parseJSONForBigUnit.
        HctResult result = new HctResult();
        final String METHOD_NAME = "searchUnitInfoByPerson.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<BigUnitPasswordStatusEntity> dataList = new ArrayList<BigUnitPasswordStatusEntity>();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("personId", userId));
        String jsonString;
        if (isClounServer) {
            if (!HctBackTestJsonController.isB_DEBUG()) {
                jsonString = mServerAdapter.invokeServerPostForClound("largeunit-boot-mobile!", METHOD_NAME, params);
            } else {
                jsonString = controller.getBootPwd();
            }
        } else {
            if (!HctBackTestJsonController.isB_DEBUG()) {
                jsonString = mServerAdapter.invokeServerPost("largeunit-boot-mobile!", METHOD_NAME, params);
            } else {
                jsonString = controller.getBootPwd();
            }
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        BigUnitPasswordStatusEntity mBigUnitPasswordStatusEntity = BigUnitPasswordStatusEntity.parse(jsonObject);
        if (mBigUnitPasswordStatusEntity instanceof BigUnitPasswordStatusEntity) {
            // statusCode is compared with equals on the parsed value, so a response lacking it
            // only works if the parser fills in a non-null default.
            if (mBigUnitPasswordStatusEntity.statusCode.equals("0")) {
                result.status = 2;
                dataList = mBigUnitPasswordStatusEntity.parseJSONForBigUnit(jsonObject);
                result.data = dataList;
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 大机组密码签字
     */
    public HctResult BigUnitComplete(String personId, String phone, String deviceCode, String barcode, String finished, boolean isClounServer) throws Exception {
        // Marks a large-unit record as signed. deviceCode is sent under the key "identityCode",
        // and finished is passed through as given; the reply is read with the same parser used for
        // submitBigUnitInfo.
        HctResult result = new HctResult();

        final String METHOD_NAME = "submitSign.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("personId", personId));
        params.add(new BasicNameValuePair("identityCode", deviceCode));
        params.add(new BasicNameValuePair("barcode", barcode));
        params.add(new BasicNameValuePair("finished", finished));
        String jsonString;
        if (isClounServer) {
            if (!HctBackTestJsonController.isB_DEBUG()) {
                jsonString = mServerAdapter.invokeServerPostForClound("largeunit-boot-mobile!", METHOD_NAME, params);
            } else {
                jsonString = controller.getBootPwd();
            }
        } else {
            if (!HctBackTestJsonController.isB_DEBUG()) {
                jsonString = mServerAdapter.invokeServerPost("largeunit-boot-mobile!", METHOD_NAME, params);
            } else {
                jsonString = controller.getBootPwd();
            }
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        SubmitBigUnitInfoEntity entity = SubmitBigUnitInfoEntity.parse(jsonObject);
        if (entity instanceof SubmitBigUnitInfoEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 根据机组ID获取关联提示信息
     */
    public HctResult getRelevanceHint(String machineId) throws Exception {
        // POSTs machineId to "getRelevanceHint.do" with no debug branch, and wraps the parsed
        // RelevanceEntity.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getRelevanceHint.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("machineId", machineId));
        String jsonString = mServerAdapter.invokeServerPost("boot-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        RelevanceEntity entity = RelevanceEntity.parse(jsonObject);
        if (entity instanceof RelevanceEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Deprecated fee submission: a GET to "person-mobile!" whose mcontext argument is sent under
     * the key "context".
     */
    @Deprecated
    public HctResult addFee(String mcontext, String userName, String userId, String feeType) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "addFee.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("context", mcontext));
        params.add(new BasicNameValuePair("userName", userName));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("feeType", feeType));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("person-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.addFee();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取最新版本号
     */
    @Deprecated
    public HctResult getVersionCode(String code) throws Exception {
        // Deprecated version lookup that always sends sys "an" with the given code; checkVersion
        // below is the other version query in this class.
        HctResult result = new HctResult();
        final String METHOD_NAME = "versionCode.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("sys", "an"));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("person-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getVersionCode();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        VersionCodeEntity entity = VersionCodeEntity.parse(jsonObject);
        if (entity instanceof VersionCodeEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 提交用户问题反馈
     */
    public HctResult submitFeedBack(String personId, String seriesId, String topic, String content, List<String> filepaths, List<String> videoPathes, String attachment, String applianceType, String feedbackType, String barCode) throws Exception {
        // Uploads a feedback record as multipart data. Text fields go in params, while image
        // paths, video paths and the attachment path are passed separately to
        // invokeServerPostPhoto; barCode is sent under the lower-case key "barcode".
        HctResult result = new HctResult();
        final String METHOD_NAME = "submitFeedBack.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("personId", personId));
        params.add(new BasicNameValuePair("seriesId", seriesId));
        params.add(new BasicNameValuePair("topic", topic));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("applianceType", applianceType));
        params.add(new BasicNameValuePair("feedbackType", feedbackType));
        params.add(new BasicNameValuePair("barcode", barCode));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerPostPhoto("feedback-mobile!", METHOD_NAME, params, filepaths, videoPathes, attachment);
        } else {
            jsonString = controller.submitFeedBack();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 提交章节建议
     */
    public HctResult submitAdvice(String personId, String entryTitleId, String content) throws Exception {
        // POSTs a chapter suggestion to the "chapter-mobile!" module; debug mode reuses the canned
        // feedback reply.
        HctResult result = new HctResult();
        final String METHOD_NAME = "submitChapterSuggest.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("personId", personId));
        params.add(new BasicNameValuePair("entryTitleId", entryTitleId));
        params.add(new BasicNameValuePair("content", content));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerPost("chapter-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.submitFeedBack();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 提交书籍建议
     */
    public HctResult submitBookAdvice(String personId, String bookId, String content) throws Exception {
        // Same shape as submitAdvice but keyed by bookId and sent to the "book-mobile!" module.
        HctResult result = new HctResult();
        final String METHOD_NAME = "submitBookSuggest.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("personId", personId));
        params.add(new BasicNameValuePair("bookId", bookId));
        params.add(new BasicNameValuePair("content", content));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerPost("book-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.submitFeedBack();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 反馈留言接口
     */
    public HctResult addFeedbackMessage(String personId, String feedbackId, String content) throws Exception {
        // Adds a follow-up message to an existing feedback thread identified by feedbackId, using
        // a POST.
        HctResult result = new HctResult();
        final String METHOD_NAME = "addFeedbackMessage.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("personId", personId));
        params.add(new BasicNameValuePair("feedbackId", feedbackId));
        params.add(new BasicNameValuePair("content", content));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerPost("feedback-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.submitFeedBack();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 评价反馈
     */
    public HctResult submitScore(String id, String score) throws Exception {
        // Rates a feedback entry; score is sent as the caller's string unchanged, and id names the
        // feedback being rated.
        HctResult result = new HctResult();
        final String METHOD_NAME = "submitScore.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("score", score));
        params.add(new BasicNameValuePair("id", id));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerPost("feedback-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.submitFeedBack();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 提交一键通话的反馈信息
     */
    public HctResult submitPhoneFeedBack(String score, String scoreContent, String personId, String timeLength) throws Exception {
        // Records the result of a one-tap phone call with a GET carrying score, comment, person
        // and call length.
        HctResult result = new HctResult();
        final String METHOD_NAME = "submitPhoneFeedBack.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("score", score));
        params.add(new BasicNameValuePair("scoreContent", scoreContent));
        params.add(new BasicNameValuePair("personId", personId));
        params.add(new BasicNameValuePair("timeLength", timeLength));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("phone-feedback-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.submitPhoneFeedBack();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取个人反馈信息列表
     */
    public HctResult getFeedBackJsonByPersonId(String personId, String curPage) throws Exception {
        // Fetches one page of the person's feedback, 10 rows per page. The first page is also
        // cached through DbFeedBackController, so an offline view can show the newest entries.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getFeedBackJsonByPersonId.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The page size of 10 must match the value tested in hasNextPage, which reads a full page
        // as meaning more may follow.
        params.add(new BasicNameValuePair("pageSize", String.valueOf(10)));
        params.add(new BasicNameValuePair("pageNum", String.valueOf(curPage)));
        params.add(new BasicNameValuePair("personId", personId));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("feedback-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getFeedBackJsonByPersonId();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        FeedBackListEntity listEntity = FeedBackListEntity.parse(jsonObject);
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.phone = listEntity.phone;
                result.data = listEntity.dataList;
                // For example, 10 rows on page 2 set totalSize to Integer.MAX_VALUE so the list
                // keeps offering "load more", while 4 rows set it to 4 and end paging.
                if (hasNextPage(listEntity.dataList.size())) {
                    result.totalSize = Integer.MAX_VALUE;
                } else {
                    result.totalSize = listEntity.dataList.size();
                }
                // curPage is compared as the string "1", so a value such as "01" would skip the
                // cache write; curPage must be non-null.
                if (curPage.equals("1")) {
                    DbFeedBackController dbFeedBackController = new DbFeedBackController(context);
                    dbFeedBackController.insert(listEntity);
                }
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取个人opencase列表
     *
     * @param personId
     * @param curPage
     */
    public HctResult getOpencaseJsonByPersonId(String personId, String curPage) throws Exception {
        // Same paging as getFeedBackJsonByPersonId, against the "opencase-mobile!" module and
        // parsed with the feedback-list parser, but no page is cached in the database.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getOpencaseJsonByPersonId.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pageSize", String.valueOf(10)));
        params.add(new BasicNameValuePair("pageNum", String.valueOf(curPage)));
        params.add(new BasicNameValuePair("personId", personId));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("opencase-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getFeedBackJsonByPersonId();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        FeedBackListEntity listEntity = FeedBackListEntity.parse(jsonObject);
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.phone = listEntity.phone;
                result.data = listEntity.dataList;
                if (hasNextPage(listEntity.dataList.size())) {
                    result.totalSize = Integer.MAX_VALUE;
                } else {
                    result.totalSize = listEntity.dataList.size();
                }
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * POSTs for video categories and parses the "list" array item by item. A reply without "list"
     * gives status 0, with the server's "msg" copied into message when present; there is no debug
     * branch.
     */
    public HctResult getVideoTypeList(String personId) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getAllVideos.do";
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("personId", personId));
        String jsonString = mServerAdapter.invokeServerPost("video-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        // jsonObject cannot be null after the constructor succeeds, so the key check alone decides
        // the branch.
        if (jsonObject != null && jsonObject.has("list")) {
            result.status = 2;
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<VideoTypeEntity> videoTypeEntities = new ArrayList<VideoTypeEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    videoTypeEntities.add(VideoTypeEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.data = videoTypeEntities;
                result.totalSize = videoTypeEntities.size();
            }
        } else {
            result.status = 0;
            if (jsonObject.has("msg")) {
                result.message = jsonObject.getString("msg");
            }
        }
        return result;
    }

    /**
     * Pages through videos of one type, 10 per page. Unlike the feedback lists, totalSize here is
     * the count actually received, so callers cannot use the Integer.MAX_VALUE signal to detect
     * more pages.
     */
    public HctResult getAllVideosByTypeId(String typeId, String personId, int curPage) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getAllVideosByTypeId.do";
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("typeId", typeId));
        params.add(new BasicNameValuePair("personId", personId));
        params.add(new BasicNameValuePair("pageNum", String.valueOf(curPage)));
        params.add(new BasicNameValuePair("pageSize", "10"));
        String jsonString = mServerAdapter.invokeServerPost("video-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject != null && jsonObject.has("list")) {
            result.status = 2;
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<VideoTypeEntity> videoTypeEntities = new ArrayList<VideoTypeEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    videoTypeEntities.add(VideoTypeEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.data = videoTypeEntities;
                result.totalSize = videoTypeEntities.size();
            }
        } else {
            result.status = 0;
            if (jsonObject.has("msg")) {
                result.message = jsonObject.getString("msg");
            }
        }
        return result;
    }

    /**
     * Searches videos by free text sent as "searchCriteria"; paging and error handling match
     * getAllVideosByTypeId.
     */
    public HctResult searchVideoByCriteria(String criteria, String personId, int curPage) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "searchVideoByCriteria.do";
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("searchCriteria", criteria));
        params.add(new BasicNameValuePair("personId", personId));
        params.add(new BasicNameValuePair("pageNum", String.valueOf(curPage)));
        params.add(new BasicNameValuePair("pageSize", "10"));
        String jsonString = mServerAdapter.invokeServerPost("video-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject != null && jsonObject.has("list")) {
            result.status = 2;
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<VideoTypeEntity> videoTypeEntities = new ArrayList<VideoTypeEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    videoTypeEntities.add(VideoTypeEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.data = videoTypeEntities;
                result.totalSize = videoTypeEntities.size();
            }
        } else {
            result.status = 0;
            if (jsonObject.has("msg")) {
                result.message = jsonObject.getString("msg");
            }
        }
        return result;
    }

    /**
     * Always reports status 2; a malformed reply surfaces as an exception from the JSON
     * constructor or from VideoDetailEntity.parse rather than as status 0.
     */
    public HctResult getVideoDetailById(String id) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getVideoDetailById.do";
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        String jsonString = mServerAdapter.invokeServerGet("video-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        result.status = 2;
        result.data = VideoTypeEntity.VideoDetailEntity.parse(jsonObject);
        return result;
    }

    /**
     * 读取最近三条消息
     */
    public HctResult getRecentMessages() throws Exception {
        // Syncs the local message store with the server's recent messages and returns up to three
        // from the database. When the server list is non-empty, local messages whose ids are
        // absent from it are deleted and the server's messages are added. The data returned always
        // comes from queryThreeMsg, not from the server list.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getRecentMessages.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        LoginResultEntity resultEntity = LoginResultStoreUtil.get(context);
        params.add(new BasicNameValuePair("personId", resultEntity.personId));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("message-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getRecentMessages();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        // Passes 1 as the second parse argument, where getMessagesFromDate passes 0.
        MessagesListEntity listEntity = MessagesListEntity.parse(jsonObject, 1);
        if (listEntity.dataList != null) {
            DBMessageManager dbMessageManager = new DBMessageManager(context);
            result.status = 2;
            // An empty server list skips both deletion and insertion, so the cached messages are
            // left as they were and are still returned.
            if (listEntity.dataList.size() > 0) {
                List<MessagesListEntity.MessagesEntity> deleteList = new ArrayList<MessagesListEntity.MessagesEntity>();

                List<MessagesListEntity.MessagesEntity> daolist = dbMessageManager.queryAll();
                // For example, a local store with ids {1, 2, 3} and a server list {2, 3, 4}
                // deletes 1 and then adds 2, 3 and 4; whether adding 2 and 3 again duplicates them
                // depends on DBMessageManager.add.
                if (null != daolist && daolist.isEmpty() == false) {
                    for (MessagesListEntity.MessagesEntity messagesEntity : daolist) {
                        if (hasMsg(listEntity.dataList, messagesEntity)) {
                            // 服务器仍返回该消息，保留
                        } else {
                            deleteList.add(messagesEntity);
                        }
                    }
                    if (deleteList.isEmpty() == false) {
                        dbMessageManager.delete(deleteList);
                    }
                }
                dbMessageManager.add(listEntity.dataList);
            }
            List<MessagesListEntity.MessagesEntity> reData = dbMessageManager.queryThreeMsg();
            result.data = reData;
            result.totalSize = reData.size();
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Returns true when any entity in list has the same id as msg, comparing with equals; a null
     * or empty list, or a null msg, yields false. The loop stops at the first match.
     */
    private static boolean hasMsg(List<MessagesListEntity.MessagesEntity> list, MessagesListEntity.MessagesEntity msg) {
        boolean ishas = false;
        if (null != list && list.isEmpty() == false && null != msg) {
            int i = 0;
            for (MessagesListEntity.MessagesEntity messagesEntity : list) {
                if (messagesEntity.id.equals(msg.id)) {
                    i++;
                    break;
                }
            }
            if (i > 0)
                ishas = true;
            else
                ishas = false;
        }

        return ishas;
    }

    /**
     * 读取从某个时间开始的所有消息
     */
    public HctResult getMessagesFromDate(String dateFrom, String curPage, String type, String seriesId, String keywords) throws Exception {
        // Fetches one page of messages, 10 per page, filtered by type and by optional start date,
        // series and keywords. Every returned message is stored locally, and each one is then
        // passed to setMessageReadStatus.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getMessagesFromDate.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        LoginResultEntity resultEntity = LoginResultStoreUtil.get(context);
        params.add(new BasicNameValuePair("personId", resultEntity.personId));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(10)));
        params.add(new BasicNameValuePair("pageNum", String.valueOf(curPage)));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));

        // dateFrom and seriesId are trimmed directly, so both must be non-null; a blank value
        // leaves that filter out. keywords may be null, since TextUtils.isEmpty accepts it.
        if (!"".equals(dateFrom.trim())) {
            params.add(new BasicNameValuePair("dateFrom", String.valueOf(dateFrom)));
        }
        if (!TextUtils.isEmpty(keywords)) {
            params.add(new BasicNameValuePair("keywords", keywords));
        }
        if (!"".equals(seriesId.trim())) {
            params.add(new BasicNameValuePair("seriesId", String.valueOf(seriesId)));
        }

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("message-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getMessagesFromDate();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        MessagesListEntity listEntity = MessagesListEntity.parse(jsonObject, 0);
        if (listEntity.dataList != null) {
            DBMessageManager dbMessageManager = new DBMessageManager(context);
            // Storage happens before the status check on size, so even a page that later reports
            // no more data has already been written to the database.
            dbMessageManager.add(listEntity.dataList);
            for (int i = 0; i < listEntity.dataList.size(); i++) {
                MessagesListEntity.MessagesEntity entity = listEntity.dataList.get(i);
                dbMessageManager.setMessageReadStatus(entity);
            }
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.data = listEntity.dataList;
                if (hasNextPage(listEntity.dataList.size())) {
                    result.totalSize = Integer.MAX_VALUE;
                } else {
                    result.totalSize = listEntity.dataList.size();
                }

            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Treats exactly 10 rows as a full page, meaning there may be more. Callers send pageSize 10
     * to match, so changing one value without the other breaks paging.
     */
    private boolean hasNextPage(int size) {
        if (size == 10) {
            return true;
        }
        return false;
    }

    /**
     * 根据Id读取某个消息
     */
    public HctResult getMessageById(String id) throws Exception {
        // Fetches a single message by id and returns the parsed MessagesEntity; nothing is written
        // to the message database.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getMessageById.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("message-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getMessageById();
        }

        JSONObject jsonObject = new JSONObject(jsonString);
        MessagesListEntity.MessagesEntity entity = MessagesListEntity.MessagesEntity.parse(jsonObject);
        if (entity instanceof MessagesListEntity.MessagesEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 问题上报
     */
    public HctResult submitReport(String personId, String content) throws Exception {
        // Sends a problem report with a GET to "report-mobile!", with the content as a query
        // parameter.
        HctResult result = new HctResult();
        final String METHOD_NAME = "submitReport.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("personId", personId));
        params.add(new BasicNameValuePair("content", content));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("report-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.submitReport();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }


    /**
     * app版本更新的json标准接口;
     */
    public HctResult checkVersion(String clientVersion) throws Exception {
        // Checks for an app update; type is always "0", and the caller supplies the client
        // version.
        HctResult result = new HctResult();
        final String METHOD_NAME = "checkVersion.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("clientVersion", clientVersion));
        params.add(new BasicNameValuePair("type", "0"));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("version-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.checkVersion();
        }

        JSONObject jsonObject = new JSONObject(jsonString);
        CheckVersionEntity entity = CheckVersionEntity.parse(jsonObject);
        if (entity instanceof CheckVersionEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }



    /**
     * Reads the JSON text for a downloaded book from the given file through BookZipTxtReaderUtil,
     * parses it into a BookZipTxtEntity, stores its entries in the database under bookId and
     * returns the entity. Parsing must succeed before anything is inserted.
     */
    public HctResult getBookZipTxt(String filePath, String bookId) throws Exception {
        HctResult result = new HctResult();
        String sJson = BookZipTxtReaderUtil.readTxt(filePath, bookId);
        JSONObject jsonObject = new JSONObject(sJson);
        BookZipTxtEntity entity = BookZipTxtEntity.parse(jsonObject);
        if (entity instanceof BookZipTxtEntity) {
            // This inner null check always passes once the instanceof test has succeeded.
            if (entity != null) {
                insertBookZipTxtEntity2Db(entity, bookId);
            }
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 将某本书zip文件中txt解析出的内容存入DB;
     *
     * @param bookZipTxtEntity
     * @param bookId
     */
    private void insertBookZipTxtEntity2Db(BookZipTxtEntity bookZipTxtEntity, String bookId) {
        // Prefers the context-based DbEntryController and uses the adapter-based one only when
        // context is null, so insertion works for instances built from a DbEntryAdapter.
        if (context != null) {
            DbEntryController dbController = new DbEntryController(context);
            dbController.insert(bookZipTxtEntity, bookId);
        } else {
            DbEntryController dbController = new DbEntryController(mDbEntryAdapter);
            dbController.insert(bookZipTxtEntity, bookId);
        }
    }

    /**
     * 查询Entry内容目录列表,标准接口;
     */
    public HctResult searchEntryMultiLevelCatalogList(SerieListEntity.ChildSerieEntity childSerieEntity, String sSearchKey)
            throws Exception {
        // Purely local: searches the stored entry titles of the books in the given child series
        // for sSearchKey and returns the catalog tree built by DbEntryController; status 0 means
        // that call returned null.
        HctResult result = new HctResult();
        DbEntryController dbController = new DbEntryController(context);
        EntryCatalogEntity entity = dbController.getEntryMultiLevelCatalogEntity(childSerieEntity, sSearchKey);

        if (entity instanceof EntryCatalogEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 模糊查询Entry内容目录列表,标准接口;
     *
     * @param bookId
     * @param sSearchKey
     */
    public HctResult fuzzySearchEntryCatalogList(String bookId, String sSearchKey) throws Exception {
        // Local fuzzy search over one book's entry catalog; the matching rules live in
        // DbEntryController.fuzzySearchEntryCatalogEntity.
        HctResult result = new HctResult();
        DbEntryController dbController = new DbEntryController(context);
        EntryCatalogEntity entity = dbController.fuzzySearchEntryCatalogEntity(bookId, sSearchKey);

        if (entity instanceof EntryCatalogEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 查询Entry内容目录列表,标准接口;
     *
     * @param titleContents
     */
    public HctResult getEntryCatalogList(String bookId, String titleContents)
            throws Exception {
        // Looks up one book's catalog with titleContents as the query; no server call.
        HctResult result = new HctResult();
        DbEntryController dbController = new DbEntryController(context);
        EntryCatalogEntity entity = dbController.getEntryCatalogEntity(bookId, titleContents);
        if (entity instanceof EntryCatalogEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }
        return result;
    }


    /**
     * 查询Entry正文,标准接口;
     *
     * @param entryTitleId
     */
    public HctResult getEntryContent(String bookId, String entryTitleId) throws Exception {
        // Returns a single stored entry body for a book and entry title id from the local
        // database.
        HctResult result = new HctResult();
        DbEntryController dbController = new DbEntryController(context);
        BookZipTxtEntity.EntryEntity entity = dbController.getEntryEntity(bookId, entryTitleId);

        if (entity instanceof BookZipTxtEntity.EntryEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }

        return result;
    }

    /**
     * Fetches several entries at once. entryIds is a single string passed through as is, so its
     * separator format is whatever DbEntryController.getMultiEntryEntityLst expects.
     */
    public HctResult getMultiEntryContentLst(String bookId, String entryIds) throws Exception {
        HctResult result = new HctResult();
        DbEntryController dbController = new DbEntryController(context);
        BookZipTxtEntity entity = dbController.getMultiEntryEntityLst(bookId, entryIds);

        if (entity instanceof BookZipTxtEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }

        return result;
    }

    /**
     * 根据机组型号查询，支持模糊查询
     * @param machineName
     */
    public HctResult fuzzySearchMachineList(String machineName)
            throws Exception {
        // Searches the locally cached machine models by name; an empty match list still gives
        // status 2, with no data.
        HctResult result = new HctResult();

        MachineListEntity listEntity = new MachineListEntity();
        listEntity.dataList = fuzzySearchMachineListFromDb(machineName);
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.data = listEntity.dataList;
                result.totalSize = listEntity.dataList.size();
            }

        } else {
            result.status = 0;
        }

        return result;
    }

    private List<MachineListEntity.MachineEntity> fuzzySearchMachineListFromDb(String machineName) {
        DbController dbController = new DbController(context);
        // Unwraps dataList directly, so the search entity returned by DbController must not be
        // null.
        return dbController.fuzzySearchMachineListEntity(machineName).dataList;
    }

    /**
     * 获取启动页信息
     */
    public HctResult getLoadingInfo() throws Exception {
        // Fetches splash-screen information with no parameters from the "loading-mobile!" module.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getLoadingInfo.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("loading-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getLoadingInfo();
        }

        JSONObject jsonObject = new JSONObject(jsonString);
        LoadingInfoEntity entity = LoadingInfoEntity.parse(jsonObject);
        if (entity instanceof LoadingInfoEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取数据版本号
     */
    public HctResult getDataVersionCode() throws Exception {
        // Fetches the catalog data version, which callers can compare with a stored value to
        // decide whether to refresh cached catalog data.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getDataVersionCode.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("sync-data-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getDataVersionCode();
        }

        JSONObject jsonObject = new JSONObject(jsonString);
        DataVersionCodeEntity entity = DataVersionCodeEntity.parse(jsonObject);
        if (entity instanceof DataVersionCodeEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取书籍数据版本号
     */
    public HctResult getBookDataVersionCode() throws Exception {
        // Book data has its own version call, but it is parsed with the same DataVersionCodeEntity
        // parser as getDataVersionCode.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getBookDataVersionCode.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("sync-data-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getBookDataVersionCode();
        }

        JSONObject jsonObject = new JSONObject(jsonString);
        DataVersionCodeEntity entity = DataVersionCodeEntity.parse(jsonObject);
        if (entity instanceof DataVersionCodeEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取所有栏目，先查DB，无数据或顶部刷新时从服务器获取
     */
    public HctResult getAllColumns(boolean bTopRefresh) throws Exception {
        // Cache-first loading of columns. The merged check below also sends a non-null but empty
        // cached list to the server, which matters if DbColumnController returns a list with no
        // rows.
        HctResult result = new HctResult();
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        ColumnListEntity listEntity = null;
        if (!bTopRefresh) {
            //首次初始化：先查DB，无数据时再从服务器取，并存入DB
            ArrayList<ColumnListEntity.ColumnEntity> cEntities = selectColumnListFromDb();
            if (cEntities.size() > 0) {
                listEntity = new ColumnListEntity();
                listEntity.dataList = cEntities;
            }
            // listEntity is still null when the database was empty, so the null test comes first
            // to avoid dereferencing it.
            if (listEntity == null || listEntity.dataList == null || listEntity.dataList.size() == 0) {
                listEntity = getAllColumnsFromNetAndInsert2Db(controller, params);
            }
        } else if (bTopRefresh) {

            //顶部刷新：从服务器取数据，并更新到DB
            listEntity = getAllColumnsFromNetAndInsert2Db(controller, params);
        }
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.data = listEntity.dataList;
                result.totalSize = listEntity.dataList.size();
            }

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * GETs "getAllColumns.do", parses with the context-aware ColumnListEntity parser, and caches
     * only when the parsed list is non-null.
     */
    private ColumnListEntity getAllColumnsFromNetAndInsert2Db(HctBackTestJsonController controller, ArrayList<NameValuePair> params) throws Exception, JSONException {
        String s;
        final String METHOD_NAME = "getAllColumns.do";
        if (!HctBackTestJsonController.isB_DEBUG()) {
            s = mServerAdapter.invokeServerGet("sync-data-mobile!", METHOD_NAME, params);
        } else {
            s = controller.getAllColumns();
        }
        JSONObject jsonObject = new JSONObject(s);
        ColumnListEntity listEntity = ColumnListEntity.parse(jsonObject, context);
        if (listEntity.dataList != null) {
            insertColumnList2Db(listEntity);
        }
        return listEntity;
    }

    /**
     * 从DB读取所有栏目;
     */
    private ArrayList<ColumnListEntity.ColumnEntity> selectColumnListFromDb() {
        // Returns an ArrayList, which lets getAllColumnsFromDb set each column's dataList in
        // place.
        DbColumnController dbController = new DbColumnController(context);
        return dbController.getColumnEntityLst();
    }

    /**
     * 将栏目列表存入DB;
     *
     * @param listEntity
     */
    private void insertColumnList2Db(ColumnListEntity listEntity) {
        // Writes the fetched columns through DbColumnController rather than the general
        // DbController used for series and books.
        DbColumnController dbController = new DbColumnController(context);
        dbController.insert(listEntity);
    }


    /**
     * 从DB获取所有栏目及各栏目下对应机型的书籍;
     *
     * @param machineEntity
     * @param keywords
     */
    public HctResult getAllColumnsFromDb(MachineListEntity.MachineEntity machineEntity, String keywords) throws Exception {
        // Builds, from the database only, every column together with the books matching the given
        // machine and keywords. Each column's dataList is overwritten, so a column with no
        // matching books keeps whatever empty or null value DbController returns for it.
        HctResult result = new HctResult();
        ColumnListEntity listEntity = new ColumnListEntity();
        ArrayList<ColumnListEntity.ColumnEntity> cEntites = selectColumnListFromDb();
        if (cEntites.size() > 0) {
            for (ColumnListEntity.ColumnEntity cEntity : cEntites) {
                // A new DbController is created for each column; with N columns the loop opens N
                // controllers.
                DbController dbController = new DbController(context);
                cEntity.dataList = dbController.getBookLstUseColumnIdAndMachineId(machineEntity, cEntity.id, keywords);
            }
            listEntity.dataList = cEntites;
        }
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.data = listEntity.dataList;
                result.totalSize = listEntity.dataList.size();
            }

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 根据infoType查询内容
     *
     * @param infoType
     */
    public HctResult getContentByInfoType(String infoType) throws Exception {
        // Fetches informational content for the given infoType from the "info-mobile!" module and
        // wraps the parsed SupportMidEntity.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getContentByInfoType.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("infoType", infoType));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("info-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getContentByInfoType();
        }

        JSONObject jsonObject = new JSONObject(jsonString);
        SupportMidEntity entity = SupportMidEntity.parse(jsonObject);
        if (entity instanceof SupportMidEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }
    /**
     * 添加点击阅读统计
     */
    public HctResult addClickCount(String bookName) throws Exception {
        // Reports one book read, identified by its name rather than an id, to the statistics
        // module.
        HctResult result = new HctResult();
        final String METHOD_NAME = "addClickCount.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("bookName", bookName));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("statistics-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.addClickCount();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }
    /**
     * 添加视频播放统计
     */
    public HctResult addVideoPalyCount(String id) throws Exception {
        // Reports one video play. The id is sent as "videoPartId", and debug mode reuses the
        // book-click canned response.
        HctResult result = new HctResult();
        final String METHOD_NAME = "addVideoPlayCount.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("videoPartId", id));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("statistics-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.addClickCount();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }
    /**
     * 添加视频下载统计
     */
    public HctResult addVideoDownloadCount(String id) throws Exception {
        // Same as addVideoPalyCount but calls "addVideoDownloadCount.do".
        HctResult result = new HctResult();
        final String METHOD_NAME = "addVideoDownloadCount.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("videoPartId", id));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("statistics-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.addClickCount();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取书籍点击排行的json标准格式
     */
    public HctResult getBookClick(String machineId) throws Exception {
        // Fetches the book-click ranking for one machine model with a GET to the sync module.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getBookClick.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("machineId", machineId));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("sync-data-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getBookClick();
        }

        JSONObject jsonObject = new JSONObject(jsonString);
        BookClickListEntity entity = BookClickListEntity.parse(jsonObject);
        if (entity instanceof BookClickListEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Makes sure the book list is cached, loading from the server when the cache is empty or a
     * refresh is requested, and reports only the status; no data or totalSize is set on the
     * result.
     */
    public HctResult getAllBooksWithAllChildSeries2Db(boolean bTopRefresh, int type) throws Exception {
        HctResult result = new HctResult();
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        BookListEntity listEntity = null;
        if (!bTopRefresh) {
            List<BookListEntity.BookEntity> bookEntities = selectBookListFromDb(type).dataList;
            if (bookEntities != null && bookEntities.size() > 0) {
                listEntity = new BookListEntity();
                listEntity.dataList = bookEntities;
            } else{
                listEntity = getAllBooksFromNetAndInsert2Db(controller, params);
            }
        } else if (bTopRefresh) {
            listEntity = getAllBooksFromNetAndInsert2Db(controller, params);
        }
        if (listEntity.dataList != null) {
            result.status = 2;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取所有书籍，并按系列生成子系列列表;
     *
     * @param bTopRefresh
     * @param type 为0时，即上面广场.结果为全部，为1时，即下面我的资料(已下载，需要排除无效数据)
     */
    public HctResult getAllBooksWithAllChildSeriesAndDbSerieName(boolean bTopRefresh, int type) throws Exception {
        // Flattens every cached series' child series into one list for display. The first child of
        // each series carries the series name and childSeriesCount, which lets a list adapter
        // start a new group there. A series with no child list is represented by a placeholder
        // with count -1. For example, series A with children a1 and a2, followed by series B with
        // none, gives [a1(name A, count 2), a2, placeholder(name B, count -1)].
        HctResult result = new HctResult();
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        BookListEntity listEntity = null;
        if (!bTopRefresh) {
            List<BookListEntity.BookEntity> bookEntities = selectBookListFromDb(type).dataList;
            if (bookEntities != null && bookEntities.size() > 0) {
                listEntity = new BookListEntity();
                listEntity.dataList = bookEntities;
            Log.i("hh","查DB");
            } else{
                //从服务器下载书数据
                listEntity = getAllBooksFromNetAndInsert2Db(controller, params);
                Log.i("hh","查服务器");
            }
        } else if (bTopRefresh) {
            listEntity = getAllBooksFromNetAndInsert2Db(controller, params);
        }
        if (listEntity.dataList != null) {
            // Records that the initial book download has finished whenever a non-null book list
            // was obtained, whether it came from the database or the server.
            DownloadBookLstInitFinishUtil.saveInitFinished(context, true);//存入DB标志，不再从网络下载数据
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                List<SerieListEntity.SerieEntity> serieEntities = selectSerieListFromDb();
                List<SerieListEntity.ChildSerieEntity> childSerieEntities = null;
                if (serieEntities.size() > 0) {
                    childSerieEntities = new ArrayList<SerieListEntity.ChildSerieEntity>();
                    for (SerieListEntity.SerieEntity serieEntity : serieEntities) {
                        List<SerieListEntity.ChildSerieEntity> list = getChildSerieListEntityAndBooksUseSerieId(serieEntity.id);
                        if (null != list) {
                            // The first child acts as the group header; the list must hold at
                            // least one element for get(0) to work.
                            SerieListEntity.ChildSerieEntity cEntity = list.get(0);
                            cEntity.seriesName = serieEntity.name;
                            cEntity.childSeriesCount = list.size();
                            childSerieEntities.addAll(list);
                        } else if (null == list) {
                            SerieListEntity.ChildSerieEntity cEntity = new SerieListEntity.ChildSerieEntity();
                            cEntity.seriesName = serieEntity.name;
                            cEntity.childSeriesCount = -1;
                            childSerieEntities.add(cEntity);
                        }
                    }
                }
                if (childSerieEntities != null) {
                    result.data = childSerieEntities;
                    result.totalSize = childSerieEntities.size();
                }
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取书籍列表，并生成按系列排序的子系列列表;
     *
     * @param bTopRefresh
     * @param type 为0时，即上面广场.结果为全部，为1时，即下面我的资料(已下载，需要排除无效数据)
     */
    public HctResult getSortChildSeriesAndDbSerieName(boolean bTopRefresh, int type) throws Exception {
        // Like the method above, but filters each child series' book ids against the current book
        // list, and type decides where books come from. type 0 (the square view) uses the database
        // first and the server as a fallback. Any other type (my materials) never calls the server
        // and falls back to an empty list, so its result is grouped only from what is stored
        // locally.
        HctResult result = new HctResult();
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        BookListEntity listEntity = null;
        // Series are read before the book branch so that getSortChildSerieEntity always receives
        // the cached series, whichever path produced the books.
        List<SerieListEntity.SerieEntity> serieEntities = selectSerieListFromDb();
        if (!bTopRefresh) {
            List<BookListEntity.BookEntity> bookEntities = selectBookListFromDb(type).dataList;
        if (bookEntities != null && bookEntities.size() > 0) {
                listEntity = new BookListEntity();
                listEntity.dataList = bookEntities;
            }else {
                //广场展示方式
                if(type==0) {
                    listEntity = getAllBooksFromNetAndInsert2Db(controller, params);
                }else{
                    //我的资料展示方式，全部为空，异常处理
                    listEntity = new BookListEntity();
                    listEntity.dataList=new ArrayList<BookListEntity.BookEntity>();
                }
            }
        } else if (bTopRefresh) {
            //广场展示方式
            if(type==0){
                listEntity = getAllBooksFromNetAndInsert2Db(controller, params);
            }else {
                //我的资料展示方式，按是否成功在数据库查询数据
                List<BookListEntity.BookEntity> bookEntities = selectBookListFromDb(type).dataList;
                if (bookEntities != null && bookEntities.size() > 0) {
                    listEntity = new BookListEntity();
                    listEntity.dataList = bookEntities;
                } else {
                    listEntity = new BookListEntity();
                    listEntity.dataList=new ArrayList<BookListEntity.BookEntity>();
                }
            }
        }
        // Because every branch leaves a non-null dataList for type 1, that view always reports
        // status 2, with data that may be an empty list.
        if (listEntity.dataList != null) {
            DownloadBookLstInitFinishUtil.saveInitFinished(context, true);//存入DB标志，不再从网络下载数据
            result.status = 2;
                List<SerieListEntity.ChildSerieEntity> cList = getSortChildSerieEntity(serieEntities,listEntity.dataList,type);

                result.data = cList;
                result.totalSize = cList.size();
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * @param serieEntities
     * @param type 区分广场和我的资料查询
     */
    private List<SerieListEntity.ChildSerieEntity> getSortChildSerieEntity(List<SerieListEntity.SerieEntity> serieEntities,List<BookListEntity.BookEntity> bookEntities,int type) {
        // Builds the grouped child-series list. Each child of each series first has its book ids
        // reduced to those present in bookEntities; children left with no ids are skipped. The
        // first surviving child of a series is then stamped with the series name and the number of
        // survivors. For example, with children c1, c2 and c3 where c2 keeps no ids, and 4 items
        // already in cList, c1 and c3 are added at indexes 4 and 5, and index 4 gets count 2.
        List<SerieListEntity.ChildSerieEntity> cList = new ArrayList<SerieListEntity.ChildSerieEntity>();
        for (SerieListEntity.SerieEntity serieEntity : serieEntities) {
            List<SerieListEntity.ChildSerieEntity> list = getChildSerieListEntityUseSerieId(serieEntity.id, type);
            if (null != list) {
                // This name and count go on the raw first child before filtering; if that child is
                // dropped, they are never shown, and the header set after the loop is what marks
                // the group.
                SerieListEntity.ChildSerieEntity cEntity = list.get(0);
                cEntity.seriesName = serieEntity.name;
                cEntity.childSeriesCount = list.size();
                int start = cList.size();
                //将ChildSeriesBookIdList中无效的id过滤掉
                for (SerieListEntity.ChildSerieEntity bean : list) {
                    // Changes bean.childSeriesBookIdList in place, so the filtered ids also stay
                    // on the DbController-produced entities.
                    clearDeprecateBookIdList(bookEntities, bean);
                    if (bean.childSeriesBookIdList.size() == 0) {
                        continue;
                    }
                    cList.add(bean);
                }
                // start marks where this series' survivors begin, so the header is stamped only
                // when at least one was added.
                if (cList.size() > start) {
                    SerieListEntity.ChildSerieEntity first = cList.get(start);
                    first.seriesName = serieEntity.name;
                    first.childSeriesCount = cList.size() - start;
                }
                // For type 1, count starts at the number of children and drops by one for each
                // child whose id list is empty after filtering. That matches the number of
                // children added above, so cList.size() - count lands on this series' first
                // survivor. In the example, 3 - 1 = 2, and 6 - 2 = 4.
                if(type==1){
                    //我的资料中特殊处理
                    List<SerieListEntity.ChildSerieEntity> removeList = new ArrayList<SerieListEntity.ChildSerieEntity>();
                    int count = list.size();
                    for(int i=0;i<list.size();i++){
                        SerieListEntity.ChildSerieEntity childSerieEntity = list.get(i);
                        if(childSerieEntity.childSeriesBookIdList.isEmpty()){
                            count--;
                            removeList.add(childSerieEntity);
                        }
                    }
                    cList.removeAll(removeList);
                    if(count!=0) {
                        //本系列保留的子系列位于cList末尾，取其中第一个
                        SerieListEntity.ChildSerieEntity cEntity1 = cList.get(cList.size() - count);
                        cEntity1.seriesName = serieEntity.name;
                        cEntity1.childSeriesCount = count;
                    }
                }
            } else if (null == list && type==0) {
                SerieListEntity.ChildSerieEntity cEntity = new SerieListEntity.ChildSerieEntity();
                cEntity.seriesName = serieEntity.name;
                cEntity.childSeriesCount = -1;
                cList.add(cEntity);
            }
        }
        return cList;
    }

    /*
    移除childSeriesBookIdList中不在书籍列表里的id
     */
    private void clearDeprecateBookIdList(List<BookListEntity.BookEntity> bookEntities,SerieListEntity.ChildSerieEntity cEntity) {
        // Removes from the child series' book-id list every id that no entry in bookEntities has.
        // For example, ids [b1, b7] checked against books {b1, b2} leave [b1]. The scan compares
        // each id with every book, so its cost is ids times books; duplicate ids are kept or
        // removed together.
        List<String> deprecatedList = new ArrayList<String>();
        for (String childSeriesBookId : cEntity.childSeriesBookIdList) {
            boolean bDeprecated = true;
            for (BookListEntity.BookEntity inNetEntity : bookEntities) {
                if (childSeriesBookId.equals(inNetEntity.id)) {
                    bDeprecated = false;
                }
            }
            if (bDeprecated) {
                deprecatedList.add(childSeriesBookId);
            }
        }
        cEntity.childSeriesBookIdList.removeAll(deprecatedList);
    }

    /**
     * Reads one series from the database and attaches its square-view (type 0) child series; an
     * unknown id gives status 0, because the instanceof test fails on null.
     */
    public HctResult getDbSingleSeriesWithDbChildSeries(String seriesId) throws Exception {
        HctResult result = new HctResult();
        SerieListEntity.SerieEntity entity = selectSerieEntityFromDb(seriesId);
        if (entity != null) {
            entity.childList = getChildSerieListEntityUseSerieId(seriesId, 0);
        }

        if (entity instanceof SerieListEntity.SerieEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 添加下载统计
     *
     * @param bookName
     */
    public HctResult addDownloadCount(Context context, String bookName) throws Exception {
        // The context parameter hides the field only for the debug controller; the request itself
        // goes through mServerAdapter as in every other method.
        HctResult result = new HctResult();
        final String METHOD_NAME = "addDownloadCount.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("bookName", bookName));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("statistics-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.addDownloadCount();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 上传积分
     *
     * @param points
     * @param personId
     */
    public HctResult submitPoint(Context context, String personId, String points) throws Exception {
        // Uploads a points value for a person. Success requires both a non-null parse and a
        // statusCode of "0", and debug mode reuses the download-count canned response.
        HctResult result = new HctResult();
        final String METHOD_NAME = "submitPoint.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("points", points));
        params.add(new BasicNameValuePair("personId", personId));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("point-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.addDownloadCount();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        PersonPotinsEntity entity = PersonPotinsEntity.parse(jsonObject);
        if (entity != null && entity.statusCode.equals("0")) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 根据五位码获取机组属性列表
     *
     * @param code 五位码
     */
    public HctResult getMachineAttr(Context context, String code) throws Exception {
        // Looks up the attribute choices for a five-character machine code. Success needs
        // bootStatus "0" and a non-empty attrList. The returned list begins with a prompt entry,
        // AttrEntity(null, "请选择"), so a spinner starts on the prompt; with 3 attributes from the
        // server, data holds 4 entries and the real ones sit at indexes 1 to 3.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getMachineAttr.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fiveCode", code));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("boot-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.addDownloadCount();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        // getString throws JSONException when bootStatus is absent, so a reply without that key is
        // reported as an exception rather than as status 0.
        if (jsonObject.getString("bootStatus").equals("0")) {
            JSONArray jsonArray = jsonObject.getJSONArray("attrList");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<AttrEntity> attrEntities = new ArrayList<AttrEntity>();
                attrEntities.add(new AttrEntity(null, "请选择"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    attrEntities.add(AttrEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.status = 2;
                result.data = attrEntities;
                return result;
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取积分信息
     *
     * @param personId 必填
     */
    public HctResult getLoginPoints(String personId) throws Exception {
        // Fetches login points for a person and, on a non-null parse, also saves them through
        // PersonPointsStoreUtil, so later screens can read the points without another call.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getLoginPoint.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("personId", personId));
        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("person-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.appLogin();
        }

        JSONObject jsonObject = new JSONObject(jsonString);
        PersonPotinsEntity potinsEntity = PersonPotinsEntity.parse(jsonObject);
        if (potinsEntity instanceof PersonPotinsEntity) {
            result.status = 2;
            result.data = potinsEntity;
            PersonPointsStoreUtil.save(context, potinsEntity);
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Training categories come from the "train-mobile!" module with no debug branch. Status 2
     * requires statusCode "0" and a non-empty "studytypes" array; an empty array gives status 0,
     * unlike the catalog lists above.
     */
    public HctResult getAllStudyType() throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getAllStudyType.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String jsonString;
            jsonString = mServerAdapter.invokeServerGet("train-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("statusCode").equals("0")) {
            JSONArray jsonArray = jsonObject.getJSONArray("studytypes");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<AttrEntity> attrEntities = new ArrayList<AttrEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    attrEntities.add(AttrEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.status = 2;
                result.data = attrEntities;
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Fetches the child categories of one training type; same success rules as getAllStudyType,
     * read from the "childtypes" array.
     */
    public HctResult getChildTypeByTypeId(String studytypeId) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getChildTypeByTypeId.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("studytypeId", studytypeId));
        String jsonString;
            jsonString = mServerAdapter.invokeServerGet("train-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("statusCode").equals("0")) {
            JSONArray jsonArray = jsonObject.getJSONArray("childtypes");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<AttrEntity> attrEntities = new ArrayList<AttrEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    attrEntities.add(AttrEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.status = 2;
                result.data = attrEntities;
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Fetches one page of training material, 20 rows per page; keywords and type are always sent,
     * even when empty. No more-pages signal is computed here, so callers must infer the end from a
     * short page or a status 0 result.
     */
    public HctResult getStudyDataList(String studytypeId, String childtypeId, String keywords, String type, String pageNum) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getStudyDataList.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("studytypeId", studytypeId));
        params.add(new BasicNameValuePair("childtypeId", childtypeId));
        params.add(new BasicNameValuePair("keywords", keywords));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("pageNum", pageNum));
        params.add(new BasicNameValuePair("pageSize", "20"));
        String jsonString;
            jsonString = mServerAdapter.invokeServerGet("train-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("statusCode").equals("0")) {
            JSONArray jsonArray = jsonObject.getJSONArray("studydataList");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<StudyEntity> attrEntities = new ArrayList<StudyEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    attrEntities.add(StudyEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.status = 2;
                result.data = attrEntities;
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Fetches one training item; status 2 depends only on statusCode "0", and the whole reply
     * object is handed to StudyEntity.parse.
     */
    public HctResult getStudyDetail(String id) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getStudyDataById.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        String jsonString;
        jsonString = mServerAdapter.invokeServerGet("train-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("statusCode").equals("0")) {
            result.status = 2;
            result.data = StudyEntity.parse(jsonObject);
        } else {
            result.status = 0;
        }
        return result;
    }


    /**
     * Exam modules are read from a "data" array with the same status rules as the training lists.
     */
    public HctResult getExamModule() throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getExamModule.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String jsonString;
            jsonString = mServerAdapter.invokeServerGet("exam-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("statusCode").equals("0")) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<AttrEntity> attrEntities = new ArrayList<AttrEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    attrEntities.add(AttrEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.status = 2;
                result.data = attrEntities;
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Lists the exam series within one module, sending the module id as "moduleId".
     */
    public HctResult getExamSeries(String id) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getExamSeries.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("moduleId", id));
        String jsonString;
            jsonString = mServerAdapter.invokeServerGet("exam-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("statusCode").equals("0")) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<AttrEntity> attrEntities = new ArrayList<AttrEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    attrEntities.add(AttrEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.status = 2;
                result.data = attrEntities;
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 根据examPage.moduleId，examPage.seriesId，examPage.name查询试卷列表
     *
     * @param moduleId examPage.moduleId
     * @param seriesId examPage.seriesId
     * @param name     examPage.name
     */
    public HctResult getExamPagesList(String moduleId, String seriesId, String name) throws Exception {
        // Parameter names carry the "examPage." prefix expected by the server's form binding; all
        // three are always sent, even when empty.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getExamPagesList.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("examPage.moduleId", moduleId));
        params.add(new BasicNameValuePair("examPage.seriesId", seriesId));
        params.add(new BasicNameValuePair("examPage.name", name));
        String jsonString;
            jsonString = mServerAdapter.invokeServerGet("exam-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("statusCode").equals("0")) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<ExamPaperEntity> entities = new ArrayList<ExamPaperEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    entities.add(ExamPaperEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.status = 2;
                result.data = entities;
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }


    /**
     * Fetches one exam paper. Status 2 requires both statusCode "0" and a "data" object, which is
     * parsed as a single ExamPaperEntity rather than an array.
     */
    public HctResult getExamPageByID(String pageId) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getExamPageById.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pageId", pageId));
        String jsonString;
            jsonString = mServerAdapter.invokeServerGet("exam-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("statusCode").equals("0")) {
            if (jsonObject.has("data")) {
                result.status = 2;
                result.data = ExamPaperEntity.parse(jsonObject.getJSONObject("data"));
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Fetches the questions of one exam paper from the "data" array, one ExamSubEntity per
     * element.
     */
    public HctResult getExamPageSub(String pageId) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getExamPageSub.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pageId", pageId));
        String jsonString;
            jsonString = mServerAdapter.invokeServerGet("exam-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("statusCode").equals("0")) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<ExamSubEntity> entities = new ArrayList<ExamSubEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    entities.add(ExamSubEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.status = 2;
                result.data = entities;
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 提交考试成绩
     *
     * @param personId examPersonPage.personId
     * @param pageId   examPersonPage.pageId
     * @param score    examPersonPage.score
     * @param remark   examPersonPage.remark
     * @param isPass   examPersonPage.isPass
     */
    public HctResult addSco(String personId, String pageId, String score, String remark, String isPass) throws Exception {
        // Submits a person's exam result using "examPersonPage."-prefixed keys; remark is optional
        // and left out when null or empty, while the other four values are always sent.
        HctResult result = new HctResult();
        final String METHOD_NAME = "submitPage.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("examPersonPage.personId", personId));
        params.add(new BasicNameValuePair("examPersonPage.pageId", pageId));
        params.add(new BasicNameValuePair("examPersonPage.score", score));
        if (!TextUtils.isEmpty(remark)) {
            params.add(new BasicNameValuePair("examPersonPage.remark", remark));
        }
        params.add(new BasicNameValuePair("examPersonPage.isPass", isPass));
        String jsonString;
            jsonString = mServerAdapter.invokeServerGet("exam-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Fetches a person's exam history as a list of ExamPaperEntity, the same model used for paper
     * listings.
     */
    public HctResult getPersonRecord(String personId) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getPersonRecord.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("personId", personId));
        String jsonString;
            jsonString = mServerAdapter.invokeServerGet("exam-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("statusCode").equals("0")) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<ExamPaperEntity> entities = new ArrayList<ExamPaperEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    entities.add(ExamPaperEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.status = 2;
                result.data = entities;
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * Returns the record count as an Integer in data; status 2 requires both statusCode "0" and a
     * "data" key, and getInt throws if that value is not numeric.
     */
    public HctResult getPersonRecordNum(String personId) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "getPersonRecordNum.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("personId", personId));
        String jsonString;
        jsonString = mServerAdapter.invokeServerGet("exam-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if ("0".equals(jsonObject.getString("statusCode")) && jsonObject.has("data")) {
            result.status = 2;
            result.data = jsonObject.getInt("data");
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 用户操作收藏列表
     *
     * @param userId    用户id
     * @param contextId 模块id
     */
    public HctResult addCol(String userId, String contextId) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("contextId", contextId));
        String jsonString;
        jsonString = mServerAdapter.invokeServerGet("", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * contextId is sent only when it is non-empty, and it must be non-null because equals is
     * called on it directly.
     */
    public HctResult delCol(String userId, String contextId) throws Exception {
        HctResult result = new HctResult();
        final String METHOD_NAME = "";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        if (!contextId.equals("")) {
            params.add(new BasicNameValuePair("contextId", contextId));
        }
        String jsonString;
        jsonString = mServerAdapter.invokeServerGet("", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 获取安装单
     *
     * @param barCodeId 机组编号
     * @param personId  用户id
     */
    public HctResult getSetupInfoList(String barCodeId, String personId) throws Exception {
        // Fetches the installation records for a machine barcode and person from "bootList"; an
        // empty list is reported as status 0.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getSetupInfoList.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("barCodeId", barCodeId));
        params.add(new BasicNameValuePair("personId", personId));
        String jsonString;
        jsonString = mServerAdapter.invokeServerGet("boot-mobile!", METHOD_NAME, params);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("statusCode").equals("0")) {
            JSONArray jsonArray = jsonObject.getJSONArray("bootList");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<SetupInfoEntity> entities = new ArrayList<SetupInfoEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    entities.add(SetupInfoEntity.parse(jsonArray.getJSONObject(i)));
                }
                result.status = 2;
                result.data = entities;
            } else {
                result.status = 0;
            }
        } else {
            result.status = 0;
        }
        return result;
    }

    /**
     * 用户提交竞品问题反馈
     */
    public HctResult submitVieinfo(String personId, String brand, String topic, String content, List<String> filepaths,
                                   List<String> videoPathes, String attachment) throws Exception {
        // Uploads competitor feedback as multipart data, in the same way as submitFeedBack, but to
        // the "vieinfo-mobile!" module with a brand field instead of the appliance and barcode
        // fields.
        HctResult result = new HctResult();
        final String METHOD_NAME = "submitVieinfo.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("personId", personId));
        params.add(new BasicNameValuePair("brand", brand));
        params.add(new BasicNameValuePair("topic", topic));
        params.add(new BasicNameValuePair("content", content));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerPostPhoto("vieinfo-mobile!", METHOD_NAME, params, filepaths, videoPathes, attachment);
        } else {
            jsonString = controller.submitFeedBack();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultEntity entity = ResultEntity.parse(jsonObject);
        if (entity instanceof ResultEntity) {
            result.status = 2;
            result.data = entity;

        } else {
            result.status = 0;
        }
        return result;
    }


    /**
     * 获取个人竞品反馈信息列表
     */
    public HctResult getVieinfoJsonByPersonId(String personId, String curPage) throws Exception {
        // Pages through the person's competitor feedback, 10 per page, with the same
        // Integer.MAX_VALUE more-pages signal as the other feedback lists, but parsed with
        // CompetInfoListEntity and never cached locally.
        HctResult result = new HctResult();
        final String METHOD_NAME = "getVieinfoJsonByPersonId.do";
        HctBackTestJsonController controller = new HctBackTestJsonController(context);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pageSize", String.valueOf(10)));
        params.add(new BasicNameValuePair("pageNum", String.valueOf(curPage)));
        params.add(new BasicNameValuePair("personId", personId));

        String jsonString;
        if (!HctBackTestJsonController.isB_DEBUG()) {
            jsonString = mServerAdapter.invokeServerGet("vieinfo-mobile!", METHOD_NAME, params);
        } else {
            jsonString = controller.getFeedBackJsonByPersonId();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        CompetInfoListEntity listEntity = CompetInfoListEntity.parse(jsonObject);
        if (listEntity.dataList != null) {
            result.status = 2;
            if (listEntity.dataList.size() > 0) {
                result.phone = listEntity.phone;
                result.data = listEntity.dataList;
                if (hasNextPage(listEntity.dataList.size())) {
                    result.totalSize = Integer.MAX_VALUE;
                } else {
                    result.totalSize = listEntity.dataList.size();
                }
            }
        } else {
            result.status = 0;
        }
        return result;
    }

}
