/*
 * Reads and writes feedback rows in table_feedback_info through one writable handle opened in the
 * constructor and reused by every method. insert and update fill the content and title columns
 * from answerContent and answerName. queryAll, by contrast, reads those same columns into content
 * and title.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbelor.greenservice.model.FeedBackListEntity.FeedBackEntity;

import java.util.ArrayList;
import java.util.List;

public class FeedBackDao {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public FeedBackDao(Context context) {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public List<FeedBackEntity> queryAll() {
		ArrayList<FeedBackEntity> feedbackList = new ArrayList<FeedBackEntity>();
		// Rows come ordered by date descending as text, because date is stored as VARCHAR.
		Cursor c = queryCursor();
		try {
			while (c.moveToNext()) {
				FeedBackEntity feedback = new FeedBackEntity();
				feedback.barcode = c.getString(c.getColumnIndex("barcode"));
				feedback.id = c.getString(c.getColumnIndex("id"));
				feedback.picPathes = c.getString(c.getColumnIndex("filePathes"));
				feedback.content = c.getString(c.getColumnIndex("content"));
				feedback.title = c.getString(c.getColumnIndex("title"));
				feedback.seriesName = c.getString(c
						.getColumnIndex("seriesName"));
				feedback.videoPath = c.getString(c.getColumnIndex("videoPath"));
				feedback.submitDate = c.getString(c.getColumnIndex("date"));
				feedback.uploadFilePath = c.getString(c
						.getColumnIndex("uploadFilePath"));
				// Splits the comma list into picNames. For example, "a.jpg,b.jpg," adds a.jpg and
				// b.jpg, since split drops trailing empty strings.
				if(feedback.picPathes!=null && !"".equals(feedback.picPathes.trim())){
					String[] picNames = feedback.picPathes.split(",");
					if(picNames!=null && picNames.length>0){
						for(String picName:picNames){
							feedback.picNames.add(picName);
						}
					}
				}
				feedbackList.add(feedback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		c.close();
		return feedbackList;
	}

	public void insert(FeedBackEntity feedback) {
		db.beginTransaction();
		try {
			// Values go in table column order, and null for id lets AUTOINCREMENT assign it.
			db.execSQL(
					"INSERT INTO table_feedback_info VALUES(?,?, ?, ?,?, ?, ?,?,?)",
					new Object[] { null, feedback.submitDate,
							feedback.seriesName, feedback.answerContent,
							feedback.videoPath, feedback.picPathes,feedback.answerName,
							feedback.uploadFilePath,feedback.barcode });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryCursor() {
		Cursor cursor = db.rawQuery(
				"SELECT * FROM table_feedback_info order by date desc", null);
		return cursor;
	}

	public void update(FeedBackEntity feedback) {
		db.beginTransaction();
		try {
			// Rewrites every data column of the row whose id matches; when no row matches, nothing
			// changes.
			db.execSQL(
					"UPDATE table_feedback_info set date=? ,seriesName=? ,content=?,barcode=? ,videoPath=? ,filePathes=? ,uploadFilePath=?, title=? where id=?",
					new Object[] { feedback.submitDate, feedback.seriesName,
							feedback.answerContent, feedback.barcode, feedback.videoPath,
							feedback.picPathes, feedback.uploadFilePath, feedback.answerName,
							feedback.id });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void delete(FeedBackEntity feedback) {
		db.delete("table_feedback_info", "id = ?",
				new String[] { String.valueOf(feedback.id) });
	}
}
