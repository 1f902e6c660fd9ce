/*
 * Mirrors a list of feedback entries into the local feedbacks table and reads it back. Each row
 * carries a local _id and a separate id field. Existence checks and updates match on id, while
 * deletes use _id and resolve it from id when the entity has none. The picNames list is stored as
 * one comma-joined string and split again on read. syncList does the whole mirroring in one
 * transaction: it removes cached rows whose id is absent from the incoming list, then saves each
 * incoming entry.
 */
package com.garbelor.greenservice.dao;

import android.content.Context;
import android.database.Cursor;

import com.garbelor.greenservice.database.FeedbackDatabase;
import com.garbelor.greenservice.model.FeedBackListEntity;
import com.garbelor.greenservice.model.FeedBackListEntity.FeedBackEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedBackDao {
	private FeedbackDatabase dbAdapter;

	public FeedBackDao(Context context) {
		// The application context must be an HctApplication, otherwise the cast throws
		// ClassCastException.
		dbAdapter = ((HctApplication) context.getApplicationContext())
				.getFeedbackDatabase();
	}
	
	
	public FeedBackListEntity loadList() {
		FeedBackListEntity entity = new FeedBackListEntity();
		// queryFeedBacks always returns a new list, possibly empty, so dataList is never null
		// here.
		entity.dataList = queryFeedBacks();
		
		return entity;
	}
	
	public boolean deleteFeedBack(FeedBackEntity feedBack) {
		// An _id of 0 is treated as unknown and resolved from id; findRowId gives -1 when no row
		// has that id, and then nothing is deleted and false is returned.
		if (feedBack._id == 0) {
			feedBack._id = findRowId(feedBack);
		}
		if (feedBack._id != -1) {
			dbAdapter.execSqlWithArgs("delete from feedbacks where _id=?"
					, new Object[] {feedBack._id});
			return true;
		}
		return false;
	}
	
	
	public boolean syncList(FeedBackListEntity entity) {
		// saveFeedBack always returns true, so this ends up true whenever the incoming list has at
		// least one entry.
		boolean hasSpace = false;
		// There is no catch: if a delete or save throws, setTransactionSuccessful is skipped,
		// endTransaction still runs, and the exception reaches the caller.
		dbAdapter.beginTransaction();
		try{
			deleteMissing(entity);
			Iterator<FeedBackEntity> it = entity.dataList.iterator();
			while(it.hasNext()){
				FeedBackEntity current = it.next();
				if (saveFeedBack(current)) {
					hasSpace = true;
				}
			}
			dbAdapter.setTransactionSuccessful();
		}finally{
			dbAdapter.endTransaction();
		}
		return hasSpace; 
		
	}
	
	private void deleteMissing(FeedBackListEntity entity) {
		FeedBackListEntity cacheEntity = loadList();
		List<FeedBackEntity> delBacks = new ArrayList<FeedBackEntity>();
		if(cacheEntity.dataList == null) {
			return;
		}
		// Nested scan by id, so the work grows with the product of both list sizes; a cached entry
		// survives if any incoming entry has an equal id.
		for (FeedBackEntity current:cacheEntity.dataList) {
			boolean needDelete = true;
			for(FeedBackEntity vs:entity.dataList) {
				if (current.id.equals(vs.id)) {
					needDelete = false;
				}
			}
			if (needDelete) {
				delBacks.add(current);
			}
		}
		// Deletions are collected first and run after the scan; rows from loadList already carry
		// their _id, so deleteFeedBack skips the lookup.
		for(FeedBackEntity item:delBacks) {
			deleteFeedBack(item);
		}
	}

	private Cursor queryAll() {
		Cursor cursor;
		if(dbAdapter == null){
			LogUtils.log("ddddd", "mDbAdapter为null");
		}
		cursor = dbAdapter.rawQuery("select * from feedbacks order by _id asc", null);
		return cursor;
	}
	
	private void updateFeedBack(FeedBackEntity feedBack) {
		StringBuffer sb = new StringBuffer();
		// Appends a comma after every name that differs from the last element, e.g. ["a","b"]
		// becomes "a,b" and an empty list becomes "".
		for(String name:feedBack.picNames) {
			sb.append(name);
			if (!feedBack.picNames.get(feedBack.picNames.size() - 1).equals(name)) {
				sb.append(",");
			}
		}
		String sql = "update feedbacks set content=?,answerContent=?,title=?,answerName=?"
				+ ",seriesName=?,submitDate=?,picNames=? where id=?";
		dbAdapter.execSqlWithArgs(sql, new Object[] {feedBack.content,
				feedBack.answerContent, feedBack.title,
				feedBack.answerName, feedBack.seriesName,
				feedBack.submitDate, sb.toString(), String.valueOf(feedBack.id)});
	}
	
	private int findRowId(FeedBackEntity feedBack) {
		String sql = "select _id from feedbacks where id=?";
		Cursor c = dbAdapter.rawQuery(sql, new String[] {String.valueOf(feedBack.id)});
		c.moveToFirst();
		int row = c.getColumnIndex("_id");
		int rowid = -1;
		try {
			// When no row matches, moveToFirst fails and getInt throws; the catch closes the
			// cursor and -1 is returned.
			rowid = c.getInt(row);
			c.close();
		}catch(Exception e) {
			c.close();
		}
		return rowid;
	}

	public ArrayList<FeedBackEntity> queryFeedBacks() {
		Cursor cursor = queryAll();
		ArrayList<FeedBackEntity> backs = new ArrayList<FeedBackEntity>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FeedBackEntity feedBack = new FeedBackEntity();
			int _id = cursor.getColumnIndex("_id");
			int id = cursor.getColumnIndex("id");
			int content = cursor.getColumnIndex("content");
			int answerContent = cursor.getColumnIndex("answerContent");
			int title = cursor.getColumnIndex("title");
			int answerName = cursor.getColumnIndex("answerName");
			int seriesName = cursor.getColumnIndex("seriesName");
			int submitDate = cursor.getColumnIndex("submitDate");
			int picNames = cursor.getColumnIndex("picNames");
			
			// _id comes from the database here, so entries listed by this method can be deleted
			// without a lookup.
			feedBack._id = cursor.getInt(_id);
			feedBack.id = cursor.getString(id);
			feedBack.content = cursor.getString(content);
			feedBack.answerContent = cursor.getString(answerContent);
			feedBack.title = cursor.getString(title);
			feedBack.answerName = cursor.getString(answerName);
			feedBack.seriesName = cursor.getString(seriesName);
			feedBack.submitDate = cursor.getString(submitDate);
			readPicNames(cursor, feedBack, picNames);
			backs.add(feedBack);
			cursor.moveToNext();
		}
		cursor.close();
		return backs;
	}
	
	/**
	 * 读取feedbacks表中逗号分隔的picNames字段，存放在对象的picNames列表中
	 */
	private void readPicNames(Cursor cursor, FeedBackEntity alarm, int scheduleIndex) {
		// split never returns null. An empty column yields no names, and a null column
		// throws. Names are added to the existing list.
		String[] col = cursor.getString(scheduleIndex).split(",");
		if (!(col.length == 1 && col[0].length() == 0)) {
			for(String day: col) {
				alarm.picNames.add(day);
			}
		}
	}
	
	
	public boolean saveFeedBack(FeedBackEntity feedBack) {
		// The choice between update and insert is made by id, so an entry with an id already
		// stored overwrites that row instead of adding another.
		if (feedBackExists(feedBack)) {
			updateFeedBack(feedBack);
		} else {
			insertFeedBack(feedBack);
		}
		
		return true;
	}

	public boolean insertFeedBack(FeedBackEntity feedBack) {
		// The existence check is repeated so a direct call never inserts a second row with the
		// same id; false signals that nothing was written.
		if (feedBackExists(feedBack)) {
			return false;
		}
		StringBuffer sb = new StringBuffer();
		// Same comma join as in updateFeedBack: ["a","b"] is stored as "a,b".
		for(String name:feedBack.picNames) {
			sb.append(name);
			if (!feedBack.picNames.get(feedBack.picNames.size() - 1).equals(name)) {
				sb.append(",");
			}
		}
		dbAdapter
				.execSqlWithArgs("insert into feedbacks (id,content,answerContent,title,answerName,seriesName,submitDate,picNames) values (?,?,?,?,?,?,?,?);",
						new Object[] { feedBack.id, feedBack.content, feedBack.answerContent, 
						 feedBack.title, feedBack.answerName, feedBack.seriesName, feedBack.submitDate, sb.toString()});
		return true;
	}
	
	public boolean feedBackExists(FeedBackEntity feedBack) {
		String sql = "select count(*) from feedbacks where id=?";
		Cursor c = dbAdapter.rawQuery(sql, new String[] {String.valueOf(feedBack.id)});
		c.moveToFirst();
		// count(*) returns one row, so the first row holds the number of matches.
		if (c.getInt(0) > 0) {
			c.close();
			return true;
		}
		c.close();
		return false;
	}

}
