/*
 * Stores and reads PwdEntity records in the table_pwd table of the database that DatabaseHelper
 * opens. The constructor opens one writable SQLiteDatabase, and the methods that touch the table
 * share it, so closeDB belongs at the end of use. Inserts bind the entity's fields by position.
 * Updates select rows by stripeCode, identityCode or _id. The two list queries copy each cursor
 * row into a new PwdEntity, newest _id first, and queryByDate builds its WHERE clause from
 * optional map entries through fetchFromDate.
 */
package com.garbelor.greenservice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.garbelor.greenservice.database.DatabaseHelper;

import com.garbelor.greenservice.model.PwdEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBManager {
	
	private DatabaseHelper helper;
	/**
	 * Opened once in the constructor and reused by every query and update; after closeDB this
	 * instance has no connection left to use.
	 */
	private SQLiteDatabase db;
	private static final String TABLE_PWD = "table_pwd";
	
	public DBManager(Context context)
	{
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Inserts every entity in one transaction. If any insert throws, setTransactionSuccessful is
	 * skipped and endTransaction rolls back the rows already inserted in this call. An empty list
	 * commits an empty transaction.
	 */
	public void add(List<PwdEntity> pwds)
	{
		db.beginTransaction();
		try
		{
			for(PwdEntity pwd : pwds)
			{
				// Values bind by position: the first column receives null and the 17 placeholders
				// take the fields in exactly this order, so the table's column order must match
				// it.
				db.execSQL("INSERT INTO "+ TABLE_PWD +" VALUES(null, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)", 
							new Object[]{pwd.stripeCode,  pwd.openPassword ,
											pwd.projectName, pwd.ownerName, pwd.ownerPhone,  
											pwd.note, pwd.date, pwd.time, pwd.province, pwd.city, 
											pwd.district, pwd.street, pwd.industry , pwd.sparebootPwd,
											pwd.identityCode ,pwd.verifyStatus , pwd.refuseReason}
						);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	/**
	 * Single-entity form of add, with the same column order and the same rollback when the insert
	 * fails.
	 */
	public void add(PwdEntity pwd)
	{
		db.beginTransaction();
		try
		{
			
			db.execSQL("INSERT INTO "+ TABLE_PWD +" VALUES(null, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)", 
			new Object[]{pwd.stripeCode,  pwd.openPassword ,
							pwd.projectName, pwd.ownerName, pwd.ownerPhone,  
							pwd.note, pwd.date, pwd.time, pwd.province, pwd.city, 
							pwd.district, pwd.street, pwd.industry , pwd.sparebootPwd,
							pwd.identityCode ,pwd.verifyStatus , pwd.refuseReason});
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		
	}
	
	public void updateAge(PwdEntity pwd)
	{
		ContentValues cv = new ContentValues();
		
		
	}
	
	/**
	 * Sets sparebootPwd on rows matching stripeCode, narrowed by identityCode when the entity has
	 * one; without it, every row with that stripeCode changes. A null stripeCode becomes the text
	 * null through String.valueOf, so it matches only rows storing that text.
	 */
	public void updateSparebootPwd( PwdEntity pwd){
		
		ContentValues cv = new ContentValues();
		cv.put("sparebootPwd", pwd.sparebootPwd);
		if (pwd.identityCode != null){
			
			db.update(TABLE_PWD, cv, "stripeCode = ? and identityCode = ?", 
					new String[]{String.valueOf(pwd.stripeCode) , String.valueOf(pwd.identityCode) }
					
					);
			
			
		}else{
			
			db.update(TABLE_PWD, cv, "stripeCode = ?", new String[]{String.valueOf(pwd.stripeCode)});
		}
		
	}
	
	public void updateCompleteStatus(PwdEntity pwd){
		ContentValues cv = new ContentValues();
		cv.put("verifyStatus", pwd.verifyStatus);
		// Changes verifyStatus on every row that shares the entity's identityCode, whatever their
		// stripeCode.
		db.update(TABLE_PWD, cv, "identityCode =?", new String[]{String.valueOf(pwd.identityCode)});
		
	}
	
	/**
	 * Returns the number of rows updated, which stays 0 when identityCode or openPassword is null,
	 * because no update runs then.
	 */
	public int updateBigUnitPwd(PwdEntity pwd)
	{
		int num = 0 ;
		ContentValues cv = new ContentValues();
		if (pwd.identityCode != null && pwd.openPassword != null){
			
			// When openPassword equals this literal, refuseReason is written as well; the other
			// branch leaves any stored refuseReason as it was.
			if (pwd.openPassword.equals("拒绝申请")) {
				
				cv.put("openPassword", pwd.openPassword);
				cv.put("refuseReason", pwd.refuseReason);
				cv.put("verifyStatus", pwd.verifyStatus);
				
				num= db.update(TABLE_PWD, cv, "identityCode =?", new String[]{String.valueOf(pwd.identityCode)});
				
			}else {
				cv.put("openPassword", pwd.openPassword);
				cv.put("verifyStatus", pwd.verifyStatus);
				
				num= db.update(TABLE_PWD, cv, "identityCode =?", new String[]{String.valueOf(pwd.identityCode)});
			}
			
			
			
		}
		return num;
	}
	
	
	public void deleteOldPwd(PwdEntity pwd)
	{
		// Removes the single row whose _id matches; entities built by the query methods carry that
		// _id.
		db.delete(TABLE_PWD, "_id = ?", new String[]{String.valueOf(pwd._id)});
	}
	
	/**
	 * Drains the cursor from queryTheCursor into new entities, so the list keeps its newest-first
	 * order. An empty table gives an empty list, and the cursor is closed here.
	 */
	public List<PwdEntity> queryAll()
	{
		
		ArrayList<PwdEntity> pwds = new ArrayList<PwdEntity>();
		Cursor c = queryTheCursor(); 
		while (c.moveToNext()) {
			PwdEntity pwd = new PwdEntity();
			// Column indexes are looked up by name for each row, so the table's column order does
			// not matter when reading.
			pwd._id = c.getInt(c.getColumnIndex("_id"));
			pwd.identityCode = c.getString(c.getColumnIndex("identityCode"));
			pwd.verifyStatus = c.getString(c.getColumnIndex("verifyStatus"));
			pwd.refuseReason = c.getString(c.getColumnIndex("refuseReason"));
			pwd.stripeCode = c.getString(c.getColumnIndex("stripeCode"));
			pwd.openPassword = c.getString(c.getColumnIndex("openPassword"));
			pwd.projectName = c.getString(c.getColumnIndex("projectName"));
			
			pwd.ownerName = c.getString(c.getColumnIndex("ownerName"));
			pwd.ownerPhone = c.getString(c.getColumnIndex("ownerPhone"));
			pwd.note = c.getString(c.getColumnIndex("note"));
			pwd.date = c.getString(c.getColumnIndex("date"));
			pwd.time = c.getString(c.getColumnIndex("time"));
			pwd.province = c.getString(c.getColumnIndex("province"));
			pwd.city = c.getString(c.getColumnIndex("city"));
			pwd.district = c.getString(c.getColumnIndex("district"));
			pwd.street = c.getString(c.getColumnIndex("street"));
			pwd.industry = c.getString(c.getColumnIndex("industry"));
			pwd.sparebootPwd = c.getString(c.getColumnIndex("sparebootPwd"));
			pwds.add(pwd);
		}
		c.close();
		return pwds;
		
	}
	
	
	/**
	 * Returns an open cursor over every row ordered by _id descending; the caller owns it and must
	 * close it, as queryAll does.
	 */
	public Cursor queryTheCursor()
	{
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_PWD +" order by _id desc ",null);
		return c;
	}
	
	/**
	 * Applies the same row-to-entity mapping as queryAll to the filtered cursor from
	 * fetchFromDate, and closes that cursor before returning.
	 */
	public List<PwdEntity> queryByDate(Map param){
		
		
		ArrayList<PwdEntity> pwds = new ArrayList<PwdEntity>();
		Cursor c = fetchFromDate(param); 
		while (c.moveToNext()) {
			PwdEntity pwd = new PwdEntity();
			pwd._id = c.getInt(c.getColumnIndex("_id"));
			pwd.identityCode = c.getString(c.getColumnIndex("identityCode"));
			pwd.verifyStatus = c.getString(c.getColumnIndex("verifyStatus"));
			pwd.refuseReason = c.getString(c.getColumnIndex("refuseReason"));
			pwd.stripeCode = c.getString(c.getColumnIndex("stripeCode"));
			pwd.openPassword = c.getString(c.getColumnIndex("openPassword"));
			pwd.projectName = c.getString(c.getColumnIndex("projectName"));
			
			pwd.ownerName = c.getString(c.getColumnIndex("ownerName"));
			pwd.ownerPhone = c.getString(c.getColumnIndex("ownerPhone"));
			pwd.note = c.getString(c.getColumnIndex("note"));
			pwd.date = c.getString(c.getColumnIndex("date"));
			pwd.time = c.getString(c.getColumnIndex("time"));
			pwd.province = c.getString(c.getColumnIndex("province"));
			pwd.city = c.getString(c.getColumnIndex("city"));
			pwd.district = c.getString(c.getColumnIndex("district"));
			pwd.street = c.getString(c.getColumnIndex("street"));
			pwd.industry = c.getString(c.getColumnIndex("industry"));
			pwd.sparebootPwd = c.getString(c.getColumnIndex("sparebootPwd"));
			pwds.add(pwd);
		}
		c.close();
		return pwds;
	}
	
	public Cursor fetchFromDate(Map param)throws SQLException {
		// The constant 1=1 condition lets each optional filter be appended with a leading and, so
		// any subset of filters, including none, yields valid SQL. An empty map returns every row,
		// newest first.
		StringBuffer hql = new StringBuffer("SELECT * FROM "+ TABLE_PWD +" WHERE 1=1 ");
		
		// A key counts only if it is present and not the empty string. The same three tests repeat
		// below in the same order, so each placeholder lines up with its argument.
		if (param.containsKey("stripeCode")&& !param.get("stripeCode").equals("")){
			
			hql.append(" and stripeCode like ?");
		}
		
		if (param.containsKey("date_start") && !param.get("date_start").equals("")){
			hql.append(" and date>=?");
		}
		if (param.containsKey("date_end") && !param.get("date_end").equals("")){
			hql.append(" and date<=?");
		}
		hql.append(" order by _id desc");
		
		
		
		ArrayList<String> condition = new ArrayList<String>();
		
		if (param.containsKey("stripeCode") && !param.get("stripeCode").equals("")){
			// Wrapped in % wildcards, so LIKE matches the code anywhere inside stripeCode; for
			// stripeCode AB the argument is %AB%.
			condition.add("%"+param.get("stripeCode").toString()+"%");
		}
		
		if (param.containsKey("date_start") && !param.get("date_start").equals("")){
			condition.add(param.get("date_start").toString());
		}
		if (param.containsKey("date_end") && !param.get("date_end").equals("")){
			// The end bound gets a time suffix, so rows whose date text is that day followed by a
			// time still compare as less than or equal; with date_end D the argument is D
			// 23:59:59.
			condition.add(param.get("date_end").toString()+ " 23:59:59");
		}
		
		String [] array = condition.toArray(new String[condition.size()]);
		
		// Example: stripeCode AB with date_end D runs WHERE 1=1 and stripeCode like ? and date<=?
		// order by _id desc, bound to %AB% and D 23:59:59. The caller must close the returned
		// cursor.
		Cursor cursor = db.rawQuery(hql.toString(),array);

		

		return cursor;
		
		
		
	}

	/**
	 * close database
	 */
	public void closeDB()
	{
		db.close();
	}

}
