/*
 * Collects the app's server calls and local-cache reads in one class. Each public method builds a
 * list of NameValuePair parameters and sends it through the inherited dbHelper to a "<module>!"
 * path with a ".do" action, using a plain request, a form post, a secure variant or a multipart
 * upload. It parses the JSON reply into a model entity and packs it into a ResultHolder, with
 * status 2 when a result was obtained and 0 otherwise; a few list calls use 1 for an empty list.
 * Where DeviceInfo.isEnabled() is true, the reply text is read from a DeviceInfo getter instead of
 * dbHelper and is then parsed the same way. Books, series, machines and columns are read from
 * LibraryDao or ColumnDao first, and are fetched and cached only when the local copy is absent or
 * an update is asked for; buildChildSeries then groups the books under their child series. Methods
 * marked @SneakyThrows let checked JSON and IO exceptions escape without declaring them.
 */
package com.garbelor.greenservice.dao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garbelor.greenservice.database.ColumnDatabase;
import com.garbelor.greenservice.database.EntryDatabase;
import com.garbelor.greenservice.database.MessagesDao;
import com.garbelor.greenservice.model.AssignLoginEntity;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.model.BigUnitEntity;
import com.garbelor.greenservice.model.BigUnitPasswordStatusEntity;
import com.garbelor.greenservice.model.BookClickListEntity;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.BookZipTxtEntity;
import com.garbelor.greenservice.model.BookZipTxtEntity.EntryEntity;
import com.garbelor.greenservice.model.BootPasswordEntity;
import com.garbelor.greenservice.model.CheckVersionEntity;
import com.garbelor.greenservice.model.ColumnListEntity;
import com.garbelor.greenservice.model.ColumnListEntity.ColumnEntity;
import com.garbelor.greenservice.model.CompetInfoListEntity;
import com.garbelor.greenservice.model.DataVersionCodeEntity;
import com.garbelor.greenservice.model.EntryCatalogEntity;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.model.FeedBackListEntity;
import com.garbelor.greenservice.model.LoadingInfoEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.MachineListEntity.MachineEntity;
import com.garbelor.greenservice.model.MachineSearchEntity;
import com.garbelor.greenservice.model.MessagesListEntity;
import com.garbelor.greenservice.model.MessagesListEntity.MessagesEntity;
import com.garbelor.greenservice.model.PersonPotinsEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.model.RelevanceEntity;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.model.SerieListEntity;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.model.SpareBootPasswordEntity;
import com.garbelor.greenservice.model.StudyEntity;
import com.garbelor.greenservice.model.SubmitBigUnitInfoEntity;
import com.garbelor.greenservice.model.SupportMidEntity;
import com.garbelor.greenservice.model.VideoTypeEntity;
import com.garbelor.greenservice.utils.AppConfig;
import com.garbelor.greenservice.utils.AppVersionUtil;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.PersonPointsStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.TextFileReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own and relies on context, dbHelper and connector from DataAccessBase.
 * Every call therefore builds fresh DAO objects and a fresh parameter list, and no state is
 * carried between calls except what the DAOs and the stores write.
 */
public class HctController extends DataAccessBase {

    /**
     * Hands the Context to DataAccessBase. LibraryDao, ColumnDatabase, LoginResultStore and the
     * other stores are all built from that context later.
     */
    public HctController(Context c) {
        super(c);
    }

    /**
     * Assigns the Activity to context again after super(c), so context holds this Activity
     * whatever the base constructor does with its argument.
     */
    public HctController(Activity c) {
        super(c);
        context = c;
    }

    /**
     * Builds the controller from an EntryDatabase instead of a Context. Methods that create
     * LibraryDao or read LoginResultStore use context; cacheBookZip alone checks context for null
     * and falls back to connector.
     */
    public HctController(EntryDatabase entryDatabase) {
        super(entryDatabase);
    }

    /**
     * Searches the local machine table by name and returns only the dataList of the LibraryDao
     * result. getLocalMachines treats a null list as failure and an empty one as success with no
     * items.
     */
    private List<MachineEntity> loadLocalMachines(String machineName) {
        return new LibraryDao(context).searchMachines(machineName).dataList;
    }

    /**
     * Gets the series JSON from device.getDeviceId() when DeviceInfo is enabled, or from
     * getAllSeries.do otherwise. A reply that is not a JSON object throws JSONException. The
     * parsed list is cached only when dataList is non-null, so a reply without data leaves the
     * local series table untouched by this call.
     */
    private SerieListEntity fetchSeries(DeviceInfo device, ArrayList<NameValuePair> parameters) throws JSONException {
        String result;
        if (DeviceInfo.isEnabled()) {
            result = device.getDeviceId();
        } else {
            result = dbHelper.getRequest("sync-data-mobile!", "getAllSeries.do", parameters);
        }

        SerieListEntity entity = SerieListEntity.parse(new JSONObject(result), context);
        if (entity.dataList != null) {
            cacheSeries(entity);
        }
        return entity;
    }

    /**
     * Groups the loaded books under the locally stored child series of each series. For every
     * series it reads that series' child series for pageNum, drops any book id that is not in
     * dataList, and keeps only the children that still have books. The first child of each series
     * carries seriesName and childSeriesCount as a header. On page 0 a series with no stored
     * children still yields one placeholder entry, whose count is -1.
     */
    private List<ChildSerieEntity> buildChildSeries(List<SerieEntity> series, List<BookEntity> dataList, int pageNum) {
        List<ChildSerieEntity> childSeriesList = new ArrayList<ChildSerieEntity>();
        for (SerieEntity serie : series) {
            // May return null. The null case is handled in the else branch below; a non-null but
            // empty list would make list.get(0) throw.
            List<ChildSerieEntity> list = loadLocalChildSeries(serie.id, pageNum);
            if (list != null) {
                // Marks the first stored child as the series header, with the count of all its
                // children before filtering. Example: 3 stored children give childSeriesCount 3
                // here, whether or not all of them keep books.
                ChildSerieEntity childSerie = list.get(0);
                childSerie.seriesName = serie.name;
                childSerie.childSeriesCount = list.size();
                for (ChildSerieEntity e : list) {
                    // Prunes each child's book id list in place, so these ChildSerieEntity objects
                    // are changed for any later reader of the same instances.
                    removeMissingBookIds(dataList, e);//移除不存在的book
                    if (e.childSeriesBookIdList.size() != 0) {
                        childSeriesList.add(e);
                    }
                }
                //去掉没有book的子系列并重新计数
                if (pageNum == 1) {
                    // Only on page 1 is the header recounted. Example: 3 children, one left with
                    // no books after pruning, gives remainSize 3 - 1 = 2. The first child that
                    // still has books becomes the header with count 2, even if the header set
                    // above was on the emptied child. On other pages the count stays at
                    // list.size().
                    List<ChildSerieEntity> missingSerieEntity = new ArrayList<ChildSerieEntity>();
                    int remainSize = list.size();
                    for (int i = 0; i < list.size(); i++) {
                        ChildSerieEntity childSerieEntity = list.get(i);
                        if (childSerieEntity.childSeriesBookIdList.isEmpty()) {
                            remainSize--;
                            missingSerieEntity.add(childSerieEntity);
                        }
                    }
                    childSeriesList.removeAll(missingSerieEntity);
                    // If every child lost its books, remainSize is 0 and no header is reassigned.
                    // Nothing of this series reaches childSeriesList, because empty children were
                    // never added.
                    if (remainSize != 0) {
                        for (ChildSerieEntity childSerieEntity : list) {
                            if (!childSerieEntity.childSeriesBookIdList.isEmpty()) {
                                childSerieEntity.seriesName = serie.name;
                                childSerieEntity.childSeriesCount = remainSize;
                                break;
                            }
                        }
                    }
                }
            } else {
                // Inside this else list is always null, so only pageNum decides. On page 0 a
                // placeholder with the series name and count -1 is added; on any other page a
                // series without stored children contributes nothing.
                if (list == null && pageNum == 0) {
                    ChildSerieEntity emptyChildSerie = new ChildSerieEntity();
                    emptyChildSerie.seriesName = serie.name;
                    emptyChildSerie.childSeriesCount = -1;
                    childSeriesList.add(emptyChildSerie);
                }
            }
        }
        return childSeriesList;
    }

    /**
     * Writes the whole parsed book list through LibraryDao. Called after a network fetch, so the
     * next local page read sees these books.
     */
    private void cacheBooks(BookListEntity entity) {
        new LibraryDao(context).saveBookList(entity);
    }

    /**
     * Uses the Context-based EntryDao when a context exists and the connector-based one otherwise,
     * so instances built without a Context can still store book text.
     */
    private void cacheBookZip(BookZipTxtEntity book, String bookId) {
        (context != null ? new EntryDao(context) : new EntryDao(connector)).saveBook(book, bookId);
    }

    /**
     * Saves all parsed columns through ColumnDao over a new ColumnDatabase. loadLocalColumns reads
     * them back through the same database class.
     */
    private void cacheColumns(ColumnListEntity entity) {
        new ColumnDao(new ColumnDatabase(context)).saveAll(entity);
    }

    /**
     * Saves the fetched machine list through LibraryDao, where loadAllLocalMachines and
     * loadLocalMachines read it back.
     */
    private void cacheMachines(MachineListEntity entity) {
        new LibraryDao(context).saveMachineList(entity);
    }

    /**
     * Saves the fetched series list through LibraryDao. loadLocalSeries and loadSerie read it back
     * from the same store.
     */
    private void cacheSeries(SerieListEntity entity) {
        new LibraryDao(context).saveSerieList(entity);
    }

    /**
     * Keeps only the ids that equal some book.id, comparing each id against every book. Example:
     * ids [a,b,c] with books a and c leave [a,c] after removeAll drops b. Duplicate ids are
     * removed or kept together, and an empty books list removes every id.
     */
    private void removeMissingBookIds(List<BookEntity> books, ChildSerieEntity childSerie) {
        List<String> missingBookIds = new ArrayList<String>();
        for (String bid : childSerie.childSeriesBookIdList) {
            boolean missing = true;
            for (BookEntity book : books) {
                if (bid.equals(book.id)) {
                    missing = false;
                }
            }
            if (missing) {
                missingBookIds.add(bid);
            }
        }
        childSerie.childSeriesBookIdList.removeAll(missingBookIds);
    }

    /**
     * Same pattern as fetchSeries, for machines. The reply comes from device.getSubscriberId()
     * when DeviceInfo is enabled, or from getAllMachines.do otherwise. It is cached only when
     * dataList is non-null.
     */
    private MachineListEntity fetchMachines(DeviceInfo device, ArrayList<NameValuePair> parameters) throws JSONException {
        String result;
        if (DeviceInfo.isEnabled()) {
            result = device.getSubscriberId();
        } else {
            result = dbHelper.getRequest("sync-data-mobile!", "getAllMachines.do", parameters);
        }

        LogUtils.verbose("jjjjjjj", "打点-1");
        JSONObject resultObject = new JSONObject(result);
        LogUtils.verbose("jjjjjjj", "打点0");
        MachineListEntity entity = MachineListEntity.parse(resultObject);
        if (entity.dataList != null) {
            cacheMachines(entity);
        }
        return entity;
    }

    /**
     * 10 matches the pageSize sent by the paged message, feedback and competitor calls. Such a
     * call reports count Integer.MAX_VALUE for a full page and the real size for a short one (e.g.
     * 7), so only a short page shows its true length.
     */
    private boolean isFullPage(int size) {
        return size == 10;
    }

    /**
     * Adds the logged-in personId to the caller's list before sending, so the list passed in is
     * changed. The reply comes from device.getSimSerial() or getAllBooks.do, and the parsed entity
     * is cached whenever parse returns non-null.
     */
    @SneakyThrows
    private BookListEntity fetchBooks(DeviceInfo device, ArrayList<NameValuePair> url_parameters) {
        LoginResultEntity loginInfo = LoginResultStore.getLoginResult(context);
        url_parameters.add(new BasicNameValuePair("personId", loginInfo.personId));
        String result;
        if (DeviceInfo.isEnabled()) {
            result = device.getSimSerial();
        } else {
            result = dbHelper.getRequest("sync-data-mobile!", "getAllBooks.do", url_parameters);

        }
        JSONObject json = new JSONObject(result);
        BookListEntity entity = BookListEntity.parse(json);
        if (entity != null) {
            cacheBooks(entity);
        }
        return entity;
    }

    /**
     * Same pattern for columns. The reply comes from device.getScreenDensity() or
     * getAllColumns.do, is parsed with the context, and is cached only when dataList is non-null.
     */
    private ColumnListEntity fetchColumns(DeviceInfo device, ArrayList<NameValuePair> parameters) throws JSONException {
        String result;
        if (DeviceInfo.isEnabled()) {
            result = device.getScreenDensity();
        } else {
            result = dbHelper.getRequest("sync-data-mobile!", "getAllColumns.do", parameters);
        }

        ColumnListEntity entity = ColumnListEntity.parse(new JSONObject(result), context);
        if (entity.dataList != null) {
            cacheColumns(entity);
        }
        return entity;
    }

    /**
     * Passes an empty filter string to getMachines so that every stored machine is returned.
     * loadMachines tests only the size of the result.
     */
    private List<MachineEntity> loadAllLocalMachines() {
        return new LibraryDao(context).getMachines("");
    }

    /**
     * Reads every stored column. loadColumns and loadColumnsForMachine call size() on the result
     * directly.
     */
    private ArrayList<ColumnEntity> loadLocalColumns() {
        return new ColumnDao(new ColumnDatabase(context)).readAllColumns();
    }

