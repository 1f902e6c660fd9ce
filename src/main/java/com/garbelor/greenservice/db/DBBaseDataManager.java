/*
 * Stores video part records in table_base_data through one writable database opened by the
 * constructor and shared by every method until closeDB. Rows are keyed by the entity id: both add
 * methods call existspartEntity first and insert only ids not yet stored, while update and delete
 * match on id alone. The inserts bind values by position, so the table must have exactly the
 * columns id, picUrl, videoUrl, videoName and part in that order. queryAll reads each column back
 * by name into a new entity.
 */
package com.garbelor.greenservice.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.garbelor.greenservice.database.DatabaseHelper;

import com.garbelor.greenservice.model.VideoTypeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频库DB 操作类
 * 
 */
public class DBBaseDataManager {

	/** 固定表名table_base_data */
	private static final String TABLE_BASE_DATA = "table_base_data";
	private DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBBaseDataManager(Context context) {
		helper = new DatabaseHelper(context);
		// The database is opened once here and every later call reuses it, so closeDB must come
		// after all other calls.
		db = helper.getWritableDatabase();
	}

	/**
	 * 添加数据(数据集)，已存在的记录跳过
	 * 
	 * @param partEntitys
	 */
	public void add(List<VideoTypeEntity.VideoDetailEntity.VideoPartEntity> partEntitys) {
		// The whole list is one transaction. If any exception occurs it is printed,
		// setTransactionSuccessful is skipped, and endTransaction rolls back every insert in the
		// batch. The existence check runs inside the same transaction, so a list holding two
		// entities with id "7" inserts the first and skips the second as already existing.
		db.beginTransaction();
		try {
			for (VideoTypeEntity.VideoDetailEntity.VideoPartEntity entity : partEntitys) {
				if (!existspartEntity(entity)) {
					db.execSQL("INSERT INTO " + TABLE_BASE_DATA + " VALUES(?, ?, ?, ?, ?)", new Object[] { entity.id,
							entity.picUrl, entity.videoUrl, entity.videoName, entity.part });
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除数据(数据集) 传入一个list集合，删除ID值相同的数据
	 * 
	 * @param partEntitys
	 */
	public void delete(List<VideoTypeEntity.VideoDetailEntity.VideoPartEntity> partEntitys) {
		db.beginTransaction();
		try {
			for (VideoTypeEntity.VideoDetailEntity.VideoPartEntity partEntity : partEntitys) {

				db.execSQL("delete from " + TABLE_BASE_DATA + " where id=? ", new Object[] { partEntity.id });

			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	// 判断记录是否存在数据表中
	private boolean existspartEntity(VideoTypeEntity.VideoDetailEntity.VideoPartEntity partEntity) {
		// Returns true when at least one row has this id, and false when there is no row or the
		// cursor is null. The cursor is closed before returning.
		boolean result = false;
		Cursor cursor = db.rawQuery("select id from " + TABLE_BASE_DATA + " where id=?",
				new String[] { partEntity.id });
		if (null == cursor || cursor.getCount() == 0) {
			result = false;
		} else if (cursor.getCount() > 0) {
			result = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 添加数据，已存在则不添加
	 * 
	 * @param partEntity
	 */
	public void add(VideoTypeEntity.VideoDetailEntity.VideoPartEntity partEntity) {
		// The existence check runs before the transaction begins. With no catch here, an insert
		// failure reaches the caller after finally rolls the transaction back.
		if (!existspartEntity(partEntity)) {
			db.beginTransaction();
			try {
				db.execSQL("INSERT INTO " + TABLE_BASE_DATA + " VALUES(?, ?, ?, ?, ?)", new Object[] { partEntity.id,
						partEntity.picUrl, partEntity.videoUrl, partEntity.videoName, partEntity.part });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param partEntity
	 */
	public void updatepartEntity(VideoTypeEntity.VideoDetailEntity.VideoPartEntity partEntity) {
		db.beginTransaction();
		try {
			// An id with no stored row updates nothing and raises no error.
			db.execSQL("UPDATE " + TABLE_BASE_DATA + " set picUrl=? , videoUrl=? , videoName=?, part=?" + " where id=?",
					new Object[] { partEntity.picUrl, partEntity.videoUrl, partEntity.videoName, partEntity.part,
							partEntity.id });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param partEntity
	 */
	public void deleteOldPwd(VideoTypeEntity.VideoDetailEntity.VideoPartEntity partEntity) {
		// Deletes outside any explicit transaction, using the same id match as delete(List).
		db.delete(TABLE_BASE_DATA, "id = ?", new String[] { String.valueOf(partEntity.id) });
	}

	/**
	 * 查询所有视频
	 * 
	 * @return List<VideoPartEntity>
	 */
	public List<VideoTypeEntity.VideoDetailEntity.VideoPartEntity> queryAll() {
		ArrayList<VideoTypeEntity.VideoDetailEntity.VideoPartEntity> partEntitys = new ArrayList<VideoTypeEntity.VideoDetailEntity.VideoPartEntity>();
		// This cursor is closed below once every row is copied, and an empty table yields an empty
		// list.
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			VideoTypeEntity.VideoDetailEntity.VideoPartEntity partEntity = new VideoTypeEntity.VideoDetailEntity.VideoPartEntity();
			partEntity.id = c.getString(c.getColumnIndex("id"));
			partEntity.picUrl = c.getString(c.getColumnIndex("picUrl"));
			partEntity.videoUrl = c.getString(c.getColumnIndex("videoUrl"));
			partEntity.videoName = c.getString(c.getColumnIndex("videoName"));
			partEntity.part = c.getString(c.getColumnIndex("part"));

			partEntitys.add(partEntity);
		}

		c.close();
		return partEntitys;
	}

	/**
	 * 查询所有视频
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		// Returns an open cursor over every row; the caller must close it.
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_BASE_DATA, null);

		return c;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		db.close();
	}

}
