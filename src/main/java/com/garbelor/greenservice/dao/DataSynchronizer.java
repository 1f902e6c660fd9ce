/*
 * Fetches four catalog lists (series, machines, columns and books) and reports each as a
 * ResultHolder. Each public sync method uses rows already stored locally, or calls its private
 * loader when forced or when the local store is empty. A loader takes its JSON from a DeviceInfo
 * getter when the static DeviceInfo flag is set, and otherwise from dbHelper.getRequest with the
 * "sync-data-mobile!" prefix and an endpoint name. It parses that text and writes the parsed list
 * back through a DAO, and the sync method then maps a present list to status 2 and a null list to
 * status 0.
 */
package com.garbelor.greenservice.dao;

import android.content.Context;

import com.garbelor.greenservice.database.ColumnDatabase;
import com.garbelor.greenservice.database.RepairDatabase;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.ColumnListEntity;
import com.garbelor.greenservice.model.ColumnListEntity.ColumnEntity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.MachineListEntity.MachineEntity;
import com.garbelor.greenservice.model.SerieListEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSynchronizer extends DataAccessBase {

	public DataSynchronizer(Context context) {
		super(context);
	}

	/**
	 * With the flag set, the JSON comes from getDeviceId, which DeviceInfo maps to the local
	 * series JSON. A JSONException from parsing goes to the caller, and nothing is saved when the
	 * parsed list is null.
	 */
	private SerieListEntity loadSeries(DeviceInfo deviceInfo, ArrayList<NameValuePair> params)
			throws JSONException {
		String result = DeviceInfo.isEnabled() ? deviceInfo.getDeviceId() : 
			dbHelper.getRequest("sync-data-mobile!", "getAllSeries.do", params);

		SerieListEntity forService = SerieListEntity.parse(new JSONObject(result), context);

		if (forService.dataList != null) {
			saveSeries(forService);
		}
		return forService;
	}

	/**
	 * Reads through a LibraryDao built from the Context, while the other LibraryDao uses here each
	 * wrap a new RepairDatabase.
	 */
	private List<SerieEntity> cachedSeries() {
		LibraryDao dao = new LibraryDao(context);
		List<SerieEntity> series = dao.getAllSeries();
		return series;
	}
	
	/**
	 * Each save helper builds a new DAO on a new database object per call, so nothing is held
	 * between calls.
	 */
	private void saveBooks(BookListEntity entity){
		LibraryDao dao = new LibraryDao(new RepairDatabase(context));
		dao.saveBookList(entity);
	}

	private void saveColumns(ColumnListEntity entity){
		ColumnDao dao = new ColumnDao(new ColumnDatabase(context));
		dao.saveAll(entity);
	}

	private void saveMachines(MachineListEntity entity){
		LibraryDao dao = new LibraryDao(new RepairDatabase(context));
		dao.saveMachineList(entity);
	}
	
	private void saveSeries(SerieListEntity entity){
		LibraryDao dao = new LibraryDao(new RepairDatabase(context));
		dao.saveSerieList(entity);
	}

	private MachineListEntity loadMachines(DeviceInfo deviceInfo, ArrayList<NameValuePair> params)
			throws JSONException {
		// getSubscriberId supplies the local machines JSON when the flag is set.
		String result = DeviceInfo.isEnabled() ? deviceInfo.getSubscriberId() : dbHelper.getRequest("sync-data-mobile!",
				"getAllMachines.do", params);
		MachineListEntity forService = MachineListEntity.parse(new JSONObject(result));
		if (forService.dataList != null) {
			saveMachines(forService);
		}
		return forService;
	}

	private List<MachineEntity> cachedMachines() {
		LibraryDao dao = new LibraryDao(new RepairDatabase(context));
		List<MachineEntity> series = dao.getMachines("");
		return series;
	}

	private BookListEntity cachedBooks() {
		LibraryDao dao = new LibraryDao(new RepairDatabase(context));
		BookListEntity series = dao.getBooks("", 0);
		return series;
	}
	
	private BookListEntity loadBooks(DeviceInfo deviceInfo,
			ArrayList<NameValuePair> params){
		try{
			// Adds personId to the caller's own list, so params has grown after the call; the id
			// comes from the stored login result.
			params.add(new BasicNameValuePair("personId",LoginResultStore.getLoginResult(context).personId));
			LogUtils.debug("dddddddd", "kk1");
			
			// getSimSerial is the local books source. A null result returns null before parsing,
			// and syncBooks reports that as status 0.
			String result = DeviceInfo.isEnabled() ? deviceInfo.getSimSerial() : dbHelper.getRequest("sync-data-mobile!",
					"getAllBooks.do", params);
			if(result==null){
				return null;
			}
			BookListEntity forService = BookListEntity.parse(new JSONObject(result));
			if (forService.dataList != null && forService.dataList.size() > 0) {
				LogUtils.debug("dddddd", "size:"+forService.dataList.size());
				LogUtils.debug("dddddd", "first:"+forService.dataList.get(0).bookName);
			}
			// Unlike the other loaders, the save runs whenever an entity was parsed, including one
			// whose list is null.
			if (forService != null) {
				saveBooks(forService);
			}
			return forService;
		}catch(Throwable r){
			// The call never returns; the throw in front only tells the compiler this path ends.
			// That lets loadBooks omit a throws clause, while a JSONException from parsing still
			// reaches the caller of syncBooks unchanged.
			throw rethrow(r);
		}
	}

	private ColumnListEntity loadColumns(DeviceInfo deviceInfo,
			ArrayList<NameValuePair> params) throws JSONException {
		// getScreenDensity supplies the local columns JSON.
		String result = DeviceInfo.isEnabled() ? deviceInfo.getScreenDensity() : dbHelper.getRequest("sync-data-mobile!",
				"getAllColumns.do", params);

		ColumnListEntity forService = ColumnListEntity.parse(new JSONObject(result), context);
		if (forService.dataList != null) {
			saveColumns(forService);
		}
		return forService;
	}

	private ArrayList<ColumnEntity> cachedColumns() {
		ColumnDao dao = new ColumnDao(new ColumnDatabase(context));
		ArrayList<ColumnEntity> series = dao.readAllColumns();
		return series;
	}

	/**
	 * Example: forced=false with 5 cached series gives status 2, extra holding those 5 and count
	 * 5, with no request. An empty cache triggers loadSeries, and an empty parsed list gives
	 * status 2 with extra and count left as the new ResultHolder set them.
	 */
	public ResultHolder syncSeries(boolean forced) throws JSONException {
		ResultHolder result = new ResultHolder();

		DeviceInfo deviceInfo = new DeviceInfo(context);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		SerieListEntity entity = null;
		if (forced) {
			entity = loadSeries(deviceInfo, params);
		} else {
			List<SerieEntity> series = cachedSeries();
			if (series.size() > 0) {
				entity = new SerieListEntity();
				entity.dataList = series;
			} else {
				entity = loadSeries(deviceInfo, params);
			}
		}

		if (entity.dataList != null) {
			result.status = 2;
			if (entity.dataList.size() > 0) {
				result.extra = entity.dataList;
				result. count = entity.dataList.size();
			}
		} else {
			result.status = 0;
		}

		return result;
	}

	/**
	 * Same cache-then-load flow and status mapping as syncSeries, applied to machines.
	 */
	public ResultHolder syncMachines(boolean forced) throws JSONException {
		ResultHolder result = new ResultHolder();

		DeviceInfo deviceInfo = new DeviceInfo(context);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		MachineListEntity entity = null;
		if (forced) {
			entity = loadMachines(deviceInfo, params);
		} else {
			List<MachineEntity> machines = cachedMachines();
			if (machines.size() > 0) {
				entity = new MachineListEntity();
				entity.dataList = machines;
			} else {
				entity = loadMachines(deviceInfo, params);
			}
		}

		if (entity.dataList != null) {
			result.status = 2;
			if (entity.dataList.size() > 0) {
				result.extra = entity.dataList;
				result.count = entity.dataList.size();
			}
		} else {
			result.status = 0;
		}

		return result;
	}

	public ResultHolder syncColumns(boolean forced) throws JSONException {
		ResultHolder result = new ResultHolder();

		DeviceInfo deviceInfo = new DeviceInfo(context);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		ColumnListEntity entity = null;
		if (forced) {
			entity = loadColumns(deviceInfo, params);
		} else {
			ArrayList<ColumnEntity> columnList = cachedColumns();
			if (columnList.size() > 0) {
				entity = new ColumnListEntity();
				entity.dataList = columnList;
			}

			// The empty branch keeps the cached entity. Only a missing or empty cache falls
			// through to loadColumns, which matches the else branch in syncSeries.
			if (entity != null && entity.dataList != null
					&& entity.dataList.size() != 0) {
			} else {
				entity = loadColumns(deviceInfo, params);
			}
		}

		if (entity.dataList != null) {
			result.status = 2;
			if (entity.dataList.size() > 0) {
				result.extra = entity.dataList;
				result.count = entity.dataList.size();
			}
		} else {
			result.status = 0;
		}

		return result;
	}


	/**
	 * Declares no checked exception, yet a JSONException from loadBooks still escapes through
	 * rethrow.
	 */
	public ResultHolder syncBooks(boolean forced){
		ResultHolder result = new ResultHolder();

		DeviceInfo deviceInfo = new DeviceInfo(context);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		BookListEntity entity = null;
		if (forced) {
			LogUtils.debug("dddddddd", "k1");
			entity = loadBooks(deviceInfo, params);
		} else {
			List<BookEntity> books = cachedBooks().dataList;
			if (books != null && books.size() > 0) {
				entity = new BookListEntity();
				entity.dataList = books;
			} else {
				entity = loadBooks(deviceInfo, params);
			}
		}

		// entity is null here when the request returned null. On success both BookStateStore flags
		// are set, extra holds the whole entity rather than its list, and count is set even when
		// it is 0.
		if (entity != null && entity.dataList != null) {
			BookStateStore.setBookDownloadFinished(context, true);
			BookStateStore.setUpdateBookOpen(context,false);
			result.status = 2;
			result.extra = entity;
			result.count = entity.dataList.size();
		} else {
			result.status = 0;
		}

		return result;
	}

	// 原样抛出受检异常，无需在方法上声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the inferred type is erased, so no check happens and the same object
		// propagates. The RuntimeException return type only lets callers write throw before the
		// call.
		throw (T) thrown;
	}

}
