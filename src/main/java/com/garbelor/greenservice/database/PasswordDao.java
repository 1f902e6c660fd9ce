/*
 * Reads and writes password records in table_pwd on the database opened through DatabaseHelper.
 * Reads are limited to the signed-in user: both cursor methods filter on phone equal to the phone
 * from LoginResultStore and sort by _id descending. queryAll and queryFiltered then turn each row
 * into a PwdEntity. insertAll appends rows with fresh _id values. The update methods match rows by
 * stripeCode and/or identityCode, deleteById matches the local _id, and deleteAll empties the
 * table. None of the update or delete methods filter by phone.
 */
package com.garbelor.greenservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.utils.LoginResultStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PasswordDao {
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public PasswordDao(Context context) {

		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * 查询当前登录用户的全部密码记录
	 * 
	 * @param context
	 * @return
	 */
	public List<PwdEntity> queryAll(Context context) {
		// Rows are read by column name, so the table's column order does not matter here. The note
		// column is mapped to the entity's remark field.
		ArrayList<PwdEntity> list = new ArrayList<PwdEntity>();
		Cursor cursor = getAllCursor(context);
		while (cursor.moveToNext()) {
			PwdEntity passwordItem = new PwdEntity();
			passwordItem._id = cursor.getInt(cursor.getColumnIndex("_id"));
			passwordItem.identityCode = cursor.getString(cursor
					.getColumnIndex("identityCode"));
			passwordItem.verifyStatus = cursor.getString(cursor
					.getColumnIndex("verifyStatus"));
			passwordItem.refuseReason = cursor.getString(cursor
					.getColumnIndex("refuseReason"));
			passwordItem.stripeCode = cursor.getString(cursor
					.getColumnIndex("stripeCode"));
			passwordItem.openPassword = cursor.getString(cursor
					.getColumnIndex("openPassword"));
			passwordItem.projectName = cursor.getString(cursor
					.getColumnIndex("projectName"));
			passwordItem.ownerName = cursor.getString(cursor
					.getColumnIndex("ownerName"));
			passwordItem.ownerPhone = cursor.getString(cursor
					.getColumnIndex("ownerPhone"));
			passwordItem.remark = cursor.getString(cursor.getColumnIndex("note"));
			passwordItem.date = cursor.getString(cursor.getColumnIndex("date"));
			passwordItem.time = cursor.getString(cursor.getColumnIndex("time"));
			passwordItem.province = cursor.getString(cursor.getColumnIndex("province"));
			passwordItem.city = cursor.getString(cursor.getColumnIndex("city"));
			passwordItem.district = cursor.getString(cursor.getColumnIndex("district"));
			passwordItem.street = cursor.getString(cursor.getColumnIndex("street"));
			passwordItem.industry = cursor.getString(cursor.getColumnIndex("industry"));
			passwordItem.sparebootPwd = cursor.getString(cursor
					.getColumnIndex("sparebootPwd"));
			list.add(passwordItem);
		}
		cursor.close();
		return list;
	}

	/**
	 * 按条件查询当前登录用户的密码记录
	 * 
	 * @param searchData
	 * @param context
	 * @return
	 */
	public List<PwdEntity> queryFiltered(Map searchData, Context context) {
		// Uses the same row-to-entity mapping as queryAll; only the cursor differs. Any change to
		// one mapping must be made in both.
		ArrayList<PwdEntity> list = new ArrayList<PwdEntity>();
		Cursor cursor = getFilteredCursor(searchData, context);
		while (cursor.moveToNext()) {
			PwdEntity passwordItem = new PwdEntity();
			passwordItem._id = cursor.getInt(cursor.getColumnIndex("_id"));
			passwordItem.identityCode = cursor.getString(cursor
					.getColumnIndex("identityCode"));
			passwordItem.verifyStatus = cursor.getString(cursor
					.getColumnIndex("verifyStatus"));
			passwordItem.refuseReason = cursor.getString(cursor
					.getColumnIndex("refuseReason"));
			passwordItem.stripeCode = cursor.getString(cursor
					.getColumnIndex("stripeCode"));
			passwordItem.openPassword = cursor.getString(cursor
					.getColumnIndex("openPassword"));
			passwordItem.projectName = cursor.getString(cursor
					.getColumnIndex("projectName"));
			passwordItem.ownerName = cursor.getString(cursor
					.getColumnIndex("ownerName"));
			passwordItem.ownerPhone = cursor.getString(cursor
					.getColumnIndex("ownerPhone"));
			passwordItem.remark = cursor.getString(cursor.getColumnIndex("note"));
			passwordItem.date = cursor.getString(cursor.getColumnIndex("date"));
			passwordItem.time = cursor.getString(cursor.getColumnIndex("time"));
			passwordItem.province = cursor.getString(cursor.getColumnIndex("province"));
			passwordItem.city = cursor.getString(cursor.getColumnIndex("city"));
			passwordItem.district = cursor.getString(cursor.getColumnIndex("district"));
			passwordItem.street = cursor.getString(cursor.getColumnIndex("street"));
			passwordItem.industry = cursor.getString(cursor.getColumnIndex("industry"));
			passwordItem.sparebootPwd = cursor.getString(cursor
					.getColumnIndex("sparebootPwd"));
			list.add(passwordItem);
		}
		cursor.close();
		return list;
	}

	/**
	 * 清空密码表
	 */
	public void deleteAll() {
		// The where clause "1 = 1" matches every row, so all users' records are removed.
		database.delete("table_pwd", "1 = 1", new String[] {});
	}

	/**
	 * 更新密码
	 * 
	 * @param passwordItem
	 */
	public void updatePassword(PwdEntity passwordItem) {
		// Only sparebootPwd is written; every other column keeps its value.
		ContentValues values = new ContentValues();
		values.put("sparebootPwd", passwordItem.sparebootPwd);
		// With an identityCode, only rows matching both stripeCode and identityCode change.
		// Without one, every row with that stripeCode changes, whatever its identityCode or phone.
		if (passwordItem.identityCode != null)
			database.update(
					"table_pwd",
					values,
					"stripeCode = ? and identityCode = ?",
					new String[] { String.valueOf(passwordItem.stripeCode),
							String.valueOf(passwordItem.identityCode) });
		else
			database.update("table_pwd", values, "stripeCode = ?",
					new String[] { String.valueOf(passwordItem.stripeCode) });
	}

	public void insertAll(List<PwdEntity> passwordItemList) {
		// There is no catch, so an exception ends the transaction without success, rolls back
		// every row from this call, and then reaches the caller.
		database.beginTransaction();
		try {
			for (PwdEntity passwordItem : passwordItemList) {
				// The literal null lets SQLite assign _id. The 18 placeholders follow the table's
				// column order: stripeCode through sparebootPwd, then identityCode, verifyStatus,
				// refuseReason and phone. Nothing checks for existing rows, so inserting the same
				// list twice stores it twice.
				database.execSQL(
						"INSERT INTO table_pwd"
								+ " VALUES"
								+ "(null, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?)",
						new Object[] { passwordItem.stripeCode, passwordItem.openPassword,
								passwordItem.projectName, passwordItem.ownerName, passwordItem.ownerPhone,
								passwordItem.remark, passwordItem.date, passwordItem.time,
								passwordItem.province, passwordItem.city, passwordItem.district,
								passwordItem.street, passwordItem.industry, passwordItem.sparebootPwd,
								passwordItem.identityCode, passwordItem.verifyStatus, passwordItem.refuseReason,
								passwordItem.phone });
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();

		}
	}

	public Cursor getAllCursor(Context context) {
		return database.rawQuery(
				"SELECT * FROM table_pwd"
						+ " WHERE phone =?"
						+ " order by _id desc ",
				new String[] { String.valueOf(LoginResultStore.getLoginResult(context).phone) });
	}

	public Cursor getFilteredCursor(Map searchData, Context context) {
		// The phone is the first bound value and the first condition in the query, so every
		// filtered result stays within the signed-in user.
		String phone = String.valueOf(LoginResultStore.getLoginResult(context).phone);
		StringBuffer stringBuffer = new StringBuffer("SELECT * FROM table_pwd"
				+ " WHERE phone =?");

		// A filter key counts only when it is present and its value is not equal to "". A key
		// mapped to "" adds no condition.
		if (searchData.containsKey("stripeCode")
				&& !searchData.get("stripeCode").equals("")) {
			stringBuffer.append(" and stripeCode like ?");
		}
		if (searchData.containsKey("date_start")
				&& !searchData.get("date_start").equals("")) {
			stringBuffer.append(" and date>=?");
		}
		if (searchData.containsKey("date_end")
				&& !searchData.get("date_end").equals("")) {
			stringBuffer.append(" and date<=?");
		}
		stringBuffer.append(" order by _id desc");

		// The bound values are built under the same three conditions, in the same order, as the
		// clauses above, so each ? lines up with its value. Changing one block without the other
		// shifts every later argument.
		List<String> searchTerms = new ArrayList<String>();
		searchTerms.add(phone);
		if (searchData.containsKey("stripeCode")
				&& !searchData.get("stripeCode").equals("")) {
			// Wraps the code in % signs for a substring match. For example, "A7" becomes "%A7%"
			// and matches any stripeCode containing A7.
			searchTerms.add("%" + searchData.get("stripeCode").toString() + "%");
		}
		if (searchData.containsKey("date_start")
				&& !searchData.get("date_start").equals("")) {
			searchTerms.add(searchData.get("date_start").toString());
		}
		if (searchData.containsKey("date_end")
				&& !searchData.get("date_end").equals("")) {
			// Only the end bound gets " 23:59:59" appended; date_start is used as given. Example:
			// stripeCode "A7" and date_end "X" give "WHERE phone =? and stripeCode like ? and
			// date<=? order by _id desc" with the values phone, "%A7%" and "X 23:59:59".
			searchTerms.add(searchData.get("date_end").toString()
					+ " 23:59:59");
		}
		String[] str = (String[]) searchTerms
				.toArray(new String[searchTerms.size()]);
		return database.rawQuery(stringBuffer.toString(), str);

	}

	/**
	 * Closes the shared handle, after which every method on this object fails.
	 */
	public void close() {
		this.database.close();
	}

	/**
	 * 更新审核状态
	 *
	 * @param entity
	 */
	public void updateVerifyStatus(PwdEntity entity) {
		// Matches every row with this identityCode, across all users.
		ContentValues values = new ContentValues();
		// 更改状态
		values.put("verifyStatus", entity.verifyStatus);
		// 向数据库中保存entity属性值
		database.update("table_pwd", values, "identityCode =?",
				new String[] { String.valueOf(entity.identityCode) });
	}

	/**
	 * Returns the number of rows updated. It returns 0 without touching the database when
	 * identityCode or openPassword is null.
	 */
	public int updateOpenPassword(PwdEntity entity) {
		int i = 0;
		ContentValues values = new ContentValues();
		if (entity.identityCode != null && entity.openPassword != null) {
			// Only when openPassword equals this literal is refuseReason written as well.
			// Otherwise only openPassword and verifyStatus change.
			if (entity.openPassword.equals("拒绝申请")) {
				values.put("openPassword", entity.openPassword);
				values.put("refuseReason", entity.refuseReason);
				values.put("verifyStatus", entity.verifyStatus);
				i = database.update("table_pwd", values, "identityCode =?",
						new String[] { String.valueOf(entity.identityCode) });
			} else {
				values.put("openPassword", entity.openPassword);
				values.put("verifyStatus", entity.verifyStatus);
				i = database.update("table_pwd", values, "identityCode =?",
						new String[] { String.valueOf(entity.identityCode) });
			}
		}
		return i;
	}

	/**
	 * 删除
	 * 
	 * @param pwd
	 */
	public void deleteById(PwdEntity pwd) {
		// Matches the local _id, so pwd._id must come from a row read back from this table.
		database.delete("table_pwd", "_id = ?",
				new String[] { String.valueOf(pwd._id) });
	}
}
