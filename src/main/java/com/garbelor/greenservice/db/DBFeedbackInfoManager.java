/*
 * Keeps complaint feedback records in table_feedback_info through one writable database opened in
 * the constructor and shared until closeDB. Inserts pass null for the auto-increment id so SQLite
 * assigns it, and they bind values by position in the column order noted above add. updateMsg
 * binds by column name instead. Reads build new FeedBackEntity objects and split the
 * comma-separated filePathes into picNames. setMessageReadStatus separately reads a read flag from
 * table_message into a message entity.
 */
package com.garbelor.greenservice.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.garbelor.greenservice.database.DatabaseHelper;

import com.garbelor.greenservice.model.FeedBackListEntity;
import com.garbelor.greenservice.model.MessagesListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉反馈DB 操作类
 *
 *
 */
public class DBFeedbackInfoManager {
	/**固定表名table_feedback_info*/
	private static final String TABLE_FEEDBACK_INFO = "table_feedback_info";
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	public DBFeedbackInfoManager(Context context){
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 添加数据
	 * @param msgs
	 */
	//表数据:id(自增), date, seriesName, content, videoPath, filePathes, title, uploadFilePath
	public void add(List<FeedBackListEntity.FeedBackEntity> msgs) {
		db.beginTransaction();
		try {
			for(FeedBackListEntity.FeedBackEntity entity : msgs) {
				// Positional mapping: submitDate goes to date, answerContent to content, picPathes
				// to filePathes and answerName to title. If any exception occurs it is printed,
				// setTransactionSuccessful is skipped, and the whole batch is rolled back.
				db.execSQL("INSERT INTO "+ TABLE_FEEDBACK_INFO+" VALUES(?,?, ?, ?, ?, ?,?,?)",
						new Object[]{null,entity.submitDate,entity.seriesName,entity.answerContent,entity.videoPath,entity.picPathes,entity.answerName,entity.uploadFilePath});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
           e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}
	
	
	/**
	 * 删除数据(数据集)
	 * 传入一个list集合，删除ID值相同的数据
	 * @param msgs
	 */
	public void delete(List<FeedBackListEntity.FeedBackEntity> msgs) {
		db.beginTransaction();
		try {
			for (FeedBackListEntity.FeedBackEntity msg : msgs) {
				
				db.execSQL("delete from " + TABLE_FEEDBACK_INFO + " where id=? ", new Object[] { msg.id });
				
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
           e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		
	}
	/**
	 * 添加数据
	 * @param msg
	 */
	public void add(FeedBackListEntity.FeedBackEntity msg) {
		// Unlike the list version, there is no catch here, so an insert failure reaches the caller
		// after endTransaction.
		db.beginTransaction();
		try {
			//表数据:id(自增), date, seriesName, content, videoPath, filePathes, title, uploadFilePath
			db.execSQL("INSERT INTO "+ TABLE_FEEDBACK_INFO+" VALUES(?,?, ?, ?, ?, ?,?,?)",
					new Object[]{null, msg.submitDate, msg.seriesName, msg.answerContent, msg.videoPath,msg.picPathes, msg.answerName,msg.uploadFilePath});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
		
	
	
	/**
	 * 更新数据
	 * 
	 * @param msg
	 */
	public void updateMsg(FeedBackListEntity.FeedBackEntity msg) {
		db.beginTransaction();
		try {
			// The placeholders follow the SET clause, where uploadFilePath comes before title, so
			// the values list puts msg.uploadFilePath before msg.answerName.
			db.execSQL(
					"UPDATE "
							+ TABLE_FEEDBACK_INFO
							+ " set date=? ,seriesName=? ,content=?,videoPath=? ,filePathes=? ,uploadFilePath=?, title=? where id=?",

					new Object[] { msg.submitDate, msg.seriesName, msg.answerContent, msg.videoPath,msg.picPathes,msg.uploadFilePath, msg.answerName, msg.id });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Copies readStatus from the table_message row whose id equals entity.id into the given
	 * entity, and returns that same object.
	 */
	public MessagesListEntity.MessagesEntity setMessageReadStatus(MessagesListEntity.MessagesEntity entity){
		if(entity!=null){
		try {
			// readStatus is kept with the messages and aliased as rs, so the column lookup below
			// must use "rs". A null entity is returned as null without a query.
			Cursor cursor = db.rawQuery("SELECT readStatus rs FROM table_message WHERE id=?", new String[]{entity.id});
			// For this one-column query getColumnCount is 1 even when no row matches. In that case
			// moveToFirst returns false, getInt throws, the catch prints the exception, and
			// readStatus keeps its previous value.
			if(cursor != null && cursor.getColumnCount()>0){
				cursor.moveToFirst();
				entity.readStatus = cursor.getInt(cursor.getColumnIndex("rs"));
				cursor.close();
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return entity;
	}
			
	
	
	/**
	 * 删除数据
	 * 
	 * @param entity
	 */
	public void delete(FeedBackListEntity.FeedBackEntity entity) {
		// Deletes without an explicit transaction, matching the id as text.
		db.delete(TABLE_FEEDBACK_INFO, "id = ?", new String[] {String.valueOf(entity.id)});
	}
	
	/**
	 * 查询所有投诉反馈
	 * @return List<FeedBackEntity>
	 */
	public List<FeedBackListEntity.FeedBackEntity> queryAll() {
		ArrayList<FeedBackListEntity.FeedBackEntity> msgs = new ArrayList<FeedBackListEntity.FeedBackEntity>();
		Cursor c = queryTheCursor();
		try {
			while (c.moveToNext()) {
				FeedBackListEntity.FeedBackEntity msg = new FeedBackListEntity.FeedBackEntity();
				// Every column is read by name as a string. The content and title columns fill
				// msg.content and msg.title, while add writes those columns from answerContent and
				// answerName.
				msg.id = c.getString(c.getColumnIndex("id"));
				msg.picPathes = c.getString(c.getColumnIndex("filePathes"));
				msg.content = c.getString(c.getColumnIndex("content"));
				msg.title = c.getString(c.getColumnIndex("title"));
				msg.seriesName = c.getString(c.getColumnIndex("seriesName"));
				msg.videoPath = c.getString(c.getColumnIndex("videoPath"));
				msg.submitDate = c.getString(c.getColumnIndex("date"));
				msg.uploadFilePath = c.getString(c.getColumnIndex("uploadFilePath"));
				// A null or blank filePathes leaves picNames untouched. For example, "a.jpg,b.jpg"
				// adds two names, but "," passes the blank test and splits into an empty array, so
				// the length check then adds nothing.
				if (msg.picPathes != null && !"".equals(msg.picPathes.trim())) {
					String[] pics = msg.picPathes.split(",");
					if (pics != null && pics.length > 0) {
						for (String string : pics) {
							msg.picNames.add(string);
						}
					}
				}
				msgs.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The close comes after the catch, so the cursor is closed whether or not the loop failed,
		// and rows built before an exception are still returned.
		c.close();
		return msgs;
	}
	
	/** 
	 *查询所有投诉反馈
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		// date is a VARCHAR column, so rows are ordered by the stored date text in descending
		// order. The caller must close the returned cursor.
		Cursor c = db.rawQuery("SELECT * FROM "+ TABLE_FEEDBACK_INFO + " order by date desc", null);
		return c;
	}
	
	/**
	 * Returns an open cursor over rows whose date string equals the argument exactly, highest id
	 * first; the caller must close it.
	 */
	public Cursor fetchFromDate(String date) throws SQLException {
		String sql = "SELECT * FROM " +TABLE_FEEDBACK_INFO+" WHERE date = ? order by id desc";
		Cursor cursor = db.rawQuery(sql,new String[]{date});
		return cursor;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB(){
		db.close();
	}

}