    /**
     * Reads the books stored for one series and child series. loadChildSeriesBooks treats a null
     * result as failure.
     */
    private List<BookEntity> loadLocalBooks(String serieId, String childSerieId) {
        return new LibraryDao(context).getChildSeriesBooks(serieId, childSerieId);
    }

    /**
     * 获取相关教材
     */
    @SneakyThrows
    public ResultHolder getExamRelatedBook(String pageId) {
        // Asks sale-exam-mobile! for one paper by pageId, with no DeviceInfo branch. The paper is
        // parsed only when statusCode is "0" and a data object is present; otherwise status is 0.
        // getExamPageById does the same against exam-mobile!.
        ResultHolder holder = new ResultHolder();

        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("pageId", pageId));

        String result = null;

        result = dbHelper.getRequest("sale-exam-mobile!",
                "getExamPageById.do", parameters);

        JSONObject json = new JSONObject(result);
        LogUtils.debug("pm", " exam related book:" + json);
        // getString throws when statusCode is missing, and @SneakyThrows passes that to the caller
        // instead of producing status 0.
        if (json.getString("statusCode").equals("0")
                && json.has("data")) {
            holder.status = 2;
            holder.extra = ExamPaperEntity.getInstance().parse(json.getJSONObject("data"));
            LogUtils.debug("pm", "exam related book result:" + holder.extra);
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取考试题
     */
    @SneakyThrows
    public ResultHolder getExamSubjects(String pageId) {
        // Loads the questions of one sale exam paper. Each element of the data array becomes an
        // ExamSubEntity, in array order. An empty array gives status 0 here, not the status 1 some
        // list calls use.
        ResultHolder holder = new ResultHolder();

        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("pageId", pageId));

        String result = null;

        result = dbHelper.getRequest("sale-exam-mobile!",
                "getExamPageSub.do", parameters);

        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("data");
            // getJSONArray throws when data is missing or not an array, and never returns null, so
            // only the length test decides between status 2 and status 0.
            if (jArray != null && jArray.length() > 0) {
                List<ExamSubEntity> subs = new ArrayList<ExamSubEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    ExamSubEntity sub = ExamSubEntity.parse(jArray.getJSONObject(i));
                    subs.add(sub);
                }
                holder.status = 2;
                holder.extra = subs;
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取人员考试记录
     */
    @SneakyThrows
    public ResultHolder getPersonRecords(String personId) {
        // Loads one person's sale exam records as ExamPaperEntity objects in server order. Either
        // an empty data array or a non-"0" statusCode gives status 0.
        ResultHolder holder = new ResultHolder();

        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("personId", personId));

        String result = null;

        result = dbHelper.getRequest("sale-exam-mobile!",
                "getPersonRecord.do", parameters);

        JSONObject json = new JSONObject(result);

        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                List<ExamPaperEntity> papers = new ArrayList<ExamPaperEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    ExamPaperEntity paper = ExamPaperEntity.getInstance().parse(jArray.getJSONObject(i));
                    papers.add(paper);
                }
                holder.status = 2;
                holder.extra = papers;
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**************教材模块******************/
    public BookListEntity loadBooksByPage(int pageNum) {
        // Reads one page of stored books with an empty search string. loadBooks always asks for
        // page 0; loadBookList passes its pageNum straight through.
        return new LibraryDao(context).getBooks("", pageNum);
    }

    /**
     * Looks up one stored series by id. The result can be null, which getSerieWithChildren checks
     * before filling in its children.
     */
    public SerieEntity loadSerie(String serieId) {
        return new LibraryDao(context).findSerie(serieId);
    }

