/*
 * Stores video part records (id, picUrl, videoUrl, videoName, part) in table_video_part on the
 * database opened through DatabaseHelper. insert adds one record at a time and skips ids already
 * stored, and queryAll reads every row back into a VideoPartEntity.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbelor.greenservice.model.VideoTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class VideoPartDao {
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public VideoPartDao(Context context) {

		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns true when at least one row has this id, and closes the cursor on every path.
	 */
	private boolean exists(VideoTypeEntity.VideoDetailEntity.VideoPartEntity videoItem) {
		Cursor c = database.rawQuery("select id from "
				+ "table_video_part" + " where id=?",
				new String[] { videoItem.id });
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
	 * 查询全部视频分段记录
	 *
	 * @return
	 */
	public List<VideoTypeEntity.VideoDetailEntity.VideoPartEntity> queryAll() {
		// The rows come from getAllCursor without ordering, so the list order is whatever SQLite
		// returns.
		ArrayList<VideoTypeEntity.VideoDetailEntity.VideoPartEntity> list = new ArrayList<VideoTypeEntity.VideoDetailEntity.VideoPartEntity>();
		Cursor cursor = getAllCursor();
		while (cursor.moveToNext()) {
			VideoTypeEntity.VideoDetailEntity.VideoPartEntity videoEntity = new VideoTypeEntity.VideoDetailEntity.VideoPartEntity();
			videoEntity.id = cursor.getString(cursor.getColumnIndex("id"));
			videoEntity.picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
			videoEntity.videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
			videoEntity.videoName = cursor.getString(cursor.getColumnIndex("videoName"));
			videoEntity.part = cursor.getString(cursor.getColumnIndex("part"));
			list.add(videoEntity);
		}
		cursor.close();
		return list;
	}

	public void insert(VideoTypeEntity.VideoDetailEntity.VideoPartEntity videoItem) {
		// Returns without writing when a row with this id is already stored, so calling insert
		// again with the same id leaves the first row as it was.
		if (exists(videoItem)) {
			return;
		}
		database.beginTransaction();
		try {
			// The five values are positional: id, picUrl, videoUrl, videoName, part. They must
			// follow the table's column order. An exception ends the transaction without success
			// and reaches the caller.
			database.execSQL("INSERT INTO " + "table_video_part"
							+ " VALUES" + "(?, ?, ?, ?, ?)",
					new Object[] { videoItem.id, videoItem.picUrl, videoItem.videoUrl,
							videoItem.videoName, videoItem.part });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor getAllCursor() {
		return database.rawQuery("SELECT * FROM " + "table_video_part", null);
	}
}
