/*
 * Loads series, machines, books, columns and a data version code, either from the local database
 * or as JSON from the server's sync-data-mobile actions, and wraps each outcome in an HctResult.
 * When HctBackTestJsonController.isB_DEBUG() is true, the JSON comes from that controller instead
 * of mServerAdapter. The list methods with a bTopRefresh flag read the database first when it is
 * false and go to the network only if the stored list is empty; when it is true they always fetch.
 * Each fetched list whose parse gives data is written to the database, so later non-refresh calls
 * can be answered locally. The result status is set to 2 when a list was obtained and to 0
 * otherwise.
 */
package com.garbelor.greenservice.ctr;

import android.content.Context;

import com.garbelor.greenservice.db.DbAdapter;
import com.garbelor.greenservice.db.DbColumnAdapter;
import com.garbelor.greenservice.db.DbEntryAdapter;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.ColumnListEntity;
import com.garbelor.greenservice.model.ColumnListEntity.ColumnEntity;
import com.garbelor.greenservice.model.DataVersionCodeEntity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.MachineListEntity.MachineEntity;
import com.garbelor.greenservice.model.SerieListEntity;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.utils.DownloadBookLstInitFinishUtil;
import com.garbelor.greenservice.utils.HctResult;
import com.garbelor.greenservice.utils.LoginResultStoreUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateController extends BaseController {

	/**
	 * Builds the controller from an Android context; the database and server helpers below all
	 * take that inherited context.
	 */
	public UpdateController(Context context)
	{
		super(context);
	}
	
	/**
	 * for sqlite
	 * @param dbAdapter
	 */
	public UpdateController(DbEntryAdapter dbAdapter)
	{
		super(dbAdapter);
	}
	
	/**
	 * Returns all series; with bTopRefresh false a non-empty database list is used as is, so the
	 * server is contacted only for an empty table or an explicit refresh.
	 */
	public HctResult getAllSeries(boolean bTopRefresh) throws Exception{
		HctResult hctResult = new HctResult();
		HctBackTestJsonController jsonController = new HctBackTestJsonController(context);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		SerieListEntity serieListEntity = null;

		// The else-if below always matches when this test fails, so serieListEntity is assigned on
		// every path before it is read.
		if (bTopRefresh==false) {//get data from db first
			List<SerieEntity> seriesFromDb = selectSerieListFromDb();
			if (seriesFromDb.size()>0) {
				serieListEntity = new SerieListEntity();
				serieListEntity.dataList = seriesFromDb;
			}else{
				serieListEntity = getAllSeriesFromNetAndInsert2Db(
						jsonController, params);
			}

		}else if (bTopRefresh==true){//get data from net first 
			serieListEntity = getAllSeriesFromNetAndInsert2Db(jsonController,
					params);
		}

		// A non-null but empty list still gives status 2, but data and totalSize are left
		// untouched; callers must tell "no data" (status 0) apart from "zero rows".
		if (serieListEntity.dataList != null) {
			hctResult.status = 2;
			if (serieListEntity.dataList.size()>0) {
				hctResult.data = serieListEntity.dataList;
				hctResult.totalSize = serieListEntity.dataList.size();
			}

		}else{
			hctResult.status = 0;
		}

		return hctResult;
	}

	/**
	 * Fetches series JSON, parses it with the context and stores the list, so the next
	 * database-first call of getAllSeries finds it.
	 */
	private SerieListEntity getAllSeriesFromNetAndInsert2Db(
			HctBackTestJsonController jsonController,
			ArrayList<NameValuePair> params) throws Exception, JSONException {
		String jsonText;
		// The debug flag swaps the real GET for canned JSON from the test controller; both paths
		// feed the same parsing.
		if (HctBackTestJsonController.isB_DEBUG()==false) {
			jsonText = mServerAdapter.invokeServerGet("sync-data-mobile!", "getAllSeries.do", params);
		}else{
			jsonText = jsonController.getAllSeries();
		}

		JSONObject jsonObject = new JSONObject(jsonText);
		SerieListEntity serieListEntity = SerieListEntity.parse(jsonObject,context);
		// Only a parsed list reaches the database; a response without data is returned unstored
		// and ends up as status 0 in the caller.
		if (serieListEntity.dataList!=null) {
			insertSerieList2Db(serieListEntity);
		}
		return serieListEntity;
	}

	private void insertSerieList2Db(SerieListEntity serieListEntity) {
		DbController dbController = new DbController(new DbAdapter(context));
		dbController.insert(serieListEntity);
	}

	/**
	 * Unlike its sibling readers this one builds DbController straight from the context rather
	 * than from a new DbAdapter.
	 */
	private List<SerieEntity> selectSerieListFromDb() {
		DbController dbController = new DbController(context);
		return dbController.getSerieEntityLst();
	}
	
	/**
	 * Same database-first or network-first rule as getAllSeries, applied to machines.
	 */
	public HctResult getAllMachines(boolean bTopRefresh) throws Exception{
		HctResult hctResult = new HctResult();
		HctBackTestJsonController jsonController = new HctBackTestJsonController(context);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		MachineListEntity machineListEntity = null;

		if (bTopRefresh==false) {//get data from db first
			List<MachineEntity> machineFromDb = selectMachineListFromDb();
			if (machineFromDb.size()>0) {
				machineListEntity = new MachineListEntity();
				machineListEntity.dataList = machineFromDb;
			}else{
				machineListEntity = getAllMachineFromNetAndInsert2Db(jsonController, params);
			}

		}else if (bTopRefresh==true){//get data from net first 
			machineListEntity = getAllMachineFromNetAndInsert2Db(jsonController, params);
		}

		if (machineListEntity.dataList != null) {
			hctResult.status = 2;
			if (machineListEntity.dataList.size()>0) {
				hctResult.data = machineListEntity.dataList;
				hctResult.totalSize = machineListEntity.dataList.size();
			}

		}else{
			hctResult.status = 0;
		}

		return hctResult;
	}
	
	private List<MachineEntity> selectMachineListFromDb() {
		DbController dbController = new DbController(new DbAdapter(context));
		// The empty-string argument is passed through unchanged to the database query.
		return dbController.getMachineEntityLst("");
		
	}
	
	private void insertMachineList2Db(MachineListEntity machineEntityLst) {
		DbController dbController = new DbController(new DbAdapter(context));
		dbController.insert(machineEntityLst);
	}

	/**
	 * Fetches machine JSON, parses it without the context and stores the list when parsing
	 * produced data.
	 */
	private MachineListEntity getAllMachineFromNetAndInsert2Db(
			HctBackTestJsonController jsonController,
			ArrayList<NameValuePair> params) throws Exception, JSONException {
		String jsonText;
		if (HctBackTestJsonController.isB_DEBUG()==false) {
			jsonText = mServerAdapter.invokeServerGet("sync-data-mobile!", "getAllMachines.do", params);
		}else{
			jsonText = jsonController.getAllMachines();
		}

		JSONObject jsonObject = new JSONObject(jsonText);
		MachineListEntity machineListEntity = MachineListEntity.parse(jsonObject);
		if (machineListEntity.dataList!=null) {
			insertMachineList2Db(machineListEntity);
		}
		return machineListEntity;
	}
	
	/**
	 * Fetches books for one series straight from the server on each call, sending seriesId as the
	 * only request parameter; nothing is read from or written to the database.
	 */
	@Deprecated
	public HctResult getBooksBySeriesId(String seriesId) throws Exception {
		HctResult hctResult = new HctResult();
		HctBackTestJsonController jsonController = new HctBackTestJsonController(context);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("seriesId", seriesId));
		String jsonText;
		if (HctBackTestJsonController.isB_DEBUG()==false) {
			jsonText = mServerAdapter.invokeServerGet("sync-data-mobile!", "getBooksBySeriesId.do", params);
		}else{
			jsonText = jsonController.getBooksBySeriesId();
		}
		
		JSONObject jsonObject = new JSONObject(jsonText);
		BookListEntity bookListEntity = BookListEntity.parse(jsonObject);
		
		// Status rule as in the other list methods: 2 for any non-null list, totalSize set only
		// for one with at least one book.
		if (bookListEntity.dataList!=null) {
			hctResult.status = 2;
			if (bookListEntity.dataList.size()>0) {
				hctResult.data = bookListEntity.dataList;
				hctResult.totalSize = bookListEntity.dataList.size();
			}
			
		}else{
			hctResult.status = 0;
		}

		return hctResult;
	}
	
	/**
	 * 获取书籍列表,在网络或者数据库读取所有书籍，然后去<br> 
	 * 读取db中所有series,然后根据seriesid把数据库中对应的子分类及书籍<br>
	 * 放入每个seriesentity的childList.
	 */
	public HctResult getAllBooksWithDbAllSeriesAndAllChildSeries(boolean bTopRefresh) throws Exception{
		HctResult hctResult = new HctResult();
		HctBackTestJsonController jsonController = new HctBackTestJsonController(context);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		BookListEntity bookListEntity = null;
		
		if (bTopRefresh==false) {//get data from db first
			// selectBookListFromDb signals an empty table with a null dataList, so both null and
			// size zero trigger the network fetch.
			List<BookEntity> booksFromDb = selectBookListFromDb().dataList;
			if (booksFromDb!=null && booksFromDb.size()>0) {
				bookListEntity = new BookListEntity();
				bookListEntity.dataList = booksFromDb;
			}else{
				bookListEntity = getAllBooksFromNetAndInsert2Db(jsonController, params);
			}
			
		}else if (bTopRefresh==true){//get data from net first 
			bookListEntity = getAllBooksFromNetAndInsert2Db(jsonController, params);
		}
		
		if (bookListEntity.dataList != null) {
			hctResult.status = 2;
			if (bookListEntity.dataList.size()>0) {
				// The result is rebuilt from the series table rather than from bookListEntity, so
				// books fetched just now appear only through what insertBookList2Db stored.
				SerieListEntity seriesListEntity = new SerieListEntity();
				List<SerieEntity> seriesFromDb = selectSerieListFromDb();
				if (seriesFromDb.size()>0) {
					// Each series gets its child series and books attached by its own id; the loop
					// variable shadows the ChildSerieEntity type name.
					for (SerieEntity ChildSerieEntity : seriesFromDb) {
						List<ChildSerieEntity> tmpBookListEntity = getChildSerieListEntityAndBooksUseSerieId(ChildSerieEntity.id);
						ChildSerieEntity.childList = tmpBookListEntity;
					}
					seriesListEntity.dataList = seriesFromDb;
				}
				hctResult.data = seriesListEntity.dataList;
				hctResult.totalSize = seriesListEntity.dataList.size();
			}
			
		}else{
			hctResult.status = 0;
		}

		return hctResult;
	}

	/**
	 * 获取当前seriesid下所有书籍列表
	 */
	private List<ChildSerieEntity> getChildSerieListEntityAndBooksUseSerieId(String seriesIdToGetChild) {
		DbController dbController = new DbController(new DbAdapter(context));
		return dbController.getChildSerieListEntityAndBooksUseSerieId(seriesIdToGetChild);
	}
	
	/**
	 * 根据seriesid获取下一级目录
	 */
	public List<ChildSerieEntity> getChildSerieListEntityUseSerieId(String seriesIdToGetChild) {
		DbController dbController = new DbController(new DbAdapter(context));
		return dbController.getChildSerieListEntityUseSerieId(seriesIdToGetChild, 0);
	}
	
	/**
	 * Adds the logged-in person's id to the request parameters, fetches all books, parses and
	 * stores them; params is fresh on every public call, so personId is added once per request.
	 */
	private BookListEntity getAllBooksFromNetAndInsert2Db(
			HctBackTestJsonController jsonController,
			ArrayList<NameValuePair> params) throws Exception, JSONException {
		params.add(new BasicNameValuePair("personId", LoginResultStoreUtil.get(context).personId));
		String jsonText;
		if (HctBackTestJsonController.isB_DEBUG()==false) {
			jsonText = mServerAdapter.invokeServerGet("sync-data-mobile!", "getAllBooks.do", params);
		}else{
			jsonText = jsonController.getAllBooks();
		}

		JSONObject jsonObject = new JSONObject(jsonText);
		BookListEntity bookListEntity = BookListEntity.parse(jsonObject);
		// The guard checks the parsed entity, not its dataList, so the insert is attempted
		// whenever parsing returns an object.
		if (bookListEntity!=null) {
			insertBookList2Db(bookListEntity);
		}
		return bookListEntity;
	}
	/**
	 * 从db获取所有booklist
	 * @return BookListEntity.dataList==null，表示db中没有数据
	 */
	private BookListEntity selectBookListFromDb() {
		DbController dbController = new DbController(new DbAdapter(context));
		return dbController.getBookListEntityUseSerieId("", 0);
	}
	
	private void insertBookList2Db(BookListEntity bookListEntity) {
		DbController dbController = new DbController(new DbAdapter(context));
		dbController.insert(bookListEntity);
	}
	
	/**
	 * Fetches all books from the server with no parameters and returns them without touching the
	 * database, unlike getAllBooksFromNetAndInsert2Db, which also sends personId and stores the
	 * result.
	 */
	public HctResult getAllBooks() throws Exception {
		HctResult hctResult = new HctResult();
		HctBackTestJsonController jsonController = new HctBackTestJsonController(context);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		String jsonText;
		if (HctBackTestJsonController.isB_DEBUG()==false) {
			jsonText = mServerAdapter.invokeServerGet("sync-data-mobile!", "getAllBooks.do", params);
		}else{
			jsonText = jsonController.getAllBooks();
		}
		
		JSONObject jsonObject = new JSONObject(jsonText);
		BookListEntity bookListEntity = BookListEntity.parse(jsonObject);
		
		if (bookListEntity.dataList != null) {
			hctResult.status = 2;
			if (bookListEntity.dataList.size()>0) {
				hctResult.data = bookListEntity.dataList;
				hctResult.totalSize = bookListEntity.dataList.size();
			}
			
		}else{
			hctResult.status = 0;
		}

		return hctResult;
	}
	
	/**
	 * Fetches the server's data version code; nothing is cached.
	 */
	public HctResult getDataVersionCode() throws Exception {
		HctResult hctResult = new HctResult();
		HctBackTestJsonController jsonController = new HctBackTestJsonController(context);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		String jsonText;
		if (HctBackTestJsonController.isB_DEBUG()==false) {
			jsonText = mServerAdapter.invokeServerGet("sync-data-mobile!", "getDataVersionCode.do", params);
		}else{
			jsonText = jsonController.getDataVersionCode();
		}
		
		JSONObject jsonObject = new JSONObject(jsonText);
		DataVersionCodeEntity dataVersionCodeEntity = DataVersionCodeEntity.parse(jsonObject);
		
		// instanceof is false only for a null reference here, so this gives status 2 for any
		// parsed entity and 0 when parse returns null.
		if (dataVersionCodeEntity instanceof DataVersionCodeEntity) {
			hctResult.status = 2;
			hctResult.data = dataVersionCodeEntity;
		}else{
			hctResult.status = 0;
		}

		return hctResult;
	}
	
	/**
	 * Same database-first or network-first rule for columns, but through the column-specific
	 * database controller and adapter.
	 */
	public HctResult getAllColumns(boolean bTopRefresh) throws Exception{
		HctResult hctResult = new HctResult();
		HctBackTestJsonController jsonController = new HctBackTestJsonController(context);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		ColumnListEntity columnListEntity = null;

		if (bTopRefresh==false) {//get data from db first
			ArrayList<ColumnEntity> columnFromDb = selectColumnListFromDb();
			if (columnFromDb.size()>0) {
				columnListEntity = new ColumnListEntity();
				columnListEntity.dataList = columnFromDb;
			}
			
			// After a non-empty read columnListEntity is set, so this test is true only when the
			// table was empty and the network must be asked.
			if (columnListEntity==null || columnListEntity.dataList==null || columnListEntity.dataList.size()==0) {
				columnListEntity = getAllColumnsFromNetAndInsert2Db(jsonController, params);
			}

		}else if (bTopRefresh==true){//get data from net first 
			columnListEntity = getAllColumnsFromNetAndInsert2Db(jsonController, params);
		}

		if (columnListEntity.dataList != null) {
			hctResult.status = 2;
			if (columnListEntity.dataList.size()>0) {
				hctResult.data = columnListEntity.dataList;
				hctResult.totalSize = columnListEntity.dataList.size();
			}

		}else{
			hctResult.status = 0;
		}

		return hctResult;
	}
	
	private ArrayList<ColumnEntity> selectColumnListFromDb() {
		DbColumnController dbController = new DbColumnController(new DbColumnAdapter(context));
		return dbController.getColumnEntityLst();
	}
	
	/**
	 * Fetches column JSON, parses it with the context and stores it through the column database
	 * controller when a list was parsed.
	 */
	private ColumnListEntity getAllColumnsFromNetAndInsert2Db(
			HctBackTestJsonController jsonController,
			ArrayList<NameValuePair> params) throws Exception, JSONException {
		String jsonText;
		if (HctBackTestJsonController.isB_DEBUG()==false) {
			jsonText = mServerAdapter.invokeServerGet("sync-data-mobile!", "getAllColumns.do", params);
		}else{
			jsonText = jsonController.getAllColumns();
		}

		JSONObject jsonObject = new JSONObject(jsonText);
		ColumnListEntity columnListEntity = ColumnListEntity.parse(jsonObject,context);
		if (columnListEntity.dataList!=null) {
			insertColumnList2Db(columnListEntity);
		}
		return columnListEntity;
	}
	
	private void insertColumnList2Db(ColumnListEntity columnListEntity) {
		DbColumnController dbController = new DbColumnController(new DbColumnAdapter(context));
		dbController.insert(columnListEntity);
	}
	/**
	 * 获取书籍列表,在网络或者数据库读取所有书籍，然后去<br> 
	 * 读取db中所有series,把每个series的子分类列表依次合并为一个列表.
	 * <li>每个series子分类列表的第一项带有seriesname和子分类数量
	 * <li>没有子分类的series用一个childSeriesCount=-1的占位项表示
	 */
	public HctResult getAllBooksWithAllChildSeriesAndDbSerieName(boolean bTopRefresh) throws Exception{
		HctResult hctResult = new HctResult();
		HctBackTestJsonController jsonController = new HctBackTestJsonController(context);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		BookListEntity bookListEntity = null;
		
		if (bTopRefresh==false) {//get data from db first
			List<BookEntity> booksFromDb = selectBookListFromDb().dataList;
			if (booksFromDb!=null && booksFromDb.size()>0) {
				bookListEntity = new BookListEntity();
				bookListEntity.dataList = booksFromDb;
			}else{
				bookListEntity = getAllBooksFromNetAndInsert2Db(jsonController, params);
			}
			
		}else if (bTopRefresh==true){//get data from net first 
			bookListEntity = getAllBooksFromNetAndInsert2Db(jsonController, params);
		}
		
		if (bookListEntity.dataList != null) {
			// The init-finished flag is saved whenever a book list exists, even an empty one, and
			// before the series are read.
			DownloadBookLstInitFinishUtil.saveInitFinished(context,true);
			hctResult.status = 2;
			if (bookListEntity.dataList.size()>0) {
				List<SerieEntity> seriesFromDb = selectSerieListFromDb();
				// Stays null when the series table is empty; data is then null and totalSize falls
				// back to 0 via the ternary below.
				List<ChildSerieEntity> finalBookListEntity=null;
				if (seriesFromDb.size()>0) {
					finalBookListEntity = new ArrayList<SerieListEntity.ChildSerieEntity>();
					for (SerieEntity serieEntity : seriesFromDb) {
						// Example: series A with children A1, A2, A3 and series B with none give
						// A1 (seriesName A, childSeriesCount 3), A2, A3, then a placeholder for B
						// with count -1, so totalSize is 4.
						List<ChildSerieEntity> tmpBookListEntity = getChildSerieListEntityAndBooksUseSerieId(serieEntity.id);
						if (tmpBookListEntity!=null) {
							// Only the first child of each series carries the series name and
							// count, so a reader can find where each group starts.
							ChildSerieEntity childSerieEntity = tmpBookListEntity.get(0);
							childSerieEntity.seriesName = serieEntity.name;
							childSerieEntity.childSeriesCount = tmpBookListEntity.size();
							finalBookListEntity.addAll(tmpBookListEntity);
						}else if (tmpBookListEntity==null){
							// A series with no children still gets one entry so that its name
							// shows in the flattened list; -1 marks it as a placeholder.
							ChildSerieEntity childSerieEntity = new ChildSerieEntity();
							childSerieEntity.seriesName = serieEntity.name;
							childSerieEntity.childSeriesCount = -1;
							finalBookListEntity.add(childSerieEntity);
						}
						
					}
				}
				hctResult.data = finalBookListEntity;
				hctResult.totalSize = finalBookListEntity == null ? 0 : finalBookListEntity.size();
			}
			
		}else{
			hctResult.status = 0;
		}

		return hctResult;
	}
}