    /**
     * 增加下载次数
     *
     * @param context
     * @param bookName
     * @return
     */
    @SneakyThrows
    public ResultHolder addDownloadCount(Context context, String bookName) {
        // Builds DeviceInfo from the context parameter rather than the field. When DeviceInfo is
        // enabled, the reply comes from device.getBootTime(); otherwise it comes from
        // addDownloadCount.do.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("bookName", bookName));

        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getBootTime();
        } else {
            result = dbHelper.getRequest("statistics-mobile!",
                    "addDownloadCount.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        // instanceof is false only when parse returned null, so any parsed reply gives status 2
        // whatever its statusCode.
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 提交积分
     *
     * @param context
     * @param personId
     * @param points
     * @return
     */
    @SneakyThrows
    public ResultHolder submitPoints(Context context, String personId, String points) {
        // Sends the points string as given, together with personId, to point-mobile!. When
        // DeviceInfo is enabled, the reply comes from device.getBootTime() instead.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("points", points));
        parameters.add(new BasicNameValuePair("personId", personId));
        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getBootTime();
        } else {
            result = dbHelper.getRequest("point-mobile!", "submitPoint.do", parameters);
        }
        JSONObject json = new JSONObject(result);
        PersonPotinsEntity entity = PersonPotinsEntity.parse(json);
        // Unlike most submit calls, status 2 also needs entity.statusCode to equal "0". A parsed
        // reply with another code gives status 0.
        if (entity != null && entity.statusCode.equals("0")) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    @SneakyThrows
    public ResultHolder loadBooks(DeviceInfo device) {
        // Serves the stored book list when there is one, and otherwise downloads all books once
        // and caches them. The result is a BookListEntity in holder.extra, with holder.count set
        // to its number of books.
        ResultHolder holder = new ResultHolder();
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Reads personId from the stored login result before it is known whether a network call
        // will happen. The lookup therefore runs on both paths.
        LoginResultEntity loginResult = LoginResultStore.getLoginResult(context);
        parameters.add(new BasicNameValuePair("personId", loginResult.personId));
        BookListEntity entity;
        List<BookEntity> bookList = loadBooksByPage(0).dataList;
        if (bookList != null && !bookList.isEmpty()) {
            LogUtils.verbose("dddddddd", "不为空" + bookList.size() + "bookname:" + bookList.get(0).bookName);
        }
        // Local path: wraps the stored books, and attaches the child series of all series ("" id,
        // page 0) only when at least one exists. Otherwise childSeriesBooksList keeps whatever a
        // new BookListEntity holds.
        if (bookList != null && bookList.size() > 0) {
            entity = new BookListEntity();
            entity.dataList = bookList;
            List<ChildSerieEntity> localSeries = loadLocalChildSeries("", 0);
            if (localSeries != null && localSeries.size() > 0) {
                entity.childSeriesBooksList = localSeries;
            }
        } else {
            LogUtils.verbose("dddddddd", "j2");
            String result;
            // Network path: the reply comes from device.getSimSerial() or getAllBooks.do with the
            // personId added above, and is cached when it parses to a non-null entity.
            if (DeviceInfo.isEnabled()) {
                result = device.getSimSerial();
            } else {
                result = dbHelper.getRequest("sync-data-mobile!", "getAllBooks.do", parameters);

            }
            JSONObject json = new JSONObject(result);
            LogUtils.verbose("dddddddd", "j3");
            entity = BookListEntity.parse(json);
            LogUtils.verbose("dddddddd", "j4");
            if (entity != null) {
                cacheBooks(entity);
            }
            // Both book-state flags are set after every network load, whether or not parsing
            // produced an entity. The local path leaves them unchanged.
            BookStateStore.setBookDownloadFinished(context, true);
            BookStateStore.setUpdateBookOpen(context, false);
        }
        // Status 2 whenever entity is non-null. count then reads entity.dataList.size(), so a
        // parsed entity with a null dataList would throw here.
        if (entity instanceof BookListEntity) {
            holder.status = 2;
            holder.extra = entity;
            holder.count = entity.dataList.size();
            LogUtils.verbose("dddddddd", "j5");
        } else {
            holder.status = 0;
            LogUtils.verbose("dddddddd", "j6");
        }
        return holder;
    }

    /*
     * 提交大机组信息
     */
    @SneakyThrows
    public ResultHolder submitBigUnitInfo(BigUnitEntity entity, String gpsLocation, String gpsBase, String wifiBase, boolean isNeedSecurity) {
        // Posts the large-unit form. It starts from the pairs returned by
        // entity.getBigUnitDataArrayList(), adds the optional location pairs, and sends them to
        // submitLargeunitInfo.do.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Replaces the new list with the one returned by the entity. The location pairs below are
        // appended to that returned list.
        parameters = entity.getBigUnitDataArrayList();

        //GPS定位
        if (gpsLocation != null && !"".equals(gpsLocation.trim()))
            parameters.add(new BasicNameValuePair("gpsLocation", gpsLocation));
        //基站GPS
        if (gpsBase != null && !"".equals(gpsBase.trim()))
            parameters.add(new BasicNameValuePair("baseGPS", gpsBase));
        //wifi定位
        if (wifiBase != null && !"".equals(wifiBase.trim()))
            parameters.add(new BasicNameValuePair("wifiLocation", wifiBase));


        String result = null;
        // isNeedSecurity picks postFormSecure or postForm for the same endpoint. When DeviceInfo
        // is enabled, both branches take device.getModel() alike.
        if (isNeedSecurity) {
            if (DeviceInfo.isEnabled()) {
                result = device.getModel();
            } else {
                result = dbHelper.postFormSecure("largeunit-boot-mobile!", "submitLargeunitInfo.do", parameters);
            }
        } else {
            if (DeviceInfo.isEnabled()) {
                result = device.getModel();
            } else {
                result = dbHelper.postForm("largeunit-boot-mobile!", "submitLargeunitInfo.do", parameters);
            }
        }
        JSONObject json = new JSONObject(result);
        SubmitBigUnitInfoEntity infoEntity = SubmitBigUnitInfoEntity.parse(json);
        // This call alone also sets holder.success. Status 2 follows any non-null parse, whatever
        // the reply's own code.
        if (infoEntity instanceof SubmitBigUnitInfoEntity) {
            holder.status = 2;
            holder.success = true;
            holder.extra = infoEntity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /*
     * 根据机型加载栏目列表
     */
    public ResultHolder loadColumnsForMachine(MachineEntity machine, String match) {
        // Works only from local data and sends no request. Each stored column gets its dataList
        // replaced with the books that LibraryDao finds for the machine, the column id and the
        // match text.
        ResultHolder holder = new ResultHolder();
        ColumnListEntity entity = new ColumnListEntity();
        ArrayList<ColumnEntity> localColumns = loadLocalColumns();
        if (localColumns.size() > 0) {
            for (ColumnEntity columnEntity : localColumns) {
                // A new LibraryDao is built for every column. With N columns, this loop runs N
                // searches, one per column id.
                List<BookEntity> bookList = new LibraryDao(context).searchBooksForMachine(machine, columnEntity.id, match);
                columnEntity.dataList = bookList;
            }
            entity.dataList = localColumns;
        }
        // With no stored columns, dataList keeps whatever a new ColumnListEntity holds, and that
        // decides between status 2 and 0. Extra and count are set only when there is at least one
        // column.
        if (entity.dataList != null) {
            holder.status = 2;
            if (entity.dataList.size() > 0) {
                holder.extra = entity.dataList;
                holder.count = entity.dataList.size();
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取备用开机密码
     */
    @SneakyThrows
    public ResultHolder getSpareBootPassword(PwdEntity clientEntity, boolean needSecuriy) {
        // Sends client and project details to getSpareBootPwd.do. mainAddress joins province, city
        // and district with no separator: "A", "B", "C" give "ABC", and a null part is written as
        // "null" by string concatenation.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        //手机号
        parameters.add(new BasicNameValuePair("phone", clientEntity.phone));
        //条形码
        parameters.add(new BasicNameValuePair("barCodeId", clientEntity.stripeCode));

        //省市县
        parameters.add(new BasicNameValuePair("mainAddress", clientEntity.province + clientEntity.city + clientEntity.district));
        //详细地址
        parameters.add(new BasicNameValuePair("detailAddress", clientEntity.street));
        //项目名称
        parameters.add(new BasicNameValuePair("projectName", clientEntity.projectName));
        //甲方负责人
        parameters.add(new BasicNameValuePair("owner", clientEntity.ownerName));
        //甲方电话
        parameters.add(new BasicNameValuePair("ownerPhone", clientEntity.ownerPhone));
        parameters.add(new BasicNameValuePair("industry", clientEntity.industry));
        parameters.add(new BasicNameValuePair("remark", clientEntity.remark));

        String result = null;
        // needSecuriy picks getSecure or getRequest for the same endpoint. This call has no
        // DeviceInfo branch.
        if (needSecuriy) {
            result = dbHelper.getSecure("spare-boot-mobile!", "getSpareBootPwd.do", parameters);
        } else {
            result = dbHelper.getRequest("spare-boot-mobile!", "getSpareBootPwd.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        SpareBootPasswordEntity entity = SpareBootPasswordEntity.parse(json);
        if (entity instanceof SpareBootPasswordEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 根据机型和栏目加载book列表
     *
     * @param seriesId
     * @param childSerieId
     * @return
     */
    public ResultHolder loadChildSeriesBooks(String seriesId, String childSerieId) {
        // Reads the stored books of one child series and sends no request. A null list gives
        // status 0, and an empty one gives status 2 without extra or count.
        ResultHolder holder = new ResultHolder();
        ChildSerieEntity entity = new ChildSerieEntity();
        entity.dataList = loadLocalBooks(seriesId, childSerieId);
        if (entity.dataList != null) {
            holder.status = 2;
            if (entity.dataList.size() > 0) {
                holder.extra = entity.dataList;
                holder.count = entity.dataList.size();
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 分页获取视频
     *
     * @param id
     * @param personId
     * @param pageNum
     * @return
     */
    @SneakyThrows
    public ResultHolder getVideosByType(String id, String personId, int pageNum) {
        // Pages through videos of one type. Success is decided by whether the reply has a "list"
        // key, not by a statusCode field.
        ResultHolder holder = new ResultHolder();
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("typeId", id));
        parameters.add(new BasicNameValuePair("personId", personId));
        // The int page becomes a string (3 gives "3"). pageSize is fixed at "10", but count is the
        // real number of videos parsed, not Integer.MAX_VALUE.
        parameters.add(new BasicNameValuePair("pageNum", pageNum + ""));
        parameters.add(new BasicNameValuePair("pageSize", "10"));
        String result = dbHelper.postForm("video-mobile!", "getAllVideosByTypeId.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.has("list")) {
            holder.status = 2;
            JSONArray jArray = json.getJSONArray("list");
            if (jArray != null && jArray.length() > 0) {
                List<VideoTypeEntity> videos = new ArrayList<VideoTypeEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    VideoTypeEntity video = VideoTypeEntity.parse(jArray.getJSONObject(i));
                    videos.add(video);
                }
                holder.extra = videos;
                holder.count = videos.size();
            }
        } else {
            // On failure, the server's msg, when present, is copied into holder.data for the
            // caller to show.
            holder.status = 0;
            if (json.has("msg")) {
                holder.data = json.getString("msg");
            }
        }
        return holder;
    }

    /**
     * 分页获取消息
     *
     * @param dateFrom
     * @param pageNum
     * @param type
     * @param seriesId
     * @param message
     * @return
     */
    @SneakyThrows
    public ResultHolder getMessagesFromDate(String dateFrom, String pageNum,
                                            String type, String seriesId, String message) {
        // Pages through messages for the logged-in person. It stores every returned message
        // locally and then refreshes each one's read state, so the local message table also grows
        // from paging.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        LoginResultEntity lognInfo = LoginResultStore.getLoginResult(context);
        parameters.add(new BasicNameValuePair("personId", lognInfo.personId));

        parameters.add(new BasicNameValuePair("pageSize",
                String.valueOf(10)));
        parameters.add(new BasicNameValuePair("pageNum", String
                .valueOf(pageNum)));
        parameters.add(new BasicNameValuePair("type", String.valueOf(type)));
        // dateFrom and seriesId must be non-null because trim() is called on them. Blank values
        // are left out of the request, while message may be null or empty and is then left out.
        if (!"".equals(dateFrom.trim()))
            parameters.add(new BasicNameValuePair("dateFrom", String.valueOf(dateFrom)));
        if (!TextUtils.isEmpty(message)) {
            parameters.add(new BasicNameValuePair("keywords", message));
        }
        if (!"".equals(seriesId.trim()))
            parameters.add(new BasicNameValuePair("seriesId", String.valueOf(seriesId)));

        String result = null;
        if (DeviceInfo.isEnabled()) {
            // When DeviceInfo is enabled the reply comes from device.getNetworkType(); otherwise
            // it comes from getMessagesFromDate.do.
            result = device.getNetworkType();
        } else {
            result = dbHelper.getRequest("message-mobile!", "getMessagesFromDate.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        MessagesListEntity entity = MessagesListEntity.parse(json, 0);
        if (entity.dataList != null) {
            MessagesDao mdao = new MessagesDao(context);
            // Insert runs before the per-message refresh, so refreshReadStatus acts on rows that
            // already exist.
            mdao.insertMessages(entity.dataList);
            for (int i = 0; i < entity.dataList.size(); i++) {
                mdao.refreshReadStatus(entity.dataList.get(i));
            }

            holder.status = 2;
            if (entity.dataList.size() > 0) {
                holder.extra = entity.dataList;
                // A page of exactly 10 reports count Integer.MAX_VALUE; a page of 4 reports 4.
                holder.count = isFullPage(entity.dataList.size()) ? Integer.MAX_VALUE
                        : entity.dataList.size();
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 登录
     *
     * @param loginName
     * @param password
     * @param imei
     * @param activeCode
     * @param identityCode
     * @param codeType
     * @return
     */
    @SneakyThrows
    public ResultHolder appLogin(String loginName, String password,
                                 String imei, String activeCode, String identityCode, int codeType) {
        // Logs in with phone and one-time code, and sends the app version, the IMEI and the fixed
        // appType "Android". The parsed LoginResultEntity is returned in extra and is not stored
        // here.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", loginName));
        parameters.add(new BasicNameValuePair("onlyCode", password));
        parameters.add(new BasicNameValuePair("appVersion", AppVersionUtil.getAppVersionName(context)));
        parameters.add(new BasicNameValuePair("imeiCode", imei));
        parameters.add(new BasicNameValuePair("appType", "Android"));
        // activeCode and identityCode must both be non-null. Both are sent only when both are
        // non-empty; if either is empty, neither is sent.
        if (!activeCode.equals("") && !identityCode.equals("")) {
            parameters.add(new BasicNameValuePair("activeCode", activeCode));
            parameters.add(new BasicNameValuePair("identityCode", identityCode));
        }

        String result = null;
        // codeType 1 or higher picks getSecure, and 0 or below picks getRequest. When DeviceInfo
        // is enabled, both branches read device.getLine1Number().
        if (codeType >= 1) {
            if (DeviceInfo.isEnabled()) {
                result = device.getLine1Number();
            } else {
                result = dbHelper.getSecure("person-mobile!", "appLoginsForNew.do", parameters);
            }
        } else {
            if (DeviceInfo.isEnabled()) {
                result = device.getLine1Number();
            } else {
                result = dbHelper.getRequest("person-mobile!", "appLoginsForNew.do", parameters);
            }
        }

        JSONObject json = new JSONObject(result);
        LoginResultEntity entity = LoginResultEntity.parse(json);
        LogUtils.info("DATA", "jsonString：" + result);
        if (entity instanceof LoginResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 通过个人信息，获取培训资料
     *
     * @param studytypeId
     * @param childtypeId
     * @param keywords
     * @param title
     * @param pageNum
     * @param personId
     * @return
     */
    @SneakyThrows
    public ResultHolder getStudyDataByPerson(String studytypeId,
                                             String childtypeId, String keywords, String title,
                                             String pageNum, String personId) {
        // Calls loadStudyDataForPerson first, which issues its own request with the logged-in
        // personId and swallows errors. Its list is then used to copy evaluations onto this page's
        // items.
        ResultHolder tmpHolder = loadStudyDataForPerson();

        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        LoginResultEntity loginInfo = LoginResultStore.getLoginResult(context);


        parameters.add(new BasicNameValuePair("studytypeId", studytypeId));
        parameters.add(new BasicNameValuePair("childtypeId", childtypeId));
        parameters.add(new BasicNameValuePair("keywords", keywords));
        parameters.add(new BasicNameValuePair("type", title));
        parameters.add(new BasicNameValuePair("pageNum", pageNum));
        // Requests pages of 20 items, unlike the video, message and feedback calls, which use 10.
        parameters.add(new BasicNameValuePair("pageSize", "20"));
        parameters.add(new BasicNameValuePair("personId", personId));

        String result = dbHelper.getRequest("train-mobile!",
                "getNewStudyDataListByPersonId.do", parameters);

        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("studydataList");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<StudyEntity> studies = new ArrayList<StudyEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    StudyEntity study = StudyEntity.parse(jArray.getJSONObject(i));
                    studies.add(study);
                }
                holder.extra = studies;
                // Unchecked cast of the first call's extra. It is a List<StudyEntity> on that
                // call's status-2 path and null otherwise, in which case the merge is skipped.
                List<StudyEntity> tmpList = (List<StudyEntity>) tmpHolder.extra;
                if (tmpList != null) {
                    // Copies the evaluation onto every item whose id matches a personal item,
                    // comparing each pair. Example: page ids [1,2,3] and personal ids [2] update
                    // only item 2. With duplicate personal ids, the last match wins.
                    for (int i = 0; i < studies.size(); i++) {
                        for (int j = 0; j < tmpList.size(); j++) {
                            if (studies.get(i).id.equals(tmpList.get(j).id)) {
                                studies.get(i).setEvaluate(tmpList.get(j).getEvaluate());
                            }
                        }
                    }
                }
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取培训资料
     *
     * @param studytypeId
     * @param childtypeId
     * @param time
     * @param title
     * @param keywords
     * @param type
     * @param pageNum
     * @return
     */
    @SneakyThrows
    public ResultHolder getStudyDataPage(String studytypeId,
                                         String childtypeId, String time, String title, String keywords, String type, String pageNum) {
        // Pages sale training material, 20 per page. Status 2 carries the parsed list, 1 means the
        // request succeeded with an empty array, and 0 means statusCode was not "0".
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("studytypeId", studytypeId));
        parameters.add(new BasicNameValuePair("childtypeId", childtypeId));
        parameters.add(new BasicNameValuePair("keywords", keywords));
        parameters.add(new BasicNameValuePair("title", title));
        parameters.add(new BasicNameValuePair("time", time));
        parameters.add(new BasicNameValuePair("type", type));
        parameters.add(new BasicNameValuePair("pageNum", pageNum));
        parameters.add(new BasicNameValuePair("pageSize", "20"));

        String result = dbHelper.getRequest(
                "sale-train-mobile!", "getStudyDataList.do", parameters);

        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("studydataList");
            // length() is never negative, and getJSONArray throws rather than returning null, so
            // this test always passes once the array exists. Only the inner zero-length check
            // matters.
            if (jArray != null && jArray.length() >= 0) {
                if (jArray.length() == 0) {
                    holder.status = 1;
                } else {
                    holder.status = 2;
                    List<StudyEntity> studies = new ArrayList<StudyEntity>();
                    for (int i = 0; i < jArray.length(); i++) {
                        StudyEntity study = StudyEntity.parse(jArray.getJSONObject(i));
                        studies.add(study);
                    }
                    holder.extra = studies;
                }
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取开机密码
     */
    @SneakyThrows
    public ResultHolder getBootPassword(String phone, String barCode, String location, String gpsBase,
                                        String wifi, String bakProvince, String bakCity, String province, String city,
                                        String region, String street, String project, String chairman, String proPhone, String remark, String industry,
                                        String waterpipeLength, String machineHeight, String machineBackWaterHeight, String waterpipeMacroStipule, String waterpipeRefrigerant, String connectorSize,
                                        String matchWaterbox, String installationSite, String constructionArea, String crossCode, String latitudeStr,
                                        String longitudeStr, String operationSite, boolean isNeedSecurity) {
        // Builds the boot-password form. phone and barCode are always sent; the location and
        // installation fields only when non-blank; the address, project, owner and coordinate
        // fields always. The reply becomes a BootPasswordEntity.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("phone", phone)); //手机
        parameters.add(new BasicNameValuePair("barCodeId", barCode)); //条形码
        //GPS定位
        if (location != null && !"".equals(location.trim()))
            parameters.add(new BasicNameValuePair("gpsLocation", location));
        //基站GPS
        if (gpsBase != null && !"".equals(gpsBase.trim()))
            parameters.add(new BasicNameValuePair("baseLocation", gpsBase));
        //wifi定位
        if (wifi != null && !"".equals(wifi.trim()))
            parameters.add(new BasicNameValuePair("wifiLocation", wifi));
        if (!TextUtils.isEmpty(operationSite)) {
            parameters.add(new BasicNameValuePair("operationSite", operationSite));
        }
        if (!TextUtils.isEmpty(crossCode)) {
            parameters.add(new BasicNameValuePair("crossCode", crossCode));
        }
        // Each optional measurement is sent only when non-null and non-blank after trim, so "  "
        // is dropped while "0" is sent.
        if (waterpipeLength != null && waterpipeLength.trim().length() > 0) {
            parameters.add(new BasicNameValuePair("ioConnectionLength", waterpipeLength)); //进出水管长度
        }
        if (machineHeight != null && machineHeight.trim().length() > 0) {
            parameters.add(new BasicNameValuePair("dropHeight", machineHeight)); //机组最大落差
        }
        if (machineBackWaterHeight != null && machineBackWaterHeight.trim().length() > 0) {
            parameters.add(new BasicNameValuePair("inDropHeight", machineBackWaterHeight)); //机组回水落差
        }
        if (waterpipeMacroStipule != null && waterpipeMacroStipule.trim().length() > 0) {
            parameters.add(new BasicNameValuePair("tubeLength", waterpipeMacroStipule)); //干管长度
        }
        if (waterpipeRefrigerant != null && waterpipeRefrigerant.trim().length() > 0) {
            parameters.add(new BasicNameValuePair("addCoolantWeight", waterpipeRefrigerant)); //加冷媒量
        }
        if (connectorSize != null && connectorSize.trim().length() > 0) {
            parameters.add(new BasicNameValuePair("diameter", connectorSize)); //水路接头尺寸
        }
        if (matchWaterbox != null && matchWaterbox.trim().length() > 0) {
            parameters.add(new BasicNameValuePair("matchWaterbox", matchWaterbox)); //匹配水箱
        }
        if (installationSite != null && installationSite.trim().length() > 0) {
            parameters.add(new BasicNameValuePair("installationSite", installationSite));
        }
        if (constructionArea != null && constructionArea.trim().length() > 0) {
            parameters.add(new BasicNameValuePair("constructionArea", constructionArea)); //工程面积
        }
        // Latitude, longitude and the backup and main address fields are added even when null. The
        // pair then carries a null value to dbHelper.
        parameters.add(new BasicNameValuePair("latitude", latitudeStr)); //纬度
        parameters.add(new BasicNameValuePair("longitude", longitudeStr)); //经度
        parameters.add(new BasicNameValuePair("bakProvince", bakProvince));
        parameters.add(new BasicNameValuePair("bakCity", bakCity));

        parameters.add(new BasicNameValuePair("province", province)); //省份
        parameters.add(new BasicNameValuePair("city", city));   //城市
        parameters.add(new BasicNameValuePair("region", region)); //区
        parameters.add(new BasicNameValuePair("street", street));  //街道
        parameters.add(new BasicNameValuePair("projectName", project)); //项目名称
        parameters.add(new BasicNameValuePair("owner", chairman)); //甲方负责人
        parameters.add(new BasicNameValuePair("ownerPhone", proPhone)); //甲方电话
        parameters.add(new BasicNameValuePair("industry", industry)); //行业
        // remark must be non-null because equals is called on it. An empty remark is left out of
        // the request.
        if (!remark.equals("")) {
            parameters.add(new BasicNameValuePair("remark", remark)); //备注
        }
        String result = null;
        // isNeedSecurity picks postFormSecure or postForm for getBootPwd.do. When DeviceInfo is
        // enabled, both branches read device.getModel().
        if (isNeedSecurity) {
            if (DeviceInfo.isEnabled()) {
                result = device.getModel();
            } else {
                result = dbHelper.postFormSecure("boot-mobile!", "getBootPwd.do", parameters);
            }
        } else {
            if (DeviceInfo.isEnabled()) {
                result = device.getModel();
            } else {
                result = dbHelper.postForm("boot-mobile!", "getBootPwd.do", parameters);
            }
        }
        LogUtils.debug("DATA", "获取开机密码---");
        JSONObject json = new JSONObject(result);
        BootPasswordEntity entity = BootPasswordEntity.parse(json);
        if (entity instanceof BootPasswordEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /*
     * 提交签名
     */
    @SneakyThrows
    public ResultHolder submitSign(String personId, String phone, String unitId, String barcode, String path, boolean isNeedSecurity) {
        // Posts a signature record to submitSign.do. unitId is sent under identityCode and path
        // under finished. The reply is parsed with the same SubmitBigUnitInfoEntity used by
        // submitBigUnitInfo.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phone));
        parameters.add(new BasicNameValuePair("personId", personId));
        parameters.add(new BasicNameValuePair("identityCode", unitId));
        parameters.add(new BasicNameValuePair("barcode", barcode));
        parameters.add(new BasicNameValuePair("finished", path));

        String result = null;
        // Secure or plain form post is chosen by isNeedSecurity. With DeviceInfo enabled,
        // device.getModel() is used in either case.
        if (isNeedSecurity) {
            if (DeviceInfo.isEnabled()) {
                result = device.getModel();
            } else {
                result = dbHelper.postFormSecure("largeunit-boot-mobile!", "submitSign.do", parameters);
            }
        } else {
            if (DeviceInfo.isEnabled()) {
                result = device.getModel();
            } else {
                result = dbHelper.postForm("largeunit-boot-mobile!", "submitSign.do", parameters);
            }
        }
        JSONObject json = new JSONObject(result);
        SubmitBigUnitInfoEntity entity = SubmitBigUnitInfoEntity.parse(json);
        if (entity instanceof SubmitBigUnitInfoEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 提交竞品信息
     *
     * @param personId
     * @param brand
     * @param topic
     * @param content
     * @param parames
     * @param fileSet
     * @param key
     * @return
     */
    @SneakyThrows
    public ResultHolder submitVieInfo(String personId, String brand,
                                      String topic, String content, List<String> parames, List<String> fileSet, String key) {
        // Uploads competitor information as multipart. The four text fields go in parameters,
        // while parames, fileSet and key are passed through to dbHelper.uploadMultipart unchanged.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("personId", personId));
        parameters.add(new BasicNameValuePair("brand", brand));
        parameters.add(new BasicNameValuePair("topic", topic));
        parameters.add(new BasicNameValuePair("content", content));

        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getOsVersion();
        } else {
            result = dbHelper.uploadMultipart("vieinfo-mobile!",
                    "submitVieinfo.do", parameters, parames, fileSet, key);
        }

        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 提交反馈
     */
    @SneakyThrows
    public ResultHolder submitFeedback(String personId, String brand, String topic,
                                       String content, List<String> parames, List<String> fileSet, String typeId, String style, String type, String code) {
        // Uploads a feedback entry as multipart. brand is sent as seriesId, style as
        // applianceType, type as feedbackType and code as barcode, and typeId is handed to
        // uploadMultipart as its last argument.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("personId", personId));
        parameters.add(new BasicNameValuePair("seriesId", brand));
        parameters.add(new BasicNameValuePair("topic", topic));
        parameters.add(new BasicNameValuePair("content", content));
        parameters.add(new BasicNameValuePair("applianceType", style));
        parameters.add(new BasicNameValuePair("feedbackType", type));
        parameters.add(new BasicNameValuePair("barcode", code));

        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getOsVersion();
        } else {
            result = dbHelper.uploadMultipart("feedback-mobile!",
                    "submitFeedBack.do", parameters, parames, fileSet, typeId);
        }

        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 加载系列
     *
     * @param isUpdate
     * @return
     * @throws JSONException
     */
    public ResultHolder loadSeries(boolean isUpdate) throws JSONException {
        // With isUpdate false, the stored series are served and the server is asked only when none
        // are stored. With isUpdate true, they are always fetched and cached again. Example: 5
        // stored series and isUpdate false give count 5 with no request.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        SerieListEntity entity = null;
        boolean isDB = !isUpdate;
        if (isDB) {
            List<SerieEntity> series = loadLocalSeries();
            if (series.size() > 0) {
                entity = new SerieListEntity();
                entity.dataList = series;
            } else {
                entity = fetchSeries(device, parameters);
            }
        } else {
            if (isUpdate) {
                entity = fetchSeries(device, parameters);
            }
        }
        // Status 2 needs only a non-null dataList. An empty list yields status 2 with extra and
        // count left unset.
        if (entity.dataList != null) {
            holder.status = 2;
            if (entity.dataList.size() > 0) {
                holder.extra = entity.dataList;
                holder.count = entity.dataList.size();
            }

        } else {
            holder.status = 0;
        }

        return holder;
    }

    /**
     * 加载全部教材列表
     *
     * @param isUpdate 是否需要更新
     * @param pageNum  第几页
     * @return
     */
    public ResultHolder loadBookList(boolean isUpdate, int pageNum) {
        // Returns the books of one page grouped into child series. Page 0 may come from the
        // server: always when isUpdate is true, and only when nothing is stored otherwise. Every
        // other page comes from the local store, or is an empty list when the store has none.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        BookListEntity entity = null;
        List<BookEntity> bookList;
        Log.d("HctController", "开始从服务器获取All Books，然后insert 到Db");
        // Series are read from the local store before any book fetch, so this call never refreshes
        // them. A series saved by a later loadSeries is grouped only on a later call.
        List<SerieEntity> series = loadLocalSeries();
        //获取在线或本地books
        if (!isUpdate) {
            // Example, isUpdate false: a stored page 2 is returned as is, an empty page 2 becomes
            // an empty list, and an empty page 0 triggers fetchBooks, which caches the download.
            bookList = loadBooksByPage(pageNum).dataList;
            if (bookList != null && bookList.size() > 0) {
                entity = new BookListEntity();
                entity.dataList = bookList;
            } else {
                if (pageNum != 0) {
                    entity = new BookListEntity();
                    bookList = new ArrayList<BookEntity>();
                    entity.dataList = bookList;
                } else {
                    entity = fetchBooks(device, parameters);
                }
            }
        } else {
            if (!isUpdate) {
                entity = null;
            } else {
                // With isUpdate true, a non-zero page still comes only from the store and never
                // from the server.
                if (pageNum != 0) {
                    bookList = loadBooksByPage(pageNum).dataList;
                    if (bookList != null && bookList.size() > 0) {
                        entity = new BookListEntity();
                    } else {
                        entity = new BookListEntity();
                        bookList = new ArrayList<BookEntity>();
                    }
                    entity.dataList = bookList;
                } else {
                    // With isUpdate true, page 0 is always downloaded, even when books are already
                    // stored, and the result is cached by fetchBooks.
                    entity = fetchBooks(device, parameters);
                }
            }
        }
        if (entity.dataList != null) {
            // Records that the book list was initialised whenever dataList is non-null, including
            // an empty page. Then it builds the grouped list, whose size becomes holder.count.
            BookStateStore.setBookListInitFinished(context, true);
            holder.status = 2;

            //构建教材数据
            List<ChildSerieEntity> list = buildChildSeries(series, entity.dataList, pageNum);
            holder.extra = list;
            holder.count = list.size();
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * Reads every stored series. loadSeries and loadBookList call size() or iterate it directly.
     */
    public List<SerieEntity> loadLocalSeries() {
        return new LibraryDao(context).getAllSeries();
    }

    /**
     * Reads the stored child series of one series for a page. An empty serieId is what loadBooks
     * passes to ask for all series.
     */
    public List<ChildSerieEntity> loadLocalChildSeries(String serieId, int pageNum) {
        return new LibraryDao(context).getChildSeries(serieId, pageNum);
    }

    @SneakyThrows
    public JSONObject requestAccountActivateCode(String phone, String imei,
                                                 String identityCode) {
        // Requests an account activation code and returns the raw reply object, leaving the status
        // check to the caller. The imei argument is sent under the key userName.
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phone));
        parameters.add(new BasicNameValuePair("userName", imei));
        parameters.add(new BasicNameValuePair("identityCode", identityCode));

        String result = null;

        result = dbHelper.getRequest("account-mobile!", "getAccountActivateCode.do", parameters);

        JSONObject json = new JSONObject(result);
        return json;
    }

    @SneakyThrows
    public JSONObject verifyActivateCode(String phone, String imei,
                                         String identityCode, String activeCode) {
        // Sends the code to compareActivateCode.do and returns the raw reply object. The IMEI is
        // sent as userName, matching requestAccountActivateCode.
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phone));
        parameters.add(new BasicNameValuePair("userName", imei));
        parameters.add(new BasicNameValuePair("identityCode", identityCode));
        parameters.add(new BasicNameValuePair("activeCode", activeCode));
        String result = null;
        result = dbHelper.getRequest("account-mobile!", "compareActivateCode.do", parameters);
        JSONObject json = new JSONObject(result);
        return json;
    }

    @SneakyThrows
    public JSONObject requestActivateCode(String phone, String identityCode, boolean isNeedSecurity) {
        // Requests an activation code by phone and identity code. isNeedSecurity picks getSecure
        // or getRequest, and the raw reply object is returned.
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phone));
        parameters.add(new BasicNameValuePair("identityCode", identityCode));

        String result = null;
        if (isNeedSecurity) {
            result = dbHelper.getSecure("account-mobile!", "getActivateCode.do", parameters);
        } else {
            result = dbHelper.getRequest("account-mobile!", "getActivateCode.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        return json;
    }

    @SneakyThrows
    public ResultHolder getRecentMessages() {
        // Brings the local message table in line with the server's recent messages for the
        // logged-in person, then returns what queryRecentList reads from the table rather than the
        // server list.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        LoginResultEntity loginInfo = LoginResultStore.getLoginResult(context);
        parameters.add(new BasicNameValuePair("personId", loginInfo.personId));

        String result = null;

        if (DeviceInfo.isEnabled()) {
            result = device.getBrand();
        } else {
            // When DeviceInfo is enabled, the reply comes from device.getBrand() instead of
            // getRecentMessages.do.
            result = dbHelper.getRequest("message-mobile!", "getRecentMessages.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        MessagesListEntity entity = MessagesListEntity.parse(json, 1);
        if (entity.dataList != null) {
            MessagesDao mdao = new MessagesDao(context);
            holder.status = 2;
            // Only a non-empty server list triggers the sync. An empty list leaves every stored
            // message in place.
            if (entity.dataList.size() > 0) {
                // 删除本地有而服务器已不再返回的消息
                List<MessagesListEntity.MessagesEntity> tmp = new ArrayList<MessagesListEntity.MessagesEntity>();
                // Each stored message whose id is absent from the server list is collected and
                // deleted in one call. Example: stored ids [1,2,3] against server ids [2,3,4]
                // delete 1; the insert below then adds 4.
                List<MessagesListEntity.MessagesEntity> mList = mdao.queryAll();
                if (mList != null && !mList.isEmpty()) {
                    Iterator<MessagesListEntity.MessagesEntity> iterator = mList.iterator();
                    while (iterator.hasNext()) {
                        MessagesListEntity.MessagesEntity messagesEntity = iterator.next();
                        boolean bFounded = containsMessage(entity.dataList, messagesEntity);
                        if (!bFounded) {
                            tmp.add(messagesEntity);
                        }
                    }
                    if (!tmp.isEmpty()) {
                        mdao.deleteMessages(tmp);
                    }
                }
                mdao.insertMessages(entity.dataList);
            }
            // Extra and count come from the local query, so they may include messages stored by
            // getMessagesFromDate as well as this sync.
            List<MessagesListEntity.MessagesEntity> tmpList = mdao.queryRecentList();
            holder.extra = tmpList;
            holder.count = tmpList.size();
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * Reports whether any message in the list has the same id as messageItem. A null or empty
     * list, or a null item, gives false.
     */
    private static boolean containsMessage(List<MessagesListEntity.MessagesEntity> messagesEntityList, MessagesListEntity.MessagesEntity messageItem) {
        if (messagesEntityList == null || messagesEntityList.isEmpty() || messageItem == null) {
            return false;
        }
        int bFounded = 0;
        Iterator<MessagesListEntity.MessagesEntity> iterator = messagesEntityList.iterator();
        while (iterator.hasNext()) {
            MessagesListEntity.MessagesEntity messagesEntity = iterator.next();
            // The loop stops at the first match, so bFounded is only ever 0 or 1. Each message in
            // the list must have a non-null id, or equals throws.
            if (messagesEntity.id.equals(messageItem.id)) {
                bFounded++;
                break;
            }

        }
        return bFounded > 0;
    }

    @SneakyThrows
    public ResultHolder assignLogin(String phone) {
        // Sends only the phone to assignLogin.do, or reads device.getLine1Number() when DeviceInfo
        // is enabled. The reply becomes an AssignLoginEntity.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phone));

        String result = null;

        if (DeviceInfo.isEnabled()) {
            result = device.getLine1Number();
        } else {
            result = dbHelper.getRequest("person-mobile!", "assignLogin.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        AssignLoginEntity entity = AssignLoginEntity.parse(json);
        if (entity instanceof AssignLoginEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    @SneakyThrows
    public ResultHolder submitScore(String id, String score) {
        // Posts a score for the item with the given id to feedback-mobile!. When DeviceInfo is
        // enabled, the reply comes from device.getOsVersion() instead.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("score", score));
        parameters.add(new BasicNameValuePair("id", id));

        String result = null;

        if (DeviceInfo.isEnabled()) {
            result = device.getOsVersion();
        } else {
            result = dbHelper.postForm("feedback-mobile!", "submitScore.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    @SneakyThrows
    public ResultHolder searchVideos(String content, String personId, int pageNum) {
        // Searches videos by text, 10 per page. As with getVideosByType, the "list" key decides
        // success, and count is the real number of items found.
        ResultHolder holder = new ResultHolder();
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("searchCriteria", content));
        parameters.add(new BasicNameValuePair("personId", personId));
        parameters.add(new BasicNameValuePair("pageNum", pageNum + ""));
        parameters.add(new BasicNameValuePair("pageSize", "10"));
        String result = dbHelper.postForm("video-mobile!", "searchVideoByCriteria.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.has("list")) {
            holder.status = 2;
            JSONArray jArray = json.getJSONArray("list");
            if (jArray != null && jArray.length() > 0) {
                List<VideoTypeEntity> videos = new ArrayList<VideoTypeEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    VideoTypeEntity video = VideoTypeEntity.parse(jArray.getJSONObject(i));
                    videos.add(video);
                }
                holder.extra = videos;
                holder.count = videos.size();
            }
        } else {
            holder.status = 0;
            if (json.has("msg")) {
                holder.data = json.getString("msg");
            }
        }
        return holder;
    }

    @SneakyThrows
    public ResultHolder submitChapterSuggest(String personId, String entryTitleId, String content) {
        // Posts a suggestion about one chapter entry to chapter-mobile!. When DeviceInfo is
        // enabled, the reply comes from device.getOsVersion().
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("personId", personId));
        parameters.add(new BasicNameValuePair("entryTitleId", entryTitleId));
        parameters.add(new BasicNameValuePair("content", content));


        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getOsVersion();
        } else {
            result = dbHelper.postForm("chapter-mobile!",
                    "submitChapterSuggest.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 手机反馈
     *
     * @param score
     * @param scoreContent
     * @param personId
     * @param timeLength
     * @return
     */
    @SneakyThrows
    public ResultHolder submitPhoneFeedback(String score, String scoreContent, String personId, String timeLength) {
        // Sends score, comment, person and time length through getRequest. When DeviceInfo is
        // enabled, the reply comes from device.getOsVersion() instead.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("score", score));
        parameters.add(new BasicNameValuePair("scoreContent", scoreContent));
        parameters.add(new BasicNameValuePair("personId", personId));
        parameters.add(new BasicNameValuePair("timeLength", timeLength));

        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getOsVersion();
        } else {
            result = dbHelper.getRequest("phone-feedback-mobile!", "submitPhoneFeedBack.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取培训联系表
     *
     * @param studytypeId
     * @param childtypeId
     * @param keywords
     * @param title
     * @param pageNum
     * @return
     */
    @SneakyThrows
    public ResultHolder getStudyDataListWithEvaluation(String studytypeId,
                                                       String childtypeId, String keywords, String title,
                                                       String pageNum) {
        // Same flow as getStudyDataByPerson, but against train-mobile!/getStudyDataList.do and
        // with no personId in the page request. Evaluations still come from the personal list
        // loaded first.
        ResultHolder tmpHolder = loadStudyDataForPerson();

        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        LoginResultEntity loginInfo = LoginResultStore.getLoginResult(context);


        parameters.add(new BasicNameValuePair("studytypeId", studytypeId));
        parameters.add(new BasicNameValuePair("childtypeId", childtypeId));
        parameters.add(new BasicNameValuePair("keywords", keywords));
        parameters.add(new BasicNameValuePair("type", title));
        parameters.add(new BasicNameValuePair("pageNum", pageNum));
        parameters.add(new BasicNameValuePair("pageSize", "20"));

        String result = dbHelper.getRequest("train-mobile!",
                "getStudyDataList.do", parameters);

        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("studydataList");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<StudyEntity> studies = new ArrayList<StudyEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    StudyEntity study = StudyEntity.parse(jArray.getJSONObject(i));
                    studies.add(study);
                }
                holder.extra = studies;
                // The personal list is null whenever loadStudyDataForPerson did not reach status
                // 2, and then no evaluation is copied.
                List<StudyEntity> tmpList = (List<StudyEntity>) tmpHolder.extra;
                if (tmpList != null) {
                    for (int i = 0; i < studies.size(); i++) {
                        for (int j = 0; j < tmpList.size(); j++) {
                            if (studies.get(i).id.equals(tmpList.get(j).id)) {
                                studies.get(i).setEvaluate(tmpList.get(j).getEvaluate());
                            }
                        }
                    }
                }
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取多条件搜索的培训列表
     *
     * @param studytypeId
     * @param childtypeId
     * @param keywords
     * @param title
     * @param pageNum
     * @param trainType
     * @return
     */
    @SneakyThrows
    public ResultHolder getNewPersonStudyDataList(String studytypeId,
                                                  String childtypeId, String keywords, String title,
                                                  String pageNum, String trainType) {
        // Same flow again, against getNewPersonStudyDataList.do with a trainType filter. Items are
        // merged with the personal list by id.
        ResultHolder tmpHolder = loadStudyDataForPerson();

        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        LoginResultEntity loginInfo = LoginResultStore.getLoginResult(context);


        parameters.add(new BasicNameValuePair("studytypeId", studytypeId));
        parameters.add(new BasicNameValuePair("childtypeId", childtypeId));
        parameters.add(new BasicNameValuePair("keywords", keywords));
        parameters.add(new BasicNameValuePair("type", title));
        parameters.add(new BasicNameValuePair("pageNum", pageNum));
        parameters.add(new BasicNameValuePair("pageSize", "20"));
        parameters.add(new BasicNameValuePair("trainType", trainType));
        // personId here is AppConfig.lastServiceCode rather than the stored login result that
        // loadStudyDataForPerson uses.
        parameters.add(new BasicNameValuePair("personId", AppConfig.lastServiceCode));

        String result = dbHelper.getRequest("train-mobile!",
                "getNewPersonStudyDataList.do", parameters);

        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("studydataList");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<StudyEntity> studies = new ArrayList<StudyEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    StudyEntity study = StudyEntity.parse(jArray.getJSONObject(i));
                    studies.add(study);
                }
                holder.extra = studies;
                List<StudyEntity> tmpList = (List<StudyEntity>) tmpHolder.extra;
                if (tmpList != null) {
                    for (int i = 0; i < studies.size(); i++) {
                        for (int j = 0; j < tmpList.size(); j++) {
                            if (studies.get(i).id.equals(tmpList.get(j).id)) {
                                studies.get(i).setEvaluate(tmpList.get(j).getEvaluate());
                            }
                        }
                    }
                }
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 大机组搜索
     *
     * @param phoneOrProject
     * @param personId
     * @param isNeedSecurity
     * @return
     */
    @SneakyThrows
    public ResultHolder searchBigUnitInfo(String phoneOrProject,
                                          String personId, boolean isNeedSecurity) {
        // Searches large-unit records by phone or project text for a person. The form goes through
        // postFormSecure or postForm as isNeedSecurity says, or comes from device.getModel() when
        // DeviceInfo is enabled.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phoneOrProject));
        parameters.add(new BasicNameValuePair("personId", personId));
        String result = null;
        if (isNeedSecurity) {
            if (DeviceInfo.isEnabled()) {
                result = device.getModel();
            } else {
                result = dbHelper.postFormSecure("largeunit-boot-mobile!", "searchUnitInfoByPerson.do", parameters);
            }
        } else {
            if (DeviceInfo.isEnabled()) {
                result = device.getModel();
            } else {
                result = dbHelper.postForm("largeunit-boot-mobile!", "searchUnitInfoByPerson.do", parameters);
            }
        }
        LogUtils.info("DATA", "大机组=" + result);
        JSONObject json = new JSONObject(result);
        BigUnitPasswordStatusEntity entity = BigUnitPasswordStatusEntity.parse(json);
        // Needs both a parsed entity and statusCode "0". Extra is then built by
        // parseJSONForBigUnit from the same reply JSON, not from the entity's own fields.
        if (entity instanceof BigUnitPasswordStatusEntity && entity.statusCode.equals("0")) {
            holder.status = 2;
            holder.extra = entity.parseJSONForBigUnit(json);
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 加载机型
     *
     * @param isUpdate
     * @return
     * @throws JSONException
     */
    public ResultHolder loadMachines(boolean isUpdate) throws JSONException {
        // Machines follow the same rule as loadSeries. Stored ones are served unless isUpdate is
        // true or none are stored, in which case they are fetched and cached.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        MachineListEntity entity = null;
        boolean isDB = !isUpdate;
        if (isDB) {
            List<MachineEntity> machines = loadAllLocalMachines();
            if (machines.size() > 0) {
                entity = new MachineListEntity();
                entity.dataList = machines;
            } else {
                entity = fetchMachines(device, parameters);
            }
        } else {
            if (isUpdate) {
                entity = fetchMachines(device, parameters);
            }
        }
        if (entity.dataList != null) {
            holder.status = 2;
            if (entity.dataList.size() > 0) {
                holder.extra = entity.dataList;
                holder.count = entity.dataList.size();
            }
        } else {
            holder.status = 0;
        }

        return holder;
    }

    /**
     * 获取启动界面信息
     *
     * @return
     */
    public ResultHolder getLoadingInfo() throws JSONException {
        // Has no DeviceInfo branch and declares JSONException instead of using @SneakyThrows. Any
        // parsed LoadingInfoEntity gives status 2.
        ResultHolder holder = new ResultHolder();
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String result;
        LoadingInfoEntity entity;
        result = dbHelper.getRequest("loading-mobile!", "getLoadingInfo.do", parameters);
        entity = LoadingInfoEntity.parse(new JSONObject(result));
        if (entity instanceof LoadingInfoEntity) {
            holder.status = 2;
            holder.extra = entity;
            LogUtils.debug("HctController", "getLoadingInfo:" + JSON.toJSONString(entity));
        } else {
            holder.status = 0;
        }

        return holder;
    }

    /*
     * 获取关联提示
     */
    @SneakyThrows
    public ResultHolder getRelevanceHint(String codeId) {
        // Sends machineId through postFormShortTimeout, the only call here that uses that variant.
        Log.d("rrrrrrrrrr", "getRelevanceHint");
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("machineId", codeId));
        String result = dbHelper.postFormShortTimeout("boot-mobile!", "getRelevanceHint.do", parameters);

        JSONObject json = new JSONObject(result);
        LogUtils.info("DATA", "getRelevanceHint" + json);
        RelevanceEntity entity = RelevanceEntity.getInstance().parse(json);
        LogUtils.info("DATA", "getRelevanceHint result=" + JSON.toJSONString(entity));
        if (entity instanceof RelevanceEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /*
     * 我的反馈
     */
    @SneakyThrows
    public ResultHolder getMyFeedbacks(String personId, String pageNum) {
        // Pages through the person's feedback, 10 per page. holder.message carries entity.phone,
        // and count follows the full-page rule of isFullPage.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("pageSize", String.valueOf(10)));
        parameters.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        parameters.add(new BasicNameValuePair("personId", personId));
        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getManufacturer();
        } else {
            result = dbHelper.getRequest("feedback-mobile!", "getFeedBackJsonByPersonId.do", parameters);
        }
        JSONObject json = new JSONObject(result);
        LogUtils.info("DATA", "我的反馈 =" + result);
        FeedBackListEntity entity = FeedBackListEntity.parse(json);
        if (entity.dataList != null) {
            holder.status = 2;
            if (entity.dataList.size() > 0) {
                holder.message = entity.phone;
                holder.extra = entity.dataList;
                holder.count = isFullPage(entity.dataList.size()) ? Integer.MAX_VALUE : entity.dataList.size();
                // Only page "1" is written to FeedBackDao.syncList, so later pages never reach the
                // local store. pageNum must be non-null.
                if (pageNum.equals("1")) {
                    FeedBackDao dao = new FeedBackDao(context);
                    dao.syncList(entity);
                }
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 提交教材反馈
     */
    @SneakyThrows
    public ResultHolder submitBookSuggest(String personId, String bookId, String suggest) {
        // Posts a suggestion about one book to book-mobile!. When DeviceInfo is enabled, the reply
        // comes from device.getOsVersion().
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("personId", personId));
        parameters.add(new BasicNameValuePair("bookId", bookId));
        parameters.add(new BasicNameValuePair("content", suggest));

        String result = null;

        if (DeviceInfo.isEnabled()) {
            result = device.getOsVersion();
        } else {
            result = dbHelper.postForm("book-mobile!",
                    "submitBookSuggest.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取考试列表
     *
     * @param CriteriaId
     * @param seriesId
     * @param time
     * @param name
     * @return
     */
    @SneakyThrows
    public ResultHolder getExamPages(String CriteriaId, String seriesId, String time, String name) {
        // Lists sale exam papers filtered by module, series, name and time, with keys under the
        // saleExamPage. prefix. Status 1 means an empty list, 2 a non-empty one.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("saleExamPage.moduleId", CriteriaId));//考试模块id
        parameters.add(new BasicNameValuePair("saleExamPage.seriesId", seriesId));//产品id
        parameters.add(new BasicNameValuePair("saleExamPage.name", name));//搜索关键字
        parameters.add(new BasicNameValuePair("time", time));//时间

        String result = dbHelper.getRequest("sale-exam-mobile!", "getExamPagesList.do", parameters);

        JSONObject json = new JSONObject(result);
        LogUtils.debug("pm", "exam list:" + json);

        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("data");
            if (jArray != null && jArray.length() >= 0) {
                if (jArray.length() == 0) {
                    holder.status = 1;
                } else {
                    holder.status = 2;
                    List<ExamPaperEntity> papers = new ArrayList<ExamPaperEntity>();
                    for (int i = 0; i < jArray.length(); i++) {
                        ExamPaperEntity paper = ExamPaperEntity.getInstance().parse(jArray.getJSONObject(i));
                        papers.add(paper);
                    }
                    holder.extra = papers;
                }
            } else {

                holder.status = 0;
            }
        } else {

            holder.status = 0;
        }
        return holder;

    }

    /**
     * 提交考试卷
     *
     * @param personId
     * @param pageId
     * @param score
     * @param remark
     * @param isPass
     * @return
     */
    @SneakyThrows
    public ResultHolder submitExamPage(String personId, String pageId, String score, String remark, String isPass) {
        // Submits an exam result with keys under the examPersonPage. prefix to exam-mobile!.
        // remark is left out when null or empty; isPass and score are sent as given.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("examPersonPage.personId", personId));//id
        parameters.add(new BasicNameValuePair("examPersonPage.pageId", pageId));
        parameters.add(new BasicNameValuePair("examPersonPage.score", score));//分数
        if (!TextUtils.isEmpty(remark))
            parameters.add(new BasicNameValuePair("examPersonPage.remark", remark));
        parameters.add(new BasicNameValuePair("examPersonPage.isPass", isPass));

        String result = dbHelper.getRequest("exam-mobile!", "submitPage.do", parameters);
        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        // A null check that has the same effect as the instanceof tests elsewhere. Status 2
        // follows any parsed reply.
        if (entity != null) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 加载栏目列表
     *
     * @param isUpdate
     * @return
     */
    public ResultHolder loadColumns(boolean isUpdate) throws JSONException {
        // Columns are served from the store unless isUpdate is true or the store is empty; then
        // they are fetched, cached when dataList is non-null, and returned.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        ColumnListEntity entity = null;
        if (!isUpdate) {
            ArrayList<ColumnEntity> entities = loadLocalColumns();
            if (entities.size() > 0) {
                entity = new ColumnListEntity();
                entity.dataList = entities;
            }
            // entity stays null when no columns are stored, so this test sends the empty-store
            // case to the server.
            if (entity == null || entity.dataList == null
                    || entity.dataList.size() == 0) {
                entity = fetchColumns(device, parameters);
            }
        } else {
            if (isUpdate) {
                entity = fetchColumns(device, parameters);
            }
        }
        if (entity.dataList != null) {
            holder.status = 2;
            if (entity.dataList.size() > 0) {
                holder.extra = entity.dataList;
                holder.count = entity.dataList.size();
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取dataversionCodeValue
     *
     * @return
     */
    public ResultHolder getDataVersionCode() throws JSONException {
        // Reads the data version code from getDataVersionCode.do, or from device.getTotalMemory()
        // when DeviceInfo is enabled. Extra holds the parsed DataVersionCodeEntity.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getTotalMemory();
        } else {
            result = dbHelper.getRequest("sync-data-mobile!", "getDataVersionCode.do", parameters);
        }
        JSONObject json = new JSONObject(result);
        DataVersionCodeEntity entity = DataVersionCodeEntity.parse(json);
        if (entity instanceof DataVersionCodeEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 加载所有视频
     */
    @SneakyThrows
    public ResultHolder getVideos(String id) {
        // Fetches all videos for a person through postForm. The "list" key decides success, and
        // msg goes to holder.data on failure.
        ResultHolder holder = new ResultHolder();
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("personId", id));
        String result = dbHelper.postForm("video-mobile!", "getAllVideos.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.has("list")) {
            holder.status = 2;
            JSONArray jArray = json.getJSONArray("list");
            if (jArray != null && jArray.length() > 0) {
                List<VideoTypeEntity> videos = new ArrayList<VideoTypeEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    VideoTypeEntity video = VideoTypeEntity.parse(jArray.getJSONObject(i));
                    videos.add(video);
                }
                holder.extra = videos;
                holder.count = videos.size();
            }
        } else {
            holder.status = 0;
            if (json.has("msg")) {
                holder.data = json.getString("msg");
            }
        }
        return holder;
    }

    /*
     * 问题与建议
     */
    @SneakyThrows
    public ResultHolder getOpencaseFeedbacks(String personId, String pageNum) {
        // Same paging as getMyFeedbacks, against opencase-mobile!. Results are not written to any
        // local store on any page.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("pageSize", String.valueOf(10)));
        parameters.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        parameters.add(new BasicNameValuePair("personId", personId));
        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getManufacturer();
        } else {
            result = dbHelper.getRequest("opencase-mobile!", "getOpencaseJsonByPersonId.do", parameters);
        }
        JSONObject json = new JSONObject(result);
        FeedBackListEntity entity = FeedBackListEntity.parse(json);
        if (entity.dataList != null) {
            holder.status = 2;
            if (entity.dataList.size() > 0) {
                holder.message = entity.phone;
                holder.extra = entity.dataList;
                holder.count = isFullPage(entity.dataList.size()) ? Integer.MAX_VALUE : entity.dataList.size();
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /*
     * 发送我的反馈评论
     */
    @SneakyThrows
    public ResultHolder addFeedbackMessage(String personId, String feedbackId, String content) {
        // Posts a comment on one feedback item to feedback-mobile!. When DeviceInfo is enabled,
        // the reply comes from device.getOsVersion().
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("personId", personId));
        parameters.add(new BasicNameValuePair("feedbackId", feedbackId));
        parameters.add(new BasicNameValuePair("content", content));

        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getOsVersion();
        } else {
            result = dbHelper.postForm("feedback-mobile!",
                    "addFeedbackMessage.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 提交考试卷
     *
     * @param personId
     * @param pageId
     * @param score
     * @param remark
     * @param isPass
     * @return
     */
    @SneakyThrows
    public ResultHolder submitSaleExamPage(String personId, String pageId, String score, String remark, String isPass) {
        // Submits a sale exam result with keys under saleExamPersonPage.; remark is omitted when
        // null or empty. Status 2 follows any parsed reply.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("saleExamPersonPage.personId", personId));//id
        parameters.add(new BasicNameValuePair("saleExamPersonPage.pageId", pageId));
        parameters.add(new BasicNameValuePair("saleExamPersonPage.score", score));//分数
        if (!TextUtils.isEmpty(remark))
            parameters.add(new BasicNameValuePair("saleExamPersonPage.remark", remark));
        parameters.add(new BasicNameValuePair("saleExamPersonPage.isPass", isPass));

        String result = dbHelper.getRequest("sale-exam-mobile!", "submitPage.do", parameters);
        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取教材dataversionCodeValue
     *
     * @return
     */
    public ResultHolder getBookDataVersionCode() throws JSONException {
        // Same as getDataVersionCode, but for book data. The DeviceInfo path reads
        // device.getAvailableStorage().
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getAvailableStorage();
        } else {
            result = dbHelper.getRequest("sync-data-mobile!", "getBookDataVersionCode.do", parameters);
        }
        JSONObject json = new JSONObject(result);
        DataVersionCodeEntity entity = DataVersionCodeEntity.parse(json);
        if (entity instanceof DataVersionCodeEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 通过视频ID加载对应视频
     *
     * @param id
     * @return
     */
    @SneakyThrows
    public ResultHolder getVideoDetail(String id) {
        // Status is set to 2 without checking the reply, so any JSON object is accepted and parsed
        // into a VideoDetailEntity.
        ResultHolder holder = new ResultHolder();
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("id", id));

        String result = dbHelper.getRequest("video-mobile!", "getVideoDetailById.do", parameters);
        JSONObject json = new JSONObject(result);
        holder.status = 2;
        holder.extra = VideoTypeEntity.VideoDetailEntity.parse(json);
        return holder;
    }

    /*
     * 提交问题与建议
     */
    @SneakyThrows
    public ResultHolder submitReport(String personId, String content) {
        // Sends a report through getRequest. When DeviceInfo is enabled, the reply comes from
        // device.getSdkVersion() instead.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("personId", personId));
        parameters.add(new BasicNameValuePair("content", content));

        String result = null;

        if (DeviceInfo.isEnabled()) {
            result = device.getSdkVersion();
        } else {
            result = dbHelper.getRequest("report-mobile!",
                    "submitReport.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 添加点赞/踩数
     *
     * @param id
     * @param studyDataId
     * @param utype
     * @return
     */
    @SneakyThrows
    public ResultHolder addStudyCount(String id, String studyDataId, String utype) {
        // utype "1" posts to addStudyPraiseCount.do, and any other value, including "0", posts to
        // addStudyStepCount.do. utype must be non-null.
        DeviceInfo device = new DeviceInfo(context);
        ResultHolder holder = new ResultHolder();
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("studyId", studyDataId));
        parameters.add(new BasicNameValuePair("personId", id));
        String url;
        if (utype.equals("1")) {
            url = "addStudyPraiseCount.do";
        } else {
            url = "addStudyStepCount.do";
        }
        String result = dbHelper.postForm("statistics-mobile!", url, parameters);
        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取培训类型
     *
     * @return
     */
    public ResultHolder getAllStudyTypes() throws JSONException {
        // Lists training types from train-mobile!. An empty studytypes array gives status 0,
        // unlike getSaleChildTypes, which uses 1.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String result = dbHelper.getRequest("train-mobile!", "getAllStudyType.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("studytypes");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<AttrEntity> types = new ArrayList<AttrEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    AttrEntity entity = AttrEntity.parse(jArray.getJSONObject(i));
                    types.add(entity);
                }
                holder.extra = types;
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 根据消息id获取消息详情
     *
     * @param id
     * @return
     */
    @SneakyThrows
    public ResultHolder getMessageById(String id) {
        // Loads one message by id, or reads device.getDisplaySize() when DeviceInfo is enabled.
        // The reply is parsed as a single MessagesEntity and is not stored locally.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("id", id));

        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getDisplaySize();
        } else {
            result = dbHelper.getRequest("message-mobile!", "getMessageById.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        MessagesEntity entity = MessagesEntity
                .parse(json);
        if (entity instanceof MessagesEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }

        return holder;
    }

    /**
     * 获取书籍zip
     *
     * @param serieId
     * @param bookId
     * @return
     */
    public ResultHolder loadBookZip(String serieId, String bookId)
            throws IOException, JSONException {
        // Reads the book's text with TextFileReader.readPreparedText for the series and book,
        // parses it, and stores it through cacheBookZip before returning it. A read failure throws
        // IOException to the caller.
        ResultHolder holder = new ResultHolder();

        String result = TextFileReader.readPreparedText(serieId, bookId);
        BookZipTxtEntity entity = BookZipTxtEntity.parse(new JSONObject(result));
        if (entity instanceof BookZipTxtEntity) {
            if (entity != null) {
                cacheBookZip(entity, bookId);
            }
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }

        return holder;
    }

    /**
     * 根据名称搜索考试
     *
     * @param CriteriaId
     * @param seriesId
     * @param name
     * @return
     */
    @SneakyThrows
    public ResultHolder getExamPagesByName(String CriteriaId, String seriesId, String name) {
        // Name search on exam-mobile! with keys under the examPage. prefix. Unlike getExamPages,
        // an empty result gives status 0 rather than 1.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("examPage.moduleId", CriteriaId));//考试模块id
        parameters.add(new BasicNameValuePair("examPage.seriesId", seriesId));//产品id
        parameters.add(new BasicNameValuePair("examPage.name", name));//搜索关键字

        String result = dbHelper.getRequest("exam-mobile!", "getExamPagesList.do", parameters);


        JSONObject json = new JSONObject(result);

        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<ExamPaperEntity> papers = new ArrayList<ExamPaperEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    ExamPaperEntity paper = ExamPaperEntity.getInstance().parse(jArray.getJSONObject(i));
                    papers.add(paper);
                }
                holder.extra = papers;
            } else {

                holder.status = 0;
            }
        } else {

            holder.status = 0;
        }
        return holder;

    }

    /**
     * 通过个人信息，获取培训资料
     *
     * @return
     */
    public ResultHolder loadStudyDataForPerson() {
        // Loads every study item linked to the logged-in person. Any exception, whether from the
        // request or from parsing, is caught and printed, leaving the holder as first constructed
        // with extra unset.
        ResultHolder holder = new ResultHolder();
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        LoginResultEntity loginInfo = LoginResultStore.getLoginResult(context);
        parameters.add(new BasicNameValuePair("personId", loginInfo.personId));

        try {
            String result = dbHelper.postForm(
                    "train-mobile!", "getStudyDataListByPersonId.do", parameters);

            JSONObject json = new JSONObject(result);
            if (json.getString("statusCode").equals("0")) {
                JSONArray jArray = json.getJSONArray("studydataList");
                if (jArray != null && jArray.length() > 0) {
                    holder.status = 2;
                    List<StudyEntity> studies = new ArrayList<StudyEntity>();
                    for (int i = 0; i < jArray.length(); i++) {
                        StudyEntity study = StudyEntity.parse(jArray.getJSONObject(i));
                        studies.add(study);
                    }
                    holder.extra = studies;
                } else {
                    holder.status = 0;

                }
            } else {
                holder.status = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder;
    }

    /**
     * 检查新版本
     *
     * @return
     */
    @SneakyThrows
    public ResultHolder checkVersion(String clientVersion) {
        // Sends the client version with type "0". Extra holds the parsed CheckVersionEntity for
        // the caller to compare.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("clientVersion", clientVersion));
        parameters.add(new BasicNameValuePair("type", "0"));

        String result = null;

        if (DeviceInfo.isEnabled()) {
            result = device.getLocale();
        } else {
            result = dbHelper.getRequest("version-mobile!",
                    "checkVersion.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        Log.i("update", "服务器APP版本" + result);
        CheckVersionEntity entity = CheckVersionEntity
                .parse(json);
        if (entity instanceof CheckVersionEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 根据EntryId获取标题
     *
     * @return
     */
    public ResultHolder getEntryCatalog(String bookid, String entryCatalogId) {
        // Reads one catalog entry of a book from EntryDao without any request. Null gives status
        // 0.
        ResultHolder holder = new ResultHolder();
        EntryDao dao = new EntryDao(context);
        EntryCatalogEntity entity = dao.findEntryCatalog(bookid, entryCatalogId);
        if (entity instanceof EntryCatalogEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取考试模块列表
     */
    public ResultHolder getExamModules() throws JSONException {
        // Lists exam modules from exam-mobile! and logs the raw reply. An empty data array gives
        // status 0.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String result = null;

        result = dbHelper.getRequest("exam-mobile!", "getExamModule.do", parameters);
        LogUtils.verbose("HctController", "jsonString = " + result);
        JSONObject json = new JSONObject(result);

        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<AttrEntity> modules = new ArrayList<AttrEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    AttrEntity module = AttrEntity.parse(jArray.getJSONObject(i));
                    modules.add(module);
                }
                holder.extra = modules;
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 根据搜索内容，获取机型列表
     *
     * @param content
     * @return
     */
    public ResultHolder getLocalMachines(String content) {
        // Filters stored machines by the search text. A null list gives status 0, and an empty one
        // gives status 2 with extra and count unset.
        ResultHolder holder = new ResultHolder();
        MachineListEntity entity = new MachineListEntity();
        entity.dataList = loadLocalMachines(content);

        if (entity.dataList != null) {
            holder.status = 2;
            if (entity.dataList.size() > 0) {
                holder.extra = entity.dataList;
                holder.count = entity.dataList.size();
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 根据页容量和页码获得目录单页数据
     *
     * @param pageSize
     * @param pageNum
     * @return
     */
    public ResultHolder getEntryCatalogByPage(String pageSize, String pageNum) {
        // Passes page size and number as strings to EntryDao.getCatalogTree. A null tree gives
        // status 0.
        ResultHolder holder = new ResultHolder();
        EntryDao dao = new EntryDao(context);
        EntryCatalogEntity entity = dao.getCatalogTree(pageSize, pageNum);
        if (entity instanceof EntryCatalogEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取培训资料类型
     *
     * @return
     */
    public ResultHolder getAllSaleStudyTypes() throws JSONException {
        // Same as getAllStudyTypes against sale-train-mobile!. An empty list again gives status 0.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String result = dbHelper.getRequest("sale-train-mobile!", "getAllStudyType.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("studytypes");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<AttrEntity> types = new ArrayList<AttrEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    AttrEntity entity = AttrEntity.parse(jArray.getJSONObject(i));
                    types.add(entity);
                }
                holder.extra = types;
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /*
     * 根据信息类型获取内容
     */
    @SneakyThrows
    public ResultHolder getSupportInfo(String infoType) {
        // Fetches content for one info type, or reads device.getSimOperator() when DeviceInfo is
        // enabled. Extra holds the parsed SupportMidEntity.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("infoType", infoType));

        String result = null;

        if (DeviceInfo.isEnabled()) {
            result = device.getSimOperator();
        } else {
            result = dbHelper.getRequest("info-mobile!", "getContentByInfoType.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        SupportMidEntity entity = SupportMidEntity.parse(json);
        if (entity instanceof SupportMidEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 根据条目id加载条目文本
     *
     * @return
     */
    public ResultHolder getEntryTitle(String bookId, String entryId) {
        // Reads one stored entry of a book through EntryDao. A null entry gives status 0.
        ResultHolder holder = new ResultHolder();
        EntryDao dao = new EntryDao(context);
        EntryEntity result = dao.getEntry(bookId, entryId);
        if (result instanceof EntryEntity) {
            holder.status = 2;
            holder.extra = result;
        } else {
            holder.status = 0;
        }

        return holder;
    }

    /**
     * 获取最新培训资料
     *
     * @return
     */
    @SneakyThrows
    public ResultHolder getRecentStudyData() {
        // Asks sale-train-mobile! for the person's latest material with first set to "1". count is
        // the number of parsed items.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        LoginResultEntity loginInfo = LoginResultStore.getLoginResult(context);
        parameters.add(new BasicNameValuePair("personId", loginInfo.personId));
        parameters.add(new BasicNameValuePair("first", "1"));
        String result = null;

        if (DeviceInfo.isEnabled()) {
            result = device.getCpuModel();
        } else {
            result = dbHelper.getRequest("sale-train-mobile!", "getStudyDataList.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("studydataList");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<StudyEntity> studies = new ArrayList<StudyEntity>();
                Log.e("pm", "recent data:" + jArray);
                for (int i = 0; i < jArray.length(); i++) {
                    StudyEntity study = StudyEntity.parse(jArray.getJSONObject(i));
                    studies.add(study);
                }
                holder.extra = studies;
                holder.count = studies.size();
            } else {
                holder.status = 0;

            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /*
     * 增加教材点击次数
     */
    @SneakyThrows
    public ResultHolder addClickCount(String bookName) {
        // Reports a click on a book by name to statistics-mobile!. When DeviceInfo is enabled, the
        // reply comes from device.getCpuModel().
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("bookName", bookName));
        String result = null;

        if (DeviceInfo.isEnabled()) {
            result = device.getCpuModel();
        } else {
            result = dbHelper.getRequest("statistics-mobile!",
                    "addClickCount.do", parameters);
        }
        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 根据entryId获取章节文本
     *
     * @return
     */
    public ResultHolder getBookZip(String bookId, String entryId) {
        // Reads stored book text with its entries from EntryDao. loadBookZip is what puts it
        // there.
        ResultHolder holder = new ResultHolder();
        EntryDao dao = new EntryDao(context);
        BookZipTxtEntity result = dao.getBookWithEntries(bookId, entryId);
        if (result instanceof BookZipTxtEntity) {
            holder.status = 2;
            holder.extra = result;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取零售考试模块列表
     *
     * @return
     */
    public ResultHolder getSaleExamModules() throws JSONException {
        // Same as getExamModules against sale-exam-mobile!, without logging the reply.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        String result = dbHelper.getRequest("sale-exam-mobile!", "getExamModule.do", parameters);
        JSONObject json = new JSONObject(result);

        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<AttrEntity> modules = new ArrayList<AttrEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    AttrEntity module = AttrEntity.parse(jArray.getJSONObject(i));
                    modules.add(module);
                }
                holder.extra = modules;
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /*
     * 增加视频播放次数
     */
    @SneakyThrows
    public ResultHolder addVideoPlayCount(String videoPartId) {
        // Reports one play of a video part to statistics-mobile!. When DeviceInfo is enabled, the
        // reply comes from device.getCpuModel().
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("videoPartId", videoPartId));
        String result = null;

        if (DeviceInfo.isEnabled()) {
            result = device.getCpuModel();
        } else {
            result = dbHelper.getRequest("statistics-mobile!",
                    "addVideoPlayCount.do", parameters);
        }
        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 添加视频播放记录
     *
     * @param id
     * @param useId
     * @return
     */
    @SneakyThrows
    public ResultHolder addVideoPlayRecord(String id, String useId) {
        // Issues the personal study-data request before recording the play. The play record itself
        // depends only on the statusCode of its own reply.
        ResultHolder tmpHolder = loadStudyDataForPerson();

        ResultHolder holder = new ResultHolder();

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("videoPartId", id));
        parameters.add(new BasicNameValuePair("personId", useId));
        DeviceInfo device = new DeviceInfo(context);
        String result = null;

        result = dbHelper.getRequest("statistics-mobile!",
                "addVideoPlayRecord.do", parameters);
        JSONObject json = new JSONObject(result);


        // statusCode "0" gives status 2 and any other code gives 0. A missing statusCode throws
        // through @SneakyThrows.
        boolean isSuccess = json.getString("statusCode").equals("0") ? true
                : false;

        holder.status = isSuccess ? 2
                : 0;
        return holder;

    }

    /**
     * 获取最新的考试列表
     *
     * @return
     */
    @SneakyThrows
    public ResultHolder getRecentExamPages() {
        // Lists the person's most recent sale exam papers with first "1". count is the number
        // parsed.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        LoginResultEntity loginInfo = LoginResultStore.getLoginResult(context);
        parameters.add(new BasicNameValuePair("personId", loginInfo.personId));
        parameters.add(new BasicNameValuePair("first", "1"));

        String result = dbHelper.getRequest("sale-exam-mobile!", "getExamPagesList.do", parameters);

        LogUtils.debug("pm", "recent exam list row row:" + result);
        JSONObject json = new JSONObject(result);
        LogUtils.debug("pm", "recent exam list row:" + json);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("data");
            LogUtils.debug("pm", "recent exam list:" + jArray);
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<ExamPaperEntity> papers = new ArrayList<ExamPaperEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    ExamPaperEntity paper = ExamPaperEntity.getInstance().parse(jArray.getJSONObject(i));
                    papers.add(paper);
                }
                holder.extra = papers;
                holder.count = papers.size();
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 增加视频下载次数
     *
     * @param id
     * @return
     */
    @SneakyThrows
    public ResultHolder addVideoDownloadCount(String id) {
        // Reports one download of a video part to statistics-mobile!. When DeviceInfo is enabled,
        // the reply comes from device.getCpuModel().
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("videoPartId", id));

        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getCpuModel();
        } else {
            result = dbHelper.getRequest("statistics-mobile!", "addVideoDownloadCount.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        ResultEntity entity = ResultEntity.parse(json);
        if (entity instanceof ResultEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 添加视频下载记录
     *
     * @param id
     * @param userId
     * @return
     */
    @SneakyThrows
    public ResultHolder addVideoDownloadRecord(String id, String userId) {
        // Same shape as addVideoPlayRecord, for a download, against addVideoDownloadRecord.do.
        // Only statusCode decides the status.
        ResultHolder tmpHolder = loadStudyDataForPerson();

        ResultHolder holder = new ResultHolder();

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("videoPartId", id));
        parameters.add(new BasicNameValuePair("personId", userId));
        DeviceInfo device = new DeviceInfo(context);
        String result = null;

        result = dbHelper.getRequest("statistics-mobile!",
                "addVideoDownloadRecord.do", parameters);
        JSONObject json = new JSONObject(result);

        boolean isSuccess = json.getString("statusCode").equals("0") ? true
                : false;

        holder.status = isSuccess ? 2
                : 0;
        return holder;
    }

    public ResultHolder getNewStudyDataList() throws JSONException {
        // Sends an empty parameter list to getNewStudyDataList.do. When DeviceInfo is enabled, the
        // reply comes from device.getCpuModel().
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        LoginResultEntity loginInfo = LoginResultStore.getLoginResult(context);

        String result = null;

        if (DeviceInfo.isEnabled()) {
            result = device.getCpuModel();
        } else {
            result = dbHelper.getRequest("train-mobile!", "getNewStudyDataList.do", parameters);//培训列表
        }

        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("studydataList");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<StudyEntity> studies = new ArrayList<StudyEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    StudyEntity study = StudyEntity.parse(jArray.getJSONObject(i));
                    studies.add(study);
                }
                holder.extra = studies;
                holder.count = studies.size();
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }


    /*
     * 获取教材点击次数
     */
    @SneakyThrows
    public ResultHolder getBookClicks(String Id) {
        // Sends the Id argument under machineId. The reply, or device.getTimeZone() when
        // DeviceInfo is enabled, becomes a BookClickListEntity.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("machineId", Id));

        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getTimeZone();
        } else {
            result = dbHelper.getRequest("sync-data-mobile!", "getBookClick.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        BookClickListEntity entity = BookClickListEntity.parse(json);
        if (entity instanceof BookClickListEntity) {
            holder.status = 2;
            holder.extra = entity;
        } else {
            holder.status = 0;
        }

        return holder;
    }

    /**
     * 添加教材下载记录
     *
     * @param id
     * @param useId
     * @return
     */
    @SneakyThrows
    public ResultHolder addDownloadRecord(String id, String useId) {
        // Sends id under bookName with the person id to addDownloadRecord.do. Status follows only
        // the reply's statusCode.
        ResultHolder tmpHolder = loadStudyDataForPerson();

        ResultHolder holder = new ResultHolder();

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("bookName", id));
        parameters.add(new BasicNameValuePair("personId", useId));
        DeviceInfo device = new DeviceInfo(context);
        String result = null;
        result = dbHelper.getRequest("statistics-mobile!",
                "addDownloadRecord.do", parameters);
        JSONObject json = new JSONObject(result);
        boolean isSuccess = json.getString("statusCode").equals("0") ? true
                : false;

        holder.status = isSuccess ? 2
                : 0;
        return holder;
    }

    /*
     * 获取SerieEntity
     */
    public ResultHolder getSerieWithChildren(String id) {
        // Combines local data only: the stored series plus its page-0 child series. A missing
        // series gives status 0.
        ResultHolder holder = new ResultHolder();

        SerieEntity serie = loadSerie(id);
        if (serie != null) {
            serie.childList = loadLocalChildSeries(id, 0);
        }

        if (serie instanceof SerieEntity) {
            holder.status = 2;
            holder.extra = serie;
        } else {
            holder.status = 0;
        }
        return holder;

    }

    /**
     * 添加教材点击数
     *
     * @param id
     * @param useId
     * @return
     */
    @SneakyThrows
    public ResultHolder addClickRecord(String id, String useId) {
        // Records a book click per person, with id sent as bookName. It follows the same pattern
        // as addDownloadRecord.
        ResultHolder tmpHolder = loadStudyDataForPerson();

        ResultHolder holder = new ResultHolder();

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("bookName", id));
        parameters.add(new BasicNameValuePair("personId", useId));
        DeviceInfo device = new DeviceInfo(context);
        String result = null;
        result = dbHelper.getRequest("statistics-mobile!",
                "addClickRecord.do", parameters);
        JSONObject json = new JSONObject(result);
        boolean isSuccess = json.getString("statusCode").equals("0") ? true
                : false;

        holder.status = isSuccess ? 2
                : 0;
        return holder;
    }

    /**
     * 获取登录积分和排名
     *
     * @param personId 人id
     * @return
     */
    @SneakyThrows
    public ResultHolder getLoginPoints(String personId) {
        // Fetches login points and rank. Every parsed reply is also saved through
        // PersonPointsStore, whatever its statusCode.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("personId", personId));
        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getLine1Number();
        } else {
            result = dbHelper.getRequest("person-mobile!", "getLoginPoint.do", parameters);
        }

        JSONObject json = new JSONObject(result);
        PersonPotinsEntity entity = PersonPotinsEntity.parse(json);
        if (entity instanceof PersonPotinsEntity) {
            holder.status = 2;
            holder.extra = entity;
            PersonPointsStore.savePersonPoints(context, entity);
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取员工开机密码列表
     *
     * @param barCode  条形码
     * @param personId 员工id
     * @return
     */
    @SneakyThrows
    public ResultHolder getSetupInfoList(String barCode, String personId) {
        // Lists boot-password records for a barcode and person from the bootList array. An empty
        // array gives status 0.
        ResultHolder tmpHolder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("barCodeId", barCode));
        parameters.add(new BasicNameValuePair("personId", personId));
        String result = dbHelper.getRequest("boot-mobile!", "getSetupInfoList.do", parameters);
        JSONObject json = new JSONObject(result);

        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("bootList");
            if (jArray != null && jArray.length() > 0) {
                List<MachineSearchEntity> entities = new ArrayList<MachineSearchEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    MachineSearchEntity entity = MachineSearchEntity.parseJson(jArray.getJSONObject(i));
                    entities.add(entity);
                }
                tmpHolder.status = 2;
                tmpHolder.extra = entities;
            } else {
                tmpHolder.status = 0;
            }
        } else {
            tmpHolder.status = 0;
        }
        return tmpHolder;
    }

    /**
     * 获得子培训类型列表
     *
     * @return
     */
    @SneakyThrows
    public ResultHolder getChildTypes(String typeId) {
        // Lists the child types of one training type from train-mobile!. An empty childtypes array
        // gives status 0.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("studytypeId", typeId));

        String result = dbHelper.getRequest("train-mobile!", "getChildTypeByTypeId.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("childtypes");

            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<AttrEntity> types = new ArrayList<AttrEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    AttrEntity entity = AttrEntity.parse(jArray.getJSONObject(i));
                    types.add(entity);
                }
                holder.extra = types;
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 我的竞品信息
     *
     * @param personId
     * @param pageNum
     * @return
     */
    @SneakyThrows
    public ResultHolder getVieInfos(String personId, String pageNum) {
        // Same paging as getMyFeedbacks for competitor entries. The parsed list goes to extra,
        // phone to message, and count follows isFullPage.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("pageSize", String.valueOf(10)));
        parameters.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        parameters.add(new BasicNameValuePair("personId", personId));
        String result = null;
        if (DeviceInfo.isEnabled()) {
            result = device.getManufacturer();
        } else {
            result = dbHelper.getRequest("vieinfo-mobile!", "getVieinfoJsonByPersonId.do", parameters);
        }
        JSONObject json = new JSONObject(result);
        CompetInfoListEntity entity = CompetInfoListEntity.parse(json);
        if (entity.dataList != null) {
            holder.status = 2;
            if (entity.dataList.size() > 0) {
                holder.message = entity.phone;
                holder.extra = entity.dataList;
                holder.count = isFullPage(entity.dataList.size()) ? Integer.MAX_VALUE : entity.dataList.size();
            }
        } else {
            holder.status = 0;
        }

        return holder;
    }

    /**
     * 根据id获取培训资料
     *
     * @param id
     * @return
     */
    @SneakyThrows
    public ResultHolder getStudyDataById(String id) {
        // Parses the whole reply object as the StudyEntity, not a nested data object, once
        // statusCode is "0".
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("id", id));

        String result = dbHelper.getRequest("train-mobile!", "getStudyDataById.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            holder.status = 2;
            holder.extra = StudyEntity.parse(json);
        } else {
            holder.status = 0;
        }
        return holder;
    }

    @SneakyThrows
    public ResultHolder getExamSeries(String moduleId) {
        // Lists the exam series of one module from exam-mobile!. An empty array gives status 0.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("moduleId", moduleId));

        String result = dbHelper.getRequest("exam-mobile!", "getExamSeries.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<AttrEntity> series = new ArrayList<AttrEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    AttrEntity entity = AttrEntity.parse(jArray.getJSONObject(i));
                    series.add(entity);
                }
                holder.extra = series;
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 根据ID获取考卷信息
     *
     * @param pageId
     * @return
     */
    @SneakyThrows
    public ResultHolder getExamPageById(String pageId) {
        // Loads one exam paper by pageId from exam-mobile! and logs the raw reply. It needs
        // statusCode "0" and a data object.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("pageId", pageId));
        String result = dbHelper.getRequest("exam-mobile!", "getExamPageById.do", parameters);
        LogUtils.verbose("HctController", "getExamPageById = getExamPageById.do\njsonString = " + result);
        JSONObject json = new JSONObject(result);

        if (json.getString("statusCode").equals("0") && json.has("data")) {
            holder.status = 2;
            holder.extra = ExamPaperEntity.getInstance().parse(json.getJSONObject("data"));
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 通过考卷的ID获取考题
     *
     * @param pageId
     * @return
     */
    @SneakyThrows
    public ResultHolder getExamPageSubs(String pageId) {
        // Loads the questions of one exam paper from exam-mobile! and logs the raw reply. An empty
        // data array gives status 0.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("pageId", pageId));

        String result = dbHelper.getRequest("exam-mobile!", "getExamPageSub.do", parameters);
        LogUtils.info("EXAM", "考试---" + result);
        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<ExamSubEntity> subs = new ArrayList<ExamSubEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    ExamSubEntity entity = ExamSubEntity.parse(jArray.getJSONObject(i));
                    subs.add(entity);
                }
                holder.extra = subs;
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取人员考试记录
     *
     * @param personId
     * @return
     */
    @SneakyThrows
    public ResultHolder getPersonExamRecords(String personId) {
        // Lists one person's exam records from exam-mobile!. The sale counterpart is
        // getPersonRecords.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("personId", personId));

        String result = dbHelper.getRequest("exam-mobile!", "getPersonRecord.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                holder.status = 2;
                List<ExamPaperEntity> papers = new ArrayList<ExamPaperEntity>();
                for (int i = 0; i < jArray.length(); i++) {
                    ExamPaperEntity paper = ExamPaperEntity.getInstance().parse(jArray.getJSONObject(i));
                    papers.add(paper);
                }
                holder.extra = papers;
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取人员考试次数
     *
     * @param personId
     * @return
     */
    @SneakyThrows
    public ResultHolder getPersonRecordCount(String personId) {
        // Needs statusCode "0" and a data key. extra is then an Integer read with getInt, which
        // throws if data cannot be read as an int.
        ResultHolder holder = new ResultHolder();

        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("personId", personId));
        String result = dbHelper.getRequest("exam-mobile!", "getPersonRecordNum.do", parameters);

        JSONObject json = new JSONObject(result);

        if ("0".equals(json.getString("statusCode")) && json.has("data")) {
            holder.status = 2;
            holder.extra = json.getInt("data");
        } else {
            holder.status = 0;
        }

        return holder;
    }

    /*****************零售培训***********************/
    /**
     * 根据类型获得子培训类型列表
     *
     * @return
     */
    @SneakyThrows
    public ResultHolder getSaleChildTypes(String typeId) {
        // Sale child types, with three outcomes: 2 with a list, 1 when the server returns an empty
        // array, and 0 when statusCode is not "0".
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("studytypeId", typeId));

        String result = dbHelper.getRequest("sale-train-mobile!",
                "getChildTypeByTypeId.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("childtypes");

            if (jArray != null && jArray.length() >= 0) {
                if (jArray.length() == 0) {
                    holder.status = 1;
                } else {
                    holder.status = 2;
                    List<AttrEntity> types = new ArrayList<AttrEntity>();
                    for (int i = 0; i < jArray.length(); i++) {
                        AttrEntity entity = AttrEntity.parse(jArray.getJSONObject(i));
                        types.add(entity);
                    }
                    holder.extra = types;
                }
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 根据ID获取培训资料
     *
     * @param id
     * @return
     */
    @SneakyThrows
    public ResultHolder getSaleStudyDataById(String id) {
        // Sale counterpart of getStudyDataById, which also parses the whole reply as the
        // StudyEntity.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("id", id));

        String result = dbHelper.getRequest("sale-train-mobile!", "getStudyDataById.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            holder.status = 2;
            holder.extra = StudyEntity.parse(json);
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 根据考试模块ID获得考试分类（系列）
     *
     * @param moduleId
     */
    @SneakyThrows
    public ResultHolder getSaleExamSeries(String moduleId) {
        // Sale exam series of one module. An empty data array gives status 1 and a non-empty one
        // gives status 2.
        ResultHolder holder = new ResultHolder();
        DeviceInfo device = new DeviceInfo(context);
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("moduleId", moduleId));

        String result = dbHelper.getRequest("sale-exam-mobile!", "getExamSeries.do", parameters);
        JSONObject json = new JSONObject(result);
        if (json.getString("statusCode").equals("0")) {
            JSONArray jArray = json.getJSONArray("data");
            if (jArray != null && jArray.length() >= 0) {
                if (jArray.length() == 0) {
                    holder.status = 1;
                } else {
                    holder.status = 2;
                    List<AttrEntity> series = new ArrayList<AttrEntity>();
                    for (int i = 0; i < jArray.length(); i++) {
                        AttrEntity entity = AttrEntity.parse(jArray.getJSONObject(i));
                        series.add(entity);
                    }
                    holder.extra = series;
                }
            } else {
                holder.status = 0;
            }
        } else {
            holder.status = 0;
        }
        return holder;
    }

    /**
     * 获取人员考试记录数量
     *
     * @param personId
     * @return
     */
    @SneakyThrows
    public ResultHolder getSalePersonRecordCount(String personId) {
        // Sale counterpart of getPersonRecordCount, with the same rule for status and the same
        // Integer extra.
        ResultHolder holder = new ResultHolder();

        DeviceInfo device = new DeviceInfo(context);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("personId", personId));
        String result = dbHelper.getRequest("sale-exam-mobile!", "getPersonRecordNum.do", parameters);

        JSONObject json = new JSONObject(result);

        if ("0".equals(json.getString("statusCode")) && json.has("data")) {
            holder.status = 2;
            holder.extra = json.getInt("data");
        } else {
            holder.status = 0;
        }

        return holder;
    }
}
