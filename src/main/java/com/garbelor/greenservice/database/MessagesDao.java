/*
 * Stores messages in table_message on the database opened through DatabaseHelper, with each row
 * keyed by the message's id text. insertMessages skips ids already present, markRead rewrites
 * readStatus and date by id, deleteMessages removes by id, and refreshReadStatus copies the stored
 * readStatus back onto an entity. countUnread, queryAll and queryRecentList only see rows with
 * recentMsg=1, and queryRecentList stops at six rows, newest date first. Each write method runs
 * inside its own transaction.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbelor.greenservice.model.MessagesListEntity.MessagesEntity;

import java.util.ArrayList;
import java.util.List;

public class MessagesDao {
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public MessagesDao(Context context) {

		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns true when at least one row has the message's id. The finally block closes the cursor
	 * on every return path.
	 */
	private boolean exists(MessagesEntity msg) {
		Cursor c = database.rawQuery("select id from "
				+ "table_message" + " where id=?",
				new String[] { msg.id });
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
	 * 消息未读数量
	 *
	 * @return
	 */
	public Integer countUnread() {
		// Stays 0 when the cursor is null or has no columns.
		Integer ret = 0;
		String sql = "SELECT COUNT(id) countNum FROM "
				+ "table_message" + " WHERE readStatus=0 and recentMsg=1";
		Cursor c = database.rawQuery(sql, null);
		if (c != null && c.getColumnCount() > 0) {
			// A COUNT query always yields exactly one row, so moving to the first row succeeds
			// even when nothing matches and the count reads as 0.
			c.moveToFirst();
			ret = c.getInt(c.getColumnIndex("countNum"));
			c.close();
		}
		return ret;
	}

	/**
	 * 标记已读
	 *
	 * @param msg
	 */
	public void markRead(MessagesEntity msg) {
		// Matches by id only, so an id with no stored row changes nothing and adds no row.
		database.beginTransaction();
		try {
			database.execSQL(
					"UPDATE "
							+ "table_message"
							+ " set readStatus=? ,date=?"
							+ "where id=?",
					new Object[] { msg.readStatus, msg.date, msg.id });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 不存在则插入一条公告
	 *
	 * @param msgs
	 *            消息列表
	 */
	public void insertMessages(List<MessagesEntity> msgs) {
		// The whole list goes into one transaction. If any insert throws, the catch logs it and
		// skips setTransactionSuccessful, so endTransaction rolls back every insert from this
		// call.
		database.beginTransaction();
		try {
			for (MessagesEntity msg : msgs) {
				// exists runs on the same connection inside the open transaction, so it sees rows
				// inserted earlier in this loop. A list that holds id "7" twice inserts only the
				// first one.
				if (!exists(msg)) {
					// The values are positional: id, date, seriesName, readStatus, recentMsg,
					// msgTitle. They must follow the table's column order.
					database.execSQL(
							"INSERT INTO "
									+ "table_message"
									+ " VALUES" + "(?, ?, ?, ?, ?,?)",
							new Object[] { msg.id, msg.date, msg.seriesName, msg.readStatus,
									msg.recentMsg, msg.msgTitle });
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
	 * 从数据库里刷新已读未读标志
	 * 
	 * @param msg
	 */
	public MessagesEntity refreshReadStatus(MessagesEntity msg) {
		// A null argument is returned as is, without touching the database.
		if (msg == null) {
			return msg;
		}
		try {
			String sql = "SELECT " + "readStatus" + " rs FROM " + "table_message"
					+ " WHERE id=?";

			Cursor c = database.rawQuery(sql, new String[] { msg.id });
			// When no row has this id, the cursor still has a column but no rows, so reading it
			// throws. The catch logs this and msg comes back with its old readStatus.
			if (c != null && c.getColumnCount() > 0) {
				c.moveToFirst();

				int readStatus = c.getInt(c.getColumnIndex("rs"));
				msg.readStatus = readStatus;
				c.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return msg;
	}

	/**
	 * 查询所有最近消息
	 *
	 * @return
	 */
	public List<MessagesEntity> queryAll() {
		// recentMsg is not copied onto these entities, unlike in queryRecentList.
		ArrayList<MessagesEntity> list = new ArrayList<MessagesEntity>();
		// The rows come from queryRecentCursor, so only recentMsg=1 rows are returned, ordered by
		// date descending.
		Cursor cursor = queryRecentCursor();
		while (cursor.moveToNext()) {
			MessagesEntity message = new MessagesEntity();
			message.id = cursor.getString(cursor.getColumnIndex("id"));
			message.date = cursor.getString(cursor.getColumnIndex("date"));
			message.msgTitle = cursor.getString(cursor.getColumnIndex("msgTitle"));
			message.readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
			message.seriesName = cursor.getString(cursor.getColumnIndex("seriesName"));
			list.add(message);
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除公告从数据库里面
	 *
	 * @param message
	 *            消息列表
	 */
	public void deleteMessages(List<MessagesEntity> message) {
		// Ids with no stored row delete nothing. An exception rolls back every delete in the
		// batch.
		database.beginTransaction();
		try {
			for (MessagesEntity msg : message) {
				database.execSQL("delete from " + "table_message" + " where id=? ",
						new Object[] { msg.id });
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 获取最近的消息列表（最多6条）
	 *
	 * @return
	 */
	public List<MessagesEntity> queryRecentList() {
		ArrayList<MessagesEntity> list = new ArrayList<MessagesEntity>();
		try {
			// "limit 0,6" skips zero rows and returns at most six. Any exception is logged, and
			// the method returns whatever was collected up to that point.
			Cursor cursor = database.rawQuery(
					"SELECT * FROM " + "table_message"
							+ " where recentMsg=1 " + "order by date desc limit 0,6",

					null);
			while (cursor.moveToNext()) {
				MessagesEntity message = new MessagesEntity();
				message.id = cursor.getString(cursor.getColumnIndex("id"));
				message.date = cursor.getString(cursor.getColumnIndex("date"));
				message.msgTitle = cursor.getString(cursor.getColumnIndex("msgTitle"));
				message.readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
				message.recentMsg = cursor.getInt(cursor.getColumnIndex("recentMsg"));
				message.seriesName = cursor.getString(cursor.getColumnIndex("seriesName"));
				list.add(message);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Has no row limit, unlike queryRecentList. The caller must close the returned cursor.
	 */
	public Cursor queryRecentCursor() {
		return database.rawQuery("SELECT * FROM " + "table_message"
				+ " where recentMsg=1 " + " order by date desc", null);
	}
}
