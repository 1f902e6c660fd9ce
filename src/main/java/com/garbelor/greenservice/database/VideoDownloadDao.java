/*
 * Tracks video parts for download in table_video_download, with each row keyed by id text and a
 * state column holding the download state. insertAll adds only ids not already stored,
 * updateEntity rewrites every other column of a row by id, and deleteEntity removes a row by id.
 * isDownloadDone reports whether a row's state equals "book.zip.state.download.done". queryAll
 * reads every row into a VideoPartEntity, mapping state to downloadState.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbelor.greenservice.model.VideoTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class VideoDownloadDao {
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public VideoDownloadDao(Context context) {

		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * 查询全部视频下载记录
	 * 
	 * @return
	 */
	public List<VideoTypeEntity.VideoDetailEntity.VideoPartEntity> queryAll() {
		ArrayList<VideoTypeEntity.VideoDetailEntity.VideoPartEntity> list = new ArrayList<VideoTypeEntity.VideoDetailEntity.VideoPartEntity>();
		Cursor cursor = getAllCursor();
		while (cursor.moveToNext()) {
			VideoTypeEntity.VideoDetailEntity.VideoPartEntity videoEntity = new VideoTypeEntity.VideoDetailEntity.VideoPartEntity();
			// Columns are read by name, so the table's column order does not matter here, unlike
			// in insertAll.
			videoEntity.id = cursor.getString(cursor.getColumnIndex("id"));
			videoEntity.picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
			videoEntity.videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
			videoEntity.videoName = cursor.getString(cursor.getColumnIndex("videoName"));
			videoEntity.downloadState = cursor.getString(cursor.getColumnIndex("state"));
			videoEntity.part = cursor.getString(cursor.getColumnIndex("part"));
			videoEntity.fileSize = cursor.getString(cursor.getColumnIndex("fileSize"));
			list.add(videoEntity);
		}
		cursor.close();
		return list;
	}

	/**
	 * The whole list goes into one transaction. An exception is logged, and the whole batch rolls
	 * back. Because exists runs inside the same transaction, an id that appears twice in the list
	 * is inserted once.
	 */
	public void insertAll(List<VideoTypeEntity.VideoDetailEntity.VideoPartEntity> videoItemList) {
		database.beginTransaction();
		try {
			for (VideoTypeEntity.VideoDetailEntity.VideoPartEntity videoItem : videoItemList) {
				if (!exists(videoItem)) {
					// The seven values are positional: id, picUrl, videoUrl, videoName,
					// downloadState, fileSize, part. Note that fileSize comes before part; this
					// order must match the table's column order.
					database.execSQL("INSERT INTO table_video_download" + " VALUES" + "(?, ?, ?, ?,?,?,?)",
							new Object[] { videoItem.id, videoItem.picUrl, videoItem.videoUrl, videoItem.videoName, videoItem.downloadState,
									videoItem.fileSize, videoItem.part });
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Returns true when at least one row has this id. The cursor is closed in finally on every
	 * path.
	 */
	public boolean exists(VideoTypeEntity.VideoDetailEntity.VideoPartEntity videoItem) {
		String sql = "select id from table_video_download" + " where id=?";
		Cursor c = database.rawQuery(sql, new String[] { videoItem.id });
		try {
			if (c == null || c.getCount() == 0) {
				return false;
			} else if (c.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * No sort order is given, and the caller must close the cursor.
	 */
	public Cursor getAllCursor() {
		return database.rawQuery("SELECT * FROM table_video_download", null);
	}

	/**
	 * A row counts only when its stored state equals this literal exactly. Any other state value,
	 * or no row at all, gives false.
	 */
	public boolean isDownloadDone(VideoTypeEntity.VideoDetailEntity.VideoPartEntity videoItem) {
		String sql = "select id from table_video_download" + " where id=? and state=?";
		Cursor c = database.rawQuery(sql, new String[] { videoItem.id, "book.zip.state.download.done" });
		try {
			if (c == null || c.getCount() == 0) {
				return false;
			} else if (c.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Matches by id only. When no row has the id, nothing changes and nothing is inserted, so the
	 * row must first be added through insertAll.
	 */
	public void updateEntity(VideoTypeEntity.VideoDetailEntity.VideoPartEntity videoItem) {
		database.beginTransaction();
		try {
			database.execSQL("UPDATE table_video_download" + " set picUrl=?, videoUrl=?, videoName=?, state=?,fileSize=?,part=? where id=?",
					new Object[] { videoItem.picUrl, videoItem.videoUrl, videoItem.videoName, videoItem.downloadState, videoItem.fileSize, videoItem.part,
							videoItem.id });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	public void deleteEntity(VideoTypeEntity.VideoDetailEntity.VideoPartEntity videoItem) {
		// Deletes by id without a transaction. An id with no stored row removes nothing.
		database.delete("table_video_download", "id = ?", new String[] { String.valueOf(videoItem.id) });
	}

}
