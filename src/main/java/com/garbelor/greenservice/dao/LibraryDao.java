/*
 * Maps the local repair library tables (books, series, childSeriesBooks, machineBooks, machines)
 * to and from entity objects over a RepairDatabase, which comes from the HctApplication or is
 * passed in. Private query helpers build the SQL and return cursors, and the public find, get and
 * search methods walk those cursors into entities and close them. Each save method is an upsert
 * keyed by a natural column such as bookName, childSeriesId, machineId or series id. The list
 * saves run inside a transaction: saveBookList first deletes rows missing from the new data, then
 * saves books, child series and machine books in that order, publishing progress through
 * HctApplication.syncProgress. Child series and machine links store their book ids as one
 * comma-joined string, which the read helpers split back into lists and then resolve id by id
 * through findBookById.
 */
package com.garbelor.greenservice.dao;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.garbelor.greenservice.database.RepairDatabase;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.BookListEntity.MachineBooksEntity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.MachineListEntity.MachineEntity;
import com.garbelor.greenservice.model.SerieListEntity;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LibraryDao {
	/**
	 * Every method uses this one handle for all its queries and writes, and the DAO holds no other
	 * state.
	 */
	private RepairDatabase database;

	
	/**
	 * Takes the database from the Activity's application, which must be an HctApplication or the
	 * cast throws ClassCastException.
	 */
	public LibraryDao(Activity activity){
		database=((HctApplication)activity.getApplication()).getRepairDatabase();
	}
	
	
	/**
	 * Does the same lookup through the application context, so any Context whose application is an
	 * HctApplication can build the DAO.
	 */
	public LibraryDao(Context context){
		database=((HctApplication)context.getApplicationContext()).getRepairDatabase();
	}

	
	/**
	 * Uses the given database directly and skips the application lookup.
	 */
	public LibraryDao(RepairDatabase database) {
		this.database = database;
	}

	
	/**
	 * Rows are matched by bookName, not by _id or id, so every row carrying that name gets the new
	 * progress. String.valueOf turns a null name into the text "null".
	 */
	public void updateBookProgress(BookEntity bookEntity){
		String sql="update books set progress=? where bookName=?";
		database.execSqlWithArgs(sql, new Object[] { String.valueOf(bookEntity.progress), String.valueOf(bookEntity.bookName) });
	}

	/**
	 * Walks every row returned for the id and keeps the last one, so when ids repeat, the row with
	 * the highest _id wins. Returns null when nothing matches. Passing "" makes querySeries return
	 * the whole table, so the result is then the series with the highest _id.
	 */
	public SerieEntity findSerie(String id) {
		Cursor cursor = querySeries(id);
		cursor.moveToFirst();
		SerieEntity serieEntity = null;
		while (!cursor.isAfterLast()) {
			serieEntity = new SerieEntity();
			int _idIndex = cursor.getColumnIndex("_id");
			int idIndex = cursor.getColumnIndex("id");
			int nameIndex = cursor.getColumnIndex("name");
			int seriesTypeNameIndex = cursor
					.getColumnIndex("seriesTypeName");
			serieEntity._id = cursor.getInt(_idIndex);
			serieEntity.id = cursor.getString(idIndex);
			serieEntity.name = cursor.getString(nameIndex);
			serieEntity.seriesTypeName = cursor
					.getString(seriesTypeNameIndex);
			cursor.moveToNext();
		}
		cursor.close();
		return serieEntity;
	}
	
	
	/**
	 * Keyed by bookName, like updateBookProgress; only the zip state column changes.
	 */
	public void updateBookZipState(BookListEntity.BookEntity newData) {
		String sql="update books set bookZipState=? where bookName=?";
		database.execSqlWithArgs(sql, new Object[] { String.valueOf(newData.bookZipState), String.valueOf(newData.bookName) });
	}


	/**
	 * Finds the book whose currentBookId column equals the given id, meaning a row whose earlier
	 * local version had that id recorded by saveBook. Through readBook, a miss returns a freshly
	 * constructed entity rather than null.
	 */
	public BookEntity findBookByCurrentId(String bookId) {
		Cursor cursor=queryBookByCurrentId(bookId);
		BookEntity bookEntity=readBook(cursor);
		cursor.close();
		return bookEntity;
	}
	
	/**
	 * count(*) always yields exactly one row, so moveToFirst and getInt(0) are valid even when
	 * nothing matches. The three existence checks below use the same pattern.
	 */
	public boolean childSeriesExists(ChildSerieEntity obj) {
		String sql="select count(*) from childSeriesBooks where childSeriesId=?";
		Cursor cursor=database.rawQuery(sql, new String[] { String.valueOf(obj.childSeriesId) });
	    cursor.moveToFirst();
	    if(cursor.getInt(0)>0){
	    	cursor.close();
	    	return true;
	    }
	    cursor.close();
		return false;
	}

	
	/**
	 * Existence is decided by machineId alone, and saveMachineBooks relies on this to choose
	 * between update and insert.
	 */
	public boolean machineBooksExist(MachineBooksEntity obj) {
		String sql="select count(*) from machineBooks where machineId=?";
		Cursor cursor=database.rawQuery(sql, new String[] { String.valueOf(obj.machineId) });
	    cursor.moveToFirst();
	    if(cursor.getInt(0)>0){
	    	cursor.close();
	    	return true;
	    }
	    cursor.close();
		return false;
	}

	

	/**
	 * bookName is the key that saveBook, deleteBook and the update methods all use to identify a
	 * book.
	 */
	public boolean bookExists(BookEntity book) {
		String sql="select count(*) from books where bookName=?";
		Cursor cursor=database.rawQuery(sql, new String[] { String.valueOf(book.bookName) });
	    cursor.moveToFirst();
	    if(cursor.getInt(0)>0){
	    	cursor.close();
	    	return true;
	    }
	    cursor.close();
		return false;
	}


	/**
	 * Matches on the series id column; saveSerie skips its insert when this returns true.
	 */
	public boolean seriesExists(SerieEntity serieEntity) {
		String sql="select count(*) from series where id=?";
		Cursor cursor=database.rawQuery(sql, new String[] { String.valueOf(serieEntity.id) });
	    cursor.moveToFirst();
	    if(cursor.getInt(0)>0){
	    	cursor.close();
	    	return true;
	    }
	    cursor.close();
		return false;
	}

	/**
	 * The full input is matched against name, and its first five characters against barcode. For
	 * "ABCDE12345" the query is name='ABCDE12345' or barcode='ABCDE'. A shorter input leaves the
	 * barcode argument as the empty string. Only the first row in _id order is read, and null is
	 * returned when no row matches.
	 */
	public MachineEntity findMachineByBarcode(String barcode) {
        String childStr="";
        if(barcode.length()>=5){
            childStr=barcode.substring(0,5);
        }
		Cursor cursor=queryMachinesByNameOrBarcode(barcode,childStr);
		MachineEntity entity=null;
		cursor.moveToFirst();
		if(!cursor.isAfterLast()){
			entity=new MachineEntity();
			int _idIndex=cursor.getColumnIndex("_id");
			int seriesIdIndex=cursor.getColumnIndex("seriesId");
			int nameIndex=cursor.getColumnIndex("name");
			int barcodeIndex=cursor.getColumnIndex("barcode");
			int childSeriesIdIndex=cursor.getColumnIndex("childSeriesId");
			int idIndex=cursor.getColumnIndex("id");
			
			entity._id=cursor.getInt(_idIndex);
			entity.seriesId=cursor.getString(seriesIdIndex);
			entity.name=cursor.getString(nameIndex);
			entity.barcode=cursor.getString(barcodeIndex);
			entity.childSeriesId=cursor.getString(childSeriesIdIndex);
			entity.id=cursor.getString(idIndex);
		}
		cursor.close();
		return entity;
	}

	/**
	 * Returns an entity even when the name is unknown. In that case no field is read from the
	 * cursor, so a non-null result does not prove the book exists.
	 */
	public BookEntity findBookByName(String bookName) {
		Cursor cursor=queryBookByName(bookName);
		BookEntity bookEntity=readBook(cursor);
		cursor.close();
		return bookEntity;
	}

	
	/**
	 * Misses are handled as in findBookByName; loadChildSeriesBooks and loadMachineBooks filter
	 * such results by checking the id.
	 */
	public BookEntity findBookById(String bookId){
		Cursor cursor=queryBookById(bookId);
		BookEntity bookEntity=readBook(cursor);
		cursor.close();
		return bookEntity;
	}
	
	
	/**
	 * Reads only the first row, so when several books share the key, the one with the lowest _id
	 * is returned. Never returns null: with an empty cursor, the new entity comes back holding
	 * whatever defaults BookEntity sets. The caller keeps ownership of the cursor and closes it.
	 */
	private BookEntity readBook(Cursor cursor){
		BookEntity bookEntity=new BookEntity();
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			int _idIndex = cursor.getColumnIndex("_id");
			int idIndex = cursor.getColumnIndex("id");
			int booktypeIdIndex = cursor.getColumnIndex("booktypeId");
			int bookNameIndex = cursor.getColumnIndex("bookName");
			int booktypeNameIndex = cursor
					.getColumnIndex("booktypeName");
			int seriesIdIndex = cursor.getColumnIndex("seriesId");
			int bookFileSizeIndex = cursor.getColumnIndex("bookFileSize");
			int versionCodeIndex = cursor.getColumnIndex("versionCode");
			int download_urlIndex = cursor.getColumnIndex("download_url");
			int childSeriesIdIndex = cursor.getColumnIndex("childSeriesId");
			int childSeriesNameIndex = cursor
					.getColumnIndex("childSeriesName");
			int bookZipStateIndex = cursor.getColumnIndex("bookZipState");
			int progressIndex = cursor.getColumnIndex("progress");
			int bCanUpdateIndex = cursor.getColumnIndex("bCanUpdate");
			// The SQL column is named column while the entity field is columnId; insertBook and
			// the update statements use the same mapping.
			int columnIdIndex = cursor.getColumnIndex("column");
			int displayNameIndex = cursor.getColumnIndex("displayName");
			int bookFileLongSizeIndex = cursor
					.getColumnIndex("bookFileLongSize");
			int currentBookFileLongSizeIndex = cursor
					.getColumnIndex("currentBookFileLongSize");
			int currentBookIdIndex = cursor.getColumnIndex("currentBookId");
			int doWhatClickIndex = cursor.getColumnIndex("doWhatClick");
			int suffixIndex = cursor.getColumnIndex("suffix");

			bookEntity._id = cursor.getInt(_idIndex);
			bookEntity.id = cursor.getString(idIndex);
			bookEntity.bookName = cursor.getString(bookNameIndex);
			bookEntity.booktypeId = cursor
					.getString(booktypeIdIndex);
			bookEntity.booktypeName = cursor
					.getString(booktypeNameIndex);
			bookEntity.seriesId = cursor.getString(seriesIdIndex);
			bookEntity.bookFileSize = cursor
					.getString(bookFileSizeIndex);
			bookEntity.versionCode = cursor
					.getString(versionCodeIndex);
			bookEntity.download_url = cursor
					.getString(download_urlIndex);
			bookEntity.childSeriesId = cursor
					.getString(childSeriesIdIndex);
			bookEntity.childSeriesName = cursor
					.getString(childSeriesNameIndex);
			bookEntity.bookZipState = cursor
					.getString(bookZipStateIndex);
			bookEntity.progress = cursor.getInt(progressIndex);
			bookEntity.bCanUpdate = cursor.getString(bCanUpdateIndex);
			bookEntity.columnId = cursor
					.getString(columnIdIndex);
			bookEntity.displayName = cursor.getString(displayNameIndex);
			bookEntity.bookFileLongSize = cursor.getString(bookFileLongSizeIndex);
			bookEntity.currentBookFileLongSize = cursor.getString(currentBookFileLongSizeIndex);
			bookEntity.currentBookId=cursor.getString(currentBookIdIndex);
			bookEntity.doWhatClick=cursor.getString(doWhatClickIndex);
			bookEntity.suffix=cursor.getString(suffixIndex);

		}
		return bookEntity;
	}

	/**
	 * Writes every persisted field except _id, which the database assigns, and doWhatClick, which
	 * only updateBookDoWhatClick sets. Always returns true. It does not check for an existing row,
	 * so duplicate bookName rows are avoided only when callers go through saveBook.
	 */
	public boolean insertBook(BookEntity book) {
		database.execSqlWithArgs(
				"insert into books (id,bookName,booktypeId,booktypeName,seriesId,bookFileSize,versionCode,download_url,childSeriesId,bookZipState,progress,childSeriesName,bCanUpdate,column,displayName,bookFileLongSize,suffix,currentBookFileLongSize,currentBookId) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
				new Object[] { book.id, book.bookName, book.booktypeId,
						book.booktypeName, book.seriesId, book.bookFileSize,
						book.versionCode, book.download_url,
						book.childSeriesId, book.bookZipState,
						book.progress, book.childSeriesName,book.bCanUpdate,
						book.columnId,book.displayName,book.bookFileLongSize,book.suffix,book.currentBookFileLongSize,book.currentBookId});
		return true;
	}

	/**
	 * Upsert keyed by bookName, where a new name is inserted. When the stored versionCode differs,
	 * bCanUpdate becomes "true". With the same version only the descriptive columns are refreshed,
	 * leaving progress, zip state, bCanUpdate, bookFileLongSize and the current-version fields as
	 * they were. Always returns true, so saveBookList reports a refresh whenever the book list is
	 * non-empty.
	 */
	public boolean saveBook(BookEntity book) {
		if (bookExists(book)) {
			BookEntity oldBook = findBookByName(book.bookName);
			// Example: stored version "3", incoming "4", with no pending update recorded. The old
			// bookFileLongSize and id are copied into currentBookFileLongSize and currentBookId,
			// so the row keeps the old version's size and id while describing version 4.
			if (!oldBook.versionCode.equals(book.versionCode)) {
				book.bCanUpdate = "true";
				// keep the locally stored version as the current one until the update is applied
				if (oldBook.currentBookFileLongSize.equals("") && oldBook.currentBookId.equals("")) {
					book.currentBookFileLongSize = oldBook.bookFileLongSize;
					book.currentBookId = oldBook.id;
					updateBook(book, true);
				} else {
					// A change is already pending, so the first recorded current values are kept
					// and only the new metadata, size and id are written. A second version jump
					// does not overwrite them.
					updateBookInfo(book);
				}
			} else if (oldBook.versionCode.equals(book.versionCode)) {
				// With the same version, updateBook(false) rewrites metadata and id but not
				// bCanUpdate, so a pending update flag survives an unchanged resync.
				updateBook(book, false);
			}
		} else {
			insertBook(book);
		}
		return true;
	}

	/**
	 * isCanUpdate selects one of two statements. true also writes bCanUpdate, bookFileLongSize and
	 * both current-version fields; false writes only the descriptive columns and id. Both match on
	 * bookName and convert every value with String.valueOf.
	 */
	private void updateBook(BookEntity book, boolean isCanUpdate) {
		String sql = "";
		Object[] args = null;
		if (isCanUpdate) {
			sql = "update books set bCanUpdate=?,booktypeId=?,seriesId=?,bookFileSize=?,versionCode=?,download_url=?,childSeriesId=?,childSeriesName=?,column=?,suffix=?,displayName=?,bookFileLongSize=?,currentBookFileLongSize=?,id=?,currentBookId=? where bookName=?";
			args = new Object[] { String.valueOf(book.bCanUpdate), String.valueOf(book.booktypeId),
					String.valueOf(book.seriesId), String.valueOf(book.bookFileSize),
					String.valueOf(book.versionCode), String.valueOf(book.download_url),
					String.valueOf(book.childSeriesId), String.valueOf(book.childSeriesName),
					String.valueOf(book.columnId), String.valueOf(book.suffix),
					String.valueOf(book.displayName), String.valueOf(book.bookFileLongSize),
					String.valueOf(book.currentBookFileLongSize), String.valueOf(book.id),
					String.valueOf(book.currentBookId), String.valueOf(book.bookName) };
		} else if (!isCanUpdate) {
			sql = "update books set booktypeId=?,seriesId=?,bookFileSize=?,versionCode=?,download_url=?,childSeriesId=?,childSeriesName=?,column=?,suffix=?,displayName=?,id=? where bookName=?";
			args = new Object[] { String.valueOf(book.booktypeId), String.valueOf(book.seriesId),
					String.valueOf(book.bookFileSize), String.valueOf(book.versionCode),
					String.valueOf(book.download_url), String.valueOf(book.childSeriesId),
					String.valueOf(book.childSeriesName), String.valueOf(book.columnId),
					String.valueOf(book.suffix), String.valueOf(book.displayName),
					String.valueOf(book.id), String.valueOf(book.bookName) };
		}
		database.execSqlWithArgs(sql, args);
	}

	/**
	 * Same as updateBook(true) minus currentBookFileLongSize and currentBookId, so a previously
	 * recorded current version stays intact.
	 */
	private void updateBookInfo(BookEntity book) {
		String sql = "update books set bCanUpdate=?,booktypeId=?,seriesId=?,bookFileSize=?,versionCode=?,download_url=?,childSeriesId=?,childSeriesName=?,column=?,suffix=?,displayName=?,bookFileLongSize=?,id=? where bookName=?";
		database.execSqlWithArgs(sql, new Object[] { String.valueOf(book.bCanUpdate),
				String.valueOf(book.booktypeId), String.valueOf(book.seriesId),
				String.valueOf(book.bookFileSize), String.valueOf(book.versionCode),
				String.valueOf(book.download_url), String.valueOf(book.childSeriesId),
				String.valueOf(book.childSeriesName), String.valueOf(book.columnId),
				String.valueOf(book.suffix), String.valueOf(book.displayName),
				String.valueOf(book.bookFileLongSize), String.valueOf(book.id),
				String.valueOf(book.bookName) });
	}

	
	/**
	 * Reads all matching books into a BookListEntity. With type 0, every book whose
	 * bookFileLongSize is not '0' is returned; any other type also requires bookZipState
	 * 'book.zip.state.analisis.done'. An empty seriesId drops the series filter, which is how
	 * deleteMissingBooks reads the whole table.
	 */
	@Deprecated
	public BookListEntity getBooks(String seriesId,int type) {
		Cursor cursor = queryBooksBySeries(seriesId,type);
		BookListEntity obj = new BookListEntity();
		LogUtils.d("ddddddd", "数量："+cursor.getCount());
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			BookEntity book = new BookEntity();
			int _idIndex = cursor.getColumnIndex("_id");
			int idIndex = cursor.getColumnIndex("id");
			int booktypeIdIndex = cursor.getColumnIndex("booktypeId");
			int booktypeNameIndex = cursor
					.getColumnIndex("booktypeName");
			int seriesIdIndex = cursor.getColumnIndex("seriesId");
			int bookFileSizeIndex = cursor.getColumnIndex("bookFileSize");
			int versionCodeIndex = cursor.getColumnIndex("versionCode");
			int download_urlIndex = cursor.getColumnIndex("download_url");
			int childSeriesIdIndex = cursor.getColumnIndex("childSeriesId");
			int childSeriesNameIndex = cursor
					.getColumnIndex("childSeriesName");
			int bookZipStateIndex = cursor.getColumnIndex("bookZipState");
			int progressIndex = cursor.getColumnIndex("progress");
			int bCanUpdateIndex = cursor.getColumnIndex("bCanUpdate");
			int bookNameIndex = cursor.getColumnIndex("bookName");
			int columnIndex = cursor.getColumnIndex("column");
			int displayNameIndex = cursor.getColumnIndex("displayName");
			int bookFileLongSizeIndex = cursor.getColumnIndex("bookFileLongSize");
			int currentBookFileLongSizeIndex = cursor.getColumnIndex("currentBookFileLongSize");
			int currentBookIdIndex=cursor.getColumnIndex("currentBookId");
			int suffixIndex=cursor.getColumnIndex("suffix");


			book._id = cursor.getInt(_idIndex);
			book.id = cursor.getString(idIndex);
			book.booktypeId = cursor.getString(booktypeIdIndex);
			book.booktypeName = cursor.getString(booktypeNameIndex);
			book.seriesId = cursor.getString(seriesIdIndex);
			book.bookFileSize = cursor.getString(bookFileSizeIndex);
			book.versionCode = cursor.getString(versionCodeIndex);
			book.download_url = cursor.getString(download_urlIndex);
			book.childSeriesId = cursor.getString(childSeriesIdIndex);
			book.childSeriesName = cursor.getString(childSeriesNameIndex);
			book.bookZipState = cursor.getString(bookZipStateIndex);
			book.progress = cursor.getInt(progressIndex);
			book.bCanUpdate = cursor.getString(bCanUpdateIndex);
			book.bookName = cursor.getString(bookNameIndex);
			book.columnId = cursor.getString(columnIndex);
			book.displayName = cursor.getString(displayNameIndex);
			book.bookFileLongSize = cursor.getString(bookFileLongSizeIndex);
			book.currentBookFileLongSize = cursor.getString(currentBookFileLongSizeIndex);
			book.currentBookId=cursor.getString(currentBookIdIndex);
			book.suffix=cursor.getString(suffixIndex);

			// dataList is created only on the first row, so an empty result leaves it null and
			// callers must handle that.
			if (obj.dataList == null)
				obj.dataList = new ArrayList<BookListEntity.BookEntity>();
			obj.dataList.add(book);

			cursor.moveToNext();
		}
		cursor.close();
		return obj;
	}

	/**
	 * Returns false without writing if a row with this childSeriesId already exists. The id list
	 * is stored as one comma-joined string: for ["a","b","c"], a comma follows each id that
	 * differs from the last element, giving "a,b,c". readChildSeriesBookIds splits it back.
	 */
	public boolean insertChildSeries(ChildSerieEntity serie) {
		if(childSeriesExists(serie))
			return false;
		StringBuffer sb=new StringBuffer();
		for(String bookId:serie.childSeriesBookIdList){
			sb.append(bookId);
			if(!serie.childSeriesBookIdList.get(serie.childSeriesBookIdList.size()-1).equals(bookId))
				sb.append(",");
		}
		database.execSqlWithArgs(
				"insert into childSeriesBooks (childSeriesId,childSeriesName,seriesId,childSeriesBookIdList) values (?,?,?,?);",
				new Object[] { serie.childSeriesId, serie.childSeriesName,
						serie.seriesId, sb.toString()});
		return true;
	}

	/**
	 * Updates when the row is present and inserts otherwise. The update path always returns true,
	 * so saveBookList counts any existing child series as a refresh.
	 */
	public boolean saveChildSeries(ChildSerieEntity serie) {
		if(childSeriesExists(serie)){
			updateChildSeries(serie);
			return true;
		}else
		    return insertChildSeries(serie);
	}

	/**
	 * An empty id makes querySeries return the whole table in _id order. The result is an empty
	 * list, never null, when the table is empty.
	 */
	public List<SerieEntity> getAllSeries() {
		Cursor cursor = querySeries("");
		List<SerieEntity> dataList = new ArrayList<SerieListEntity.SerieEntity>();
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			SerieEntity serie = new SerieEntity();
			int _idIndex = cursor.getColumnIndex("_id");
			int idIndex = cursor.getColumnIndex("id");
			int nameIndex = cursor.getColumnIndex("name");
			int seriesTypeNameIndex = cursor
					.getColumnIndex("seriesTypeName");
			serie._id = cursor.getInt(_idIndex);
			serie.id = cursor.getString(idIndex);
			serie.name = cursor.getString(nameIndex);
			serie.seriesTypeName = cursor
					.getString(seriesTypeNameIndex);
			dataList.add(serie);
			cursor.moveToNext();
		}
		cursor.close();
		return dataList;
	}

	/**
	 * Insert only: an existing id yields false and leaves the stored row as is.
	 */
	public boolean saveSerie(SerieEntity serie) {
		if(seriesExists(serie))
			return false;
		database.execSqlWithArgs(
				"insert into series (id,seriesTypeName,name) values (?,?,?);",
				new Object[] { serie.id, serie.seriesTypeName, serie.name });
		return true;
	}
	
	/**
	 * Clears the series table and re-inserts the incoming list inside one transaction. After
	 * deleteAllSeries the table is empty, so saveSerie inserts the first occurrence of each id and
	 * rejects repeats; the result is true when at least one series was written.
	 * setTransactionSuccessful is reached only if every step finished without throwing.
	 */
	public boolean saveSerieList(SerieListEntity obj) {
		database.beginTransaction();
		boolean isRefresh = false;
		try {
			deleteAllSeries();
			for (SerieEntity serie : obj.dataList) {
				if(saveSerie(serie))
					isRefresh=true;
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return isRefresh;
	}
	/**
	 * Unlike insertChildSeries, this has no existence check, because saveMachineBooks performs it.
	 * The ids are joined with commas in the same way, so ["7","9"] becomes "7,9".
	 */
	public boolean insertMachineBooks(MachineBooksEntity machineBook) {
	
		StringBuffer sb = new StringBuffer();
		for (String bookId : machineBook.machineBookIdList) {
			sb.append(bookId);
			if (!machineBook.machineBookIdList.get(
					machineBook.machineBookIdList.size() - 1).equals(bookId))
				sb.append(",");
		}
		database.execSqlWithArgs(
				"insert into machineBooks (machineId,machineBookIdList) values (?,?);",
				new Object[] { machineBook.machineId, sb.toString() });
		return true;
	}
		
	
	/**
	 * Same upsert shape as saveChildSeries, keyed on machineId, and also true on every path that
	 * writes.
	 */
	public boolean saveMachineBooks(MachineBooksEntity machineBook) {
		if(machineBooksExist(machineBook)){
			updateMachineBooks(machineBook);
			return true;
		}else
		   return insertMachineBooks(machineBook);
	}

	/**
	 * Rebuilds the whole joined list and replaces the stored string, so ids removed from the
	 * entity disappear from the row.
	 */
	private void updateMachineBooks(MachineBooksEntity machineBook) {
		StringBuffer sb = new StringBuffer();
		for (String bookId : machineBook.machineBookIdList) {
			sb.append(bookId);
			if (!machineBook.machineBookIdList.get(
					machineBook.machineBookIdList.size() - 1).equals(bookId))
				sb.append(",");
		}
		String sql = "update machineBooks set machineBookIdList=? where machineId=?";
		database.execSqlWithArgs(sql, new Object[] { sb.toString(), String.valueOf(machineBook.machineId) });
	}

	
	/**
	 * An _id of 0 is treated as not loaded from the database, so the row id is looked up by the
	 * series id. A lookup result of -1 means no row, and the method returns false. Entities read
	 * by getAllSeries already carry their _id and skip the lookup.
	 */
	public boolean deleteSerie(SerieEntity serie) {
		if (serie._id == 0) {
			serie._id = findSeriesRowId(serie);
		}
		if (serie._id != -1) {
			database.execSqlWithArgs("delete from series where _id=?",
					new Object[] { serie._id });
			return true;
		}
		return false;
	}

	/**
	 * Deletes row by row through deleteSerie. Every entity here was read from the table, so each
	 * delete uses its stored _id.
	 */
	private void deleteAllSeries() {
		SerieListEntity obj = new SerieListEntity();
		obj.dataList = getAllSeries();
		for (SerieEntity serieEntity : obj.dataList) {
			deleteSerie(serieEntity);
		}
	}

	

	
	/**
	 * An empty seriesId returns all machines newest first (_id descending); otherwise only that
	 * series is returned, in ascending _id order. The list is empty, never null, when nothing
	 * matches.
	 */
	public List<MachineListEntity.MachineEntity> getMachines(String seriesId) {
		Cursor cursor = queryMachines(seriesId);
		List<MachineEntity> list = new ArrayList<MachineEntity>();
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			MachineEntity machineEntity = new MachineEntity();
			int _idIndex = cursor.getColumnIndex("_id");
			int seriesIdIndex = cursor.getColumnIndex("seriesId");
			int nameIndex = cursor.getColumnIndex("name");
			int barcodeIndex = cursor.getColumnIndex("barcode");
			int childSeriesIdIndex = cursor.getColumnIndex("childSeriesId");
			int idIndex = cursor.getColumnIndex("id");

			machineEntity._id = cursor.getInt(_idIndex);
			machineEntity.seriesId = cursor.getString(seriesIdIndex);
			machineEntity.name = cursor.getString(nameIndex);
			machineEntity.barcode = cursor.getString(barcodeIndex);
			machineEntity.childSeriesId = cursor
					.getString(childSeriesIdIndex);
			machineEntity.id = cursor.getString(idIndex);
			list.add(machineEntity);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	/**
	 * Substring match on name or barcode. queryMachinesByKeyword groups by barcode, so machines
	 * sharing a barcode appear once. dataList stays null when nothing matches.
	 */
	public MachineListEntity searchMachines(String str) {
		Cursor cursor=queryMachinesByKeyword(str);
		MachineListEntity obj=new MachineListEntity();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			MachineEntity entity=new MachineEntity();
			int _idIndex=cursor.getColumnIndex("_id");
			int seriesIdIndex=cursor.getColumnIndex("seriesId");
			int nameIndex=cursor.getColumnIndex("name");
			int barcodeIndex=cursor.getColumnIndex("barcode");
			int childSeriesIdIndex=cursor.getColumnIndex("childSeriesId");
			int idIndex=cursor.getColumnIndex("id");
			
			entity._id=cursor.getInt(_idIndex);
			entity.seriesId=cursor.getString(seriesIdIndex);
			entity.name=cursor.getString(nameIndex);
			entity.barcode=cursor.getString(barcodeIndex);
			entity.childSeriesId=cursor.getString(childSeriesIdIndex);
			entity.id=cursor.getString(idIndex);
			if(obj.dataList==null)
				obj.dataList=new ArrayList<MachineListEntity.MachineEntity>();
			obj.dataList.add(entity);
			cursor.moveToNext();
		}
		cursor.close();
		return obj;
	}

	
	/**
	 * Same lookup rule as deleteSerie, resolving the row by bookName when _id is 0.
	 */
	public boolean deleteBook(BookEntity obj) {
		if (obj._id == 0) {
			obj._id = findBookRowId(obj);
		}
		if (obj._id != -1) {
			database.execSqlWithArgs("delete from books where _id=?",
					new Object[] { obj._id });
			return true;
		}
		return false;
	}

	
	/**
	 * With no matching row the cursor has no current row, so getInt throws and the catch leaves
	 * -1. The cursor is closed on both paths. With several matches, the first returned row is
	 * used.
	 */
	private int findBookRowId(BookEntity obj) {
		String sql = "select _id from books where bookName=?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(obj.bookName) });
		cursor.moveToFirst();
		int _idIndex = cursor.getColumnIndex("_id");
		int _id = -1;
		try {
			_id = cursor.getInt(_idIndex);
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}
		return _id;
	}

	
	/**
	 * Same pattern as findBookRowId, keyed on the series id.
	 */
	private int findSeriesRowId(SerieEntity serie) {
		String sql = "select _id from series where id=?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(serie.id) });
		cursor.moveToFirst();
		int _idIndex = cursor.getColumnIndex("_id");
		int _id = -1;
		try {
			_id = cursor.getInt(_idIndex);
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}
		return _id;
	}

	/**
	 * Resolves the row by machineId when _id is 0, and returns false if no row exists.
	 */
	public boolean deleteMachineBooks(MachineBooksEntity obj) {
		if (obj._id == 0) {
			obj._id = findMachineBooksRowId(obj);
		}
		if (obj._id != -1) {
			database.execSqlWithArgs("delete from machineBooks where _id=?",
					new Object[] { obj._id });
			return true;
		}
		return false;
	}

	
	/**
	 * Same throw-and-default pattern, so -1 signals that no machineBooks row has this machineId.
	 */
	private int findMachineBooksRowId(MachineBooksEntity obj) {
		String sql = "select _id from machineBooks where machineId=?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(obj.machineId) });
		cursor.moveToFirst();
		int _idIndex = cursor.getColumnIndex("_id");
		int _id = -1;
		try {
			_id = cursor.getInt(_idIndex);
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}
		return _id;
	}

	
	/**
	 * Resolves the row by childSeriesId when _id is 0, and returns false if none exists.
	 */
	public boolean deleteChildSeries(ChildSerieEntity obj) {
		if (obj._id == 0) {
			obj._id = findChildSeriesRowId(obj);
		}
		if (obj._id != -1) {
			database
					.execSqlWithArgs("delete from childSeriesBooks where _id=?",
							new Object[] { obj._id });
			return true;
		}
		return false;
	}

	/**
	 * Same throw-and-default pattern, keyed on childSeriesId.
	 */
	private int findChildSeriesRowId(ChildSerieEntity obj) {
		String sql = "select _id from childSeriesBooks where childSeriesId=?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(obj.childSeriesId) });
		cursor.moveToFirst();
		int _idIndex = cursor.getColumnIndex("_id");
		int _id = -1;
		try {
			_id = cursor.getInt(_idIndex);
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}
		return _id;
	}

	/**
	 * Returns null, not an empty list, when the table is empty; deleteMissingMachineBooks checks
	 * for that.
	 */
	public List<MachineBooksEntity> getAllMachineBooks() {
		Cursor cursor = queryMachineBooks("");
		List<MachineBooksEntity> dataList = null;
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			MachineBooksEntity machineBooks = new MachineBooksEntity();
			int _idIndex = cursor.getColumnIndex("_id");
			int machineIdIndex = cursor.getColumnIndex("machineId");
			int machineBookIdListIndex = cursor
					.getColumnIndex("machineBookIdList");

			machineBooks._id = cursor.getInt(_idIndex);
			machineBooks.machineId = cursor.getString(machineIdIndex);
			readMachineBookIds(cursor, machineBooks, machineBookIdListIndex);
			if (dataList == null)
				dataList = new ArrayList<BookListEntity.MachineBooksEntity>();
			dataList.add(machineBooks);
			cursor.moveToNext();
		}
		cursor.close();
		return dataList;
	}

	
	/**
	 * Splits the stored string on commas: "7,9" gives ["7","9"], and an empty string gives one
	 * empty id. The ids are appended to the entity's existing list rather than replacing it.
	 */
	private void readMachineBookIds(Cursor cursor,
			MachineBooksEntity machineBooks, int machineBookIdListIndex) {
		String strs = cursor.getString(machineBookIdListIndex);
		String[] ids = strs.split(",");
		if (ids != null) {
			for (String s : ids) {
				machineBooks.machineBookIdList.add(s);
			}
		}
	}


	/**
	 * An empty seriesId returns every child series, ordered by childSeriesName. The list is null
	 * when no row matches.
	 */
	public List<ChildSerieEntity> getChildSeries(String seriesId,int type) {
		Cursor cursor = queryChildSeries(seriesId);
		List<ChildSerieEntity> list = null;
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			ChildSerieEntity serieEntity = new ChildSerieEntity();
			int _idIndex = cursor.getColumnIndex("_id");
			int seriesIdIndex = cursor.getColumnIndex("seriesId");
			int childSeriesIdIndex = cursor.getColumnIndex("childSeriesId");
			int childSeriesNameIndex = cursor
					.getColumnIndex("childSeriesName");
			int childSeriesBookIdListIndex = cursor
					.getColumnIndex("childSeriesBookIdList");

			serieEntity._id = cursor.getInt(_idIndex);
			serieEntity.seriesId = cursor.getString(seriesIdIndex);
			serieEntity.childSeriesId = cursor
					.getString(childSeriesIdIndex);
			serieEntity.childSeriesName = cursor
					.getString(childSeriesNameIndex);
			readChildSeriesBookIds(cursor, serieEntity,
					childSeriesBookIdListIndex);

			if (list == null)
				list = new ArrayList<SerieListEntity.ChildSerieEntity>();
			list.add(serieEntity);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	
	/**
	 * Uses the same split rule as readMachineBookIds.
	 */
	private void readChildSeriesBookIds(Cursor cursor,
			ChildSerieEntity serieEntity, int childSeriesBookIdListIndex) {
		String strs = cursor.getString(childSeriesBookIdListIndex);
		String[] ids = strs.split(",");
		if (ids != null) {
			for (String s : ids) {
				serieEntity.childSeriesBookIdList.add(s);
			}
		}
	}

	
	/**
	 * Reads only the first child series matching both ids and resolves its book ids. When nothing
	 * matches, the dataList of the freshly constructed entity is returned unchanged.
	 */
	public List<BookEntity> getChildSeriesBooks(String seriesId,
			String childSeriesId) {
		Cursor cursor = queryChildSeriesBooks(seriesId, childSeriesId);
		ChildSerieEntity serieEntity = new ChildSerieEntity();
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			int _idIndex = cursor.getColumnIndex("_id");
			int seriesIdIndex = cursor.getColumnIndex("seriesId");
			int childSeriesIdIndex = cursor.getColumnIndex("childSeriesId");
			int childSeriesNameIndex = cursor
					.getColumnIndex("childSeriesName");
			int childSeriesBookIdListIndex = cursor
					.getColumnIndex("childSeriesBookIdList");

			serieEntity._id = cursor.getInt(_idIndex);
			serieEntity.seriesId = cursor.getString(seriesIdIndex);
			serieEntity.childSeriesId = cursor
					.getString(childSeriesIdIndex);
			serieEntity.childSeriesName = cursor
					.getString(childSeriesNameIndex);
			readChildSeriesBookIds(cursor, serieEntity,
					childSeriesBookIdListIndex);
			loadChildSeriesBooks(serieEntity);
		}
		cursor.close();
		return serieEntity.dataList;
	}

	
	/**
	 * Keeps the stored id order. A book is skipped when its id is the empty string or its
	 * bookFileLongSize is "0". dataList is created on the first iteration, so a non-empty id list
	 * always leaves a non-null list, even if every book is skipped.
	 */
	private void loadChildSeriesBooks(ChildSerieEntity serieEntity) {
		for (String id : serieEntity.childSeriesBookIdList) {
			BookEntity book = findBookById(id);
			if (serieEntity.dataList == null)
				serieEntity.dataList = new ArrayList<BookListEntity.BookEntity>();
			if(!book.id.equals("")&&!book.bookFileLongSize.equals("0"))
			    serieEntity.dataList.add(book);
		}
	}

	
	/**
	 * Returns null when loadBooksForMachine yields null, and also when no book in the column
	 * matches. Example: for a machine linked to ids 7 and 9, column "2" and key "pump", each
	 * column-2 book whose displayName contains "pump" is kept only if its id is 7 or 9. An empty
	 * key matches every non-null displayName.
	 */
	public ArrayList<BookEntity> searchBooksForMachine(MachineEntity machine,
			String columnId, String key) {
		List<BookEntity> machineBooks = loadBooksForMachine(machine.id);
		if (machineBooks == null)
			return null;
		ArrayList<BookEntity> dataList = null;
		Cursor cursor = queryBooksByColumnAndName(columnId, key);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookEntity book = new BookEntity();
			int _idIndex = cursor.getColumnIndex("_id");
			int idIndex = cursor.getColumnIndex("id");
			int booktypeIdIndex = cursor.getColumnIndex("booktypeId");
			int booktypeNameIndex = cursor
					.getColumnIndex("booktypeName");
			int seriesIdIndex = cursor.getColumnIndex("seriesId");
			int bookFileSizeIndex = cursor.getColumnIndex("bookFileSize");
			int versionCodeIndex = cursor.getColumnIndex("versionCode");
			int download_urlIndex = cursor.getColumnIndex("download_url");
			int childSeriesIdIndex = cursor.getColumnIndex("childSeriesId");
			int childSeriesNameIndex = cursor
					.getColumnIndex("childSeriesName");
			int bookZipStateIndex = cursor.getColumnIndex("bookZipState");
			int progressIndex = cursor.getColumnIndex("progress");
			int bCanUpdateIndex = cursor.getColumnIndex("bCanUpdate");
			int bookNameIndex = cursor.getColumnIndex("bookName");
			int columnIndex = cursor.getColumnIndex("column");
			int displayNameIndex = cursor.getColumnIndex("displayName");
			int bookFileLongSizeIndex = cursor.getColumnIndex("bookFileLongSize");
			int currentBookFileLongSizeIndex = cursor.getColumnIndex("currentBookFileLongSize");
			int currentBookIdIndex=cursor.getColumnIndex("currentBookId");

			book._id = cursor.getInt(_idIndex);
			book.id = cursor.getString(idIndex);
			book.booktypeId = cursor.getString(booktypeIdIndex);
			book.booktypeName = cursor.getString(booktypeNameIndex);
			book.seriesId = cursor.getString(seriesIdIndex);
			book.bookFileSize = cursor.getString(bookFileSizeIndex);
			book.versionCode = cursor.getString(versionCodeIndex);
			book.download_url = cursor.getString(download_urlIndex);
			book.childSeriesId = cursor.getString(childSeriesIdIndex);
			book.childSeriesName = cursor.getString(childSeriesNameIndex);
			book.bookZipState = cursor.getString(bookZipStateIndex);
			book.progress = cursor.getInt(progressIndex);
			book.bCanUpdate = cursor.getString(bCanUpdateIndex);
			book.bookName = cursor.getString(bookNameIndex);
			book.columnId = cursor.getString(columnIndex);
			book.displayName = cursor.getString(displayNameIndex);
			book.bookFileLongSize = cursor.getString(bookFileLongSizeIndex);
			book.currentBookFileLongSize = cursor.getString(currentBookFileLongSizeIndex);
			book.currentBookId=cursor.getString(currentBookIdIndex);

			// Membership is decided by id alone, with a linear scan of the machine's books for
			// each cursor row.
			if (containsBookId(machineBooks, book)) {
				if (dataList == null)
					dataList = new ArrayList<BookEntity>();
				dataList.add(book);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return dataList;
	}

	/**
	 * Only the first machineBooks row for the machine is used. The result is null when no such row
	 * exists; otherwise the linked books are resolved one by one through findBookById.
	 */
	private List<BookEntity> loadBooksForMachine(String machineId) {

		Cursor cursor = queryMachineBooks(machineId);
		MachineBooksEntity obj = null;
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			obj = new MachineBooksEntity();
			int _idIndex = cursor.getColumnIndex("_id");
			int machineIdIndex = cursor.getColumnIndex("machineId");
			int machineBookIdListIndex = cursor
					.getColumnIndex("machineBookIdList");

			readMachineBookIds(cursor, obj, machineBookIdListIndex);
			obj._id = cursor.getInt(_idIndex);
			obj.machineId = cursor.getString(machineIdIndex);
			loadMachineBooks(obj);
		}
		cursor.close();
		return obj == null ? null : obj.dataList;
	}

	
	/**
	 * Drops books whose id is the empty string. Unlike loadChildSeriesBooks, it keeps books whose
	 * bookFileLongSize is "0".
	 */
	private void loadMachineBooks(MachineBooksEntity machineBook) {

		for (String bookId : machineBook.machineBookIdList) {
			BookEntity bookEntity = findBookById(bookId);
			if (machineBook.dataList == null)
				machineBook.dataList = new ArrayList<BookEntity>();
			if (bookEntity.id.equals(""))
				continue;
			machineBook.dataList.add(bookEntity);
		}
	}

	
	/**
	 * Linear scan by id, so two entities with equal ids count as the same book even if other
	 * fields differ.
	 */
	private boolean containsBookId(List<BookEntity> list, BookEntity book) {
		for (BookEntity b : list) {
			if (b.id.equals(book.id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the book catalogue in one transaction. Missing rows are deleted before each group
	 * is saved, so the saves only see surviving or new keys. Progress in
	 * HctApplication.syncProgress starts at 10 and advances by each group's share of the total
	 * item count. Example: 40 books, 5 child series and 5 machine entries give a total of 50.
	 * After the books, progress is 80 and syncProgress is set to 70; it becomes 90 after the child
	 * series and 100 after the machine books.
	 */
	public boolean saveBookList(BookListEntity data) {
		database.beginTransaction();
		boolean isRefresh = false;
		try {
			LogUtils.i("DATA", "插入数据库");
			int progress = 10;
			HctApplication.syncProgress = progress;
			deleteMissingBooks(data);
			for (BookEntity book : data.dataList) {
				if(saveBook(book))
					isRefresh=true;
			}
			// total is the number of items across all three lists and is the denominator of every
			// share below.
			int total = data.dataList.size() + data.childSeriesBooksList.size()
					+ data.machineBooksList.size();
			progress = data.dataList.size() * 100 / total;
			// The published value sits 10 below the running total here; the next two steps publish
			// the running total itself.
			HctApplication.syncProgress = progress - 10;
			deleteMissingChildSeries(data);
			for (ChildSerieEntity childSerie : data.childSeriesBooksList) {
				if(saveChildSeries(childSerie))
					isRefresh=true;
			}
			progress = progress + data.childSeriesBooksList.size() * 100 / total;
			HctApplication.syncProgress=progress;
			deleteMissingMachineBooks(data);
			for (MachineBooksEntity machineBook : data.machineBooksList) {
				if(saveMachineBooks(machineBook))
					isRefresh=true;
			}
			progress = progress + data.machineBooksList.size() * 100 / total;
			HctApplication.syncProgress=progress;
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return isRefresh;
	}
	
	
	/**
	 * The barcode is trimmed before storing, so barcode lookups compare against the trimmed text;
	 * machine.barcode must be non-null.
	 */
	public boolean insertMachine(MachineListEntity.MachineEntity machine) {
		database.execSqlWithArgs(
				"insert into machines (seriesId,barcode,childSeriesId,id,name) values (?,?,?,?,?);",
				new Object[] { machine.seriesId, machine.barcode.trim(), machine.childSeriesId, machine.id,
						machine.name });
		return true;
	}

	/**
	 * Replaces the machines table with the incoming list: clears it, inserts each entry without an
	 * existence check, then empties the caller's list. Returns true only when the inserts
	 * complete; an exception before that leaves isRefresh false and setTransactionSuccessful
	 * uncalled.
	 */
	public boolean saveMachineList(MachineListEntity  machineEntity) {
		database.beginTransaction();

		boolean isRefresh = false;
		try {
			LogUtils.d("jjjjjjj", "打点1");
			LogUtils.d("jjjjjjj", "打点2");
			List<MachineListEntity.MachineEntity> list = machineEntity.dataList;
			LogUtils.d("jjjjjjj", "打点2  数量"+list.size());
			deleteAllFrom("machines");
			for (MachineListEntity.MachineEntity machine : list) {
				insertMachine(machine);
			}
			isRefresh = true;
			LogUtils.d("jjjjjjj", "打点3  数量"+list.size());
			// This empties machineEntity.dataList itself, so the caller sees an empty list after a
			// successful save.
			list.clear();
			database.setTransactionSuccessful();
		}catch (Exception e){

		}finally {
			LogUtils.d("jjjjjjj", "打点4");
			database.endTransaction();
		}
		return isRefresh;
	}
	
	/**
	 * The table name is concatenated into the statement because SQL placeholders bind only values,
	 * not identifiers. Within this class it is called with "machines".
	 */
	public void deleteAllFrom(String table){
		database.execSql("delete from "+table);
	}


	/**
	 * Deletes every stored book whose bookName is absent from the incoming list. getBooks("",0)
	 * excludes rows whose bookFileLongSize is '0', so such rows are never removed here. Returns
	 * early when that read finds no books.
	 */
	private void deleteMissingBooks(BookListEntity newBooks) {
		BookListEntity oldBooks = getBooks("",0);
		List<BookEntity> deleteList = new ArrayList<BookListEntity.BookEntity>();
		if (oldBooks.dataList == null)
			return;
		for (BookEntity oldItem : oldBooks.dataList) {
			boolean isChanged = true;
			for (BookEntity newItem : newBooks.dataList) {
				if (oldItem.bookName.equals(newItem.bookName))
					isChanged = false;
			}
			if (isChanged) {
				deleteList.add(oldItem);
			}
		}
		for (BookEntity book : deleteList) {
			deleteBook(book);
		}
	}

	/**
	 * Same pattern keyed on machineId. It returns early because getAllMachineBooks yields null for
	 * an empty table.
	 */
	private void deleteMissingMachineBooks(BookListEntity newBooks) {
		List<MachineBooksEntity> oldMachineBooksList = getAllMachineBooks();
		List<MachineBooksEntity> deleteList = new ArrayList<BookListEntity.MachineBooksEntity>();
		if (oldMachineBooksList == null)
			return;
		for (MachineBooksEntity oldItem : oldMachineBooksList) {
			boolean isChanged = true;
			for (MachineBooksEntity newItem : newBooks.machineBooksList) {
				if (oldItem.machineId.equals(newItem.machineId))
					isChanged = false;
			}
			if (isChanged) {
				deleteList.add(oldItem);
			}
		}
		for (MachineBooksEntity book : deleteList) {
			deleteMachineBooks(book);
		}
	}

	/**
	 * Same pattern keyed on childSeriesId, run over every child series, since an empty seriesId
	 * lists them all.
	 */
	private void deleteMissingChildSeries(BookListEntity newBooks) {
		List<ChildSerieEntity> oldChildSeriesList = getChildSeries("",0);
		List<ChildSerieEntity> deleteList = new ArrayList<SerieListEntity.ChildSerieEntity>();
		if (oldChildSeriesList == null)
			return;
		for (ChildSerieEntity oldItem : oldChildSeriesList) {
			boolean isChanged = true;
			for (ChildSerieEntity newItem : newBooks.childSeriesBooksList) {
				if (oldItem.childSeriesId.equals(newItem.childSeriesId))
					isChanged = false;
			}
			if (isChanged) {
				deleteList.add(oldItem);
			}
		}
		for (ChildSerieEntity book : deleteList) {
			deleteChildSeries(book);
		}
	}

	/**
	 * Keyed on childSeriesId; rewrites the name, the parent series and the comma-joined id list
	 * built as in insertChildSeries.
	 */
	private void updateChildSeries(ChildSerieEntity serie) {
		StringBuffer sb = new StringBuffer();
		for (String bookId : serie.childSeriesBookIdList) {
			sb.append(bookId);
			if (!serie.childSeriesBookIdList.get(
					serie.childSeriesBookIdList.size() - 1).equals(bookId))
				sb.append(",");
		}
		String sql = "update childSeriesBooks set childSeriesName=?,seriesId=?,childSeriesBookIdList=? where childSeriesId=?";
		database.execSqlWithArgs(sql, new Object[] { String.valueOf(serie.childSeriesName),
				String.valueOf(serie.seriesId), sb.toString(), String.valueOf(serie.childSeriesId) });
	}

	/**
	 * 查询机种
	 */
	private Cursor queryMachinesByKeyword(String str) {
		// Both placeholders receive the same %str% pattern. group by barcode collapses machines
		// with the same barcode into one row.
		String sql = "select * from machines where name like ? or barcode like ? group by barcode order by _id asc";
		return database.rawQuery(sql, new String[] { "%" + str + "%", "%" + str + "%" });
	}

	/**
	 * 根据ColumnId和displayName模糊查询
	 */
	private Cursor queryBooksByColumnAndName(String columnId, String key) {
		// The column value must match exactly, while displayName matches by substring.
		String sql = "select * from books where column=? and displayName like ? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(columnId), "%" + key + "%" });
	}

	private Cursor queryChildSeriesBooks(String seriesId, String childSeriesId) {
		String sql = "select * from childSeriesBooks where seriesId=? and childSeriesId=? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(seriesId), String.valueOf(childSeriesId) });
	}


	/**
	 * 查询所有机种
	 */
	private Cursor queryMachines(String seriesId) {
		String sql = "";
		String[] args = null;
		// Empty and non-empty seriesId choose opposite sort directions.
		if (!seriesId.equals("")) {
			sql = "select * from machines where seriesId=? order by _id asc";
			args = new String[] { seriesId };
		} else if (seriesId.equals("")) {
			sql = "select * from machines order by _id desc";
		}
		return database.rawQuery(sql, args);
	}

	
	/**
	 * 根据机种名或者机种条码查询
	 */
	private Cursor queryMachinesByNameOrBarcode(String name, String barcode) {
		// Either condition suffices, and findMachineByBarcode passes different values for the two.
		String sql = "select * from machines where name=? or barcode =? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(name), String.valueOf(barcode) });
	}

	/**
	 * 根据bookId或得本数据
	 */
	private Cursor queryBookById(String id) {
		String sql = "select * from books where id=? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(id) });
	}

	/**
	 * Matches rows by their recorded currentBookId, which saveBook sets and resetBookUpdateState
	 * clears.
	 */
	private Cursor queryBookByCurrentId(String id) {
		String sql = "select * from books where currentBookId=? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(id) });
	}

	/**
	 * 根据系列id或得本数据
	 */
	private Cursor queryBooksBySeries(String seriesId,int type) {
		String sql = "";
		String[] args = null;
		// The type decides whether the zip-state condition is added; bookFileLongSize '0' is
		// excluded in all four combinations.
		if (!seriesId.equals("")) {
			if(type==0)
				sql = "select * from books where seriesId=? and bookFileLongSize!='0' order by _id asc";
			else
				sql = "select * from books where seriesId=? and bookZipState='book.zip.state.analisis.done' " +
						"and bookFileLongSize!='0' order by _id asc";
			args = new String[] { seriesId };
		} else if (seriesId.equals("")) {
			if(type==0)
			    sql = "select * from books where " +
						"bookFileLongSize!='0' order by _id asc";
			else
				sql = "select * from books where bookZipState='book.zip.state.analisis.done' " +
						"and bookFileLongSize!='0' order by _id asc";
		}
		return database.rawQuery(sql, args);
	}

	/**
	 * An empty machineId lists all rows; getAllMachineBooks uses that form.
	 */
	private Cursor queryMachineBooks(String machineId) {
		String sql = "";
		String[] args = null;
		if (!machineId.equals("")) {
			sql = "select * from machineBooks where machineId=? order by _id asc";
			args = new String[] { machineId };
		} else if (machineId.equals("")) {
			sql = "select * from machineBooks order by _id asc";
		}
		return database.rawQuery(sql, args);
	}

	private Cursor queryBookByName(String bookName) {
		String sql = "select * from books where bookName=? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(bookName) });
	}

	/**
	 * Ordered by childSeriesName rather than _id, so list order follows names.
	 */
	private Cursor queryChildSeries(String seriesId) {
		String sql = "";
		String[] args = null;
		if (!seriesId.equals("")) {
			sql = "select * from childSeriesBooks where seriesId=? order by childSeriesName";
			args = new String[] { seriesId };
		} else if (seriesId.equals("")) {
			sql = "select * from childSeriesBooks order by childSeriesName";
		}
		return database.rawQuery(sql, args);
	}

	/**
	 * An empty id lists every series.
	 */
	private Cursor querySeries(String id) {
		String sql = "";
		String[] args = null;
		if (!id.equals("")) {
			sql = "select * from series where id=? order by _id asc";
			args = new String[] { id };
		} else if (id.equals("")) {
			sql = "select * from series order by _id asc";
		}
		return database.rawQuery(sql, args);
	}


	/**
	 * 重置书籍的更新状态
	 */
	public void resetBookUpdateState(BookEntity book) {
		// Clears the pending-update markers, so the next version change seen by saveBook records
		// fresh current values.
		String sql = "update books set bCanUpdate='',currentBookId='',currentBookFileLongSize='' where bookName=?";
		database.execSqlWithArgs(sql, new Object[] { String.valueOf(book.bookName) });
	}

	/**
	 * doWhatClick is written only here; insertBook and the update statements leave it untouched.
	 */
	public void updateBookDoWhatClick(BookEntity book) {
		String sql = "update books set doWhatClick=? where bookName=?";
		database.execSqlWithArgs(sql, new Object[] { String.valueOf(book.doWhatClick), String.valueOf(book.bookName) });
	}

}
