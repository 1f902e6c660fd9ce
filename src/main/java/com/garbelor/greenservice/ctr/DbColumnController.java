/*
 * Mirrors the server's column list in the local "columns" table. Rows are matched by server id,
 * while the table's own _id is used for deletion and for the order of reads.
 * insert(ColumnListEntity) is the sync entry point: it first deletes rows whose id is absent from
 * the new list, then inserts or updates each incoming entry, so afterwards the table holds exactly
 * the incoming ids. Every query goes through the ColumnDatabase passed in or built from the
 * application.
 */
package com.garbelor.greenservice.ctr;

import android.content.Context;
import android.database.Cursor;

import com.garbelor.greenservice.database.ColumnDatabase;
import com.garbelor.greenservice.model.ColumnListEntity;
import com.garbelor.greenservice.service.HctApplication;

import java.util.ArrayList;
import java.util.List;

public class DbColumnController {

    private ColumnDatabase mDbAdapter;

    public DbColumnController(Context context)
    {
        // The application context must be an HctApplication, or the cast throws
        // ClassCastException.
        HctApplication hctApplication=(HctApplication) context.getApplicationContext();
        mDbAdapter = new ColumnDatabase(hctApplication);
    }
    
    public DbColumnController(ColumnDatabase dbAdapter) {
    	mDbAdapter = dbAdapter;
    }
    
    public boolean delete(ColumnListEntity.ColumnEntity columnEntity) {
        boolean result = true;
        // _id 0 means the local key is not yet known, so it is looked up by server id. A lookup
        // result of -1 means no row, and the method returns false without deleting. An entity read
        // back from the table already carries its _id and skips the lookup.
        if (columnEntity._id == 0) {
            columnEntity._id = get_idFromDb(columnEntity);
        }

        if (columnEntity._id != -1) {
            String sql = "delete from columns where _id=?";
            mDbAdapter.execSqlWithArgs(sql, new Object[] {columnEntity._id});
        } else {
            result = false;
        }

        return result;
    }
    
    public boolean insertOrUpdate(ColumnListEntity.ColumnEntity columnEntity)
    {
        // Always returns true; the result does not show whether a row was inserted or updated.
        if (this.isExists(columnEntity)) 
        {
            update(columnEntity);
        }
        else {
            insert(columnEntity);
        }
        return true;
    }

    private void update(ColumnListEntity.ColumnEntity columnEntity)
    {
        // Only name and icon change; id stays the key and _id is untouched.
        String sql = "update columns set name=?,icon=? where id=?";
        mDbAdapter.execSqlWithArgs(sql, new Object[] {columnEntity.name, columnEntity.icon, columnEntity.id});
    }
    
    private  void deleteDeprecatedColumnListEntity(ColumnListEntity listEntity)
    {
    	// Every stored row is compared with every incoming entry. Rows whose id matches none are
    	// collected first and then removed through delete, which uses each row's already-known
    	// _id.
    	ColumnListEntity inDbListEntity = this.getColumnListEntity();
    	
    	List<ColumnListEntity.ColumnEntity> deprecatedList = new ArrayList<ColumnListEntity.ColumnEntity>();
    	
    	if(inDbListEntity.dataList!=null){
    		
    		for(ColumnListEntity.ColumnEntity inDbEntity : inDbListEntity.dataList)
        	{
        		boolean bDeprecated = true;
        		for(ColumnListEntity.ColumnEntity inNetEntity :listEntity.dataList)
        		{
        			if(inDbEntity.id.equals(inNetEntity.id))
        			{
        				bDeprecated = false;
        			}
        		}
        		
        		if(bDeprecated)
        		{
        			deprecatedList.add(inDbEntity);
        		}
        	}
        	
        	for(ColumnListEntity.ColumnEntity entity : deprecatedList)
        	{
        		delete(entity);
        	}
        	
    	}
    }

    public boolean insert(ColumnListEntity listEntity)
    {
    	// The result is that of the last insertOrUpdate, so an empty incoming list returns false
    	// and any other list returns true.
    	boolean bState = false;
    	deleteDeprecatedColumnListEntity(listEntity);
    	
        for (ColumnListEntity.ColumnEntity entity : listEntity.dataList)
        {
            bState = this.insertOrUpdate(entity);
        }
        
		return bState;
    }

    public boolean insert(ColumnListEntity.ColumnEntity columnEntity)
    {
        // Unlike insertOrUpdate, an existing id is left unchanged and false is returned.
        boolean result = false;
        //If the data is not exist, the data will be insert.
        if (!this.isExists(columnEntity)) {

            String sql = "insert into columns (id,icon,name) values (?,?,?);";            
            mDbAdapter.execSqlWithArgs(sql, new Object[] {columnEntity.id,columnEntity.icon,columnEntity.name});
            result = true;
        }
        return result;
    }

    public boolean isExists(ColumnListEntity.ColumnEntity columnEntity)
    {
        boolean result = false;
        String sql = "select count(*) from columns where id=?";
        // The id is bound as text via String.valueOf, and a count above zero means at least one
        // row has it.
        Cursor cursor = mDbAdapter.rawQuery(sql, new String[] {String.valueOf(columnEntity.id)});
        cursor.moveToFirst();
        if (cursor.getInt(0) > 0) {
            cursor.close();
            result = true;
        } else {
            cursor.close();
        }
        return result;
    }
    
    public ColumnListEntity getColumnListEntity() {
    	ColumnListEntity listEntity = new ColumnListEntity();
    	
    	listEntity.dataList = this.getColumnEntityLst();
    	
    	return listEntity;
    }
    
    public ArrayList<ColumnListEntity.ColumnEntity> getColumnEntityLst() {
    	Cursor cursor = this.getColumnLstCursor();
    	ArrayList<ColumnListEntity.ColumnEntity> list = new ArrayList<ColumnListEntity.ColumnEntity>();
        
        // An empty table leaves the cursor after the last row, so the loop is skipped and an empty
        // list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	ColumnListEntity.ColumnEntity columnEntity = new ColumnListEntity.ColumnEntity();
        	
            int _idIndex = cursor.getColumnIndex("_id");
            int idIndex = cursor.getColumnIndex("id");
            int iconIndex = cursor.getColumnIndex("icon");
            int nameIndex = cursor.getColumnIndex("name");

            columnEntity._id = cursor.getInt(_idIndex);
            columnEntity.id = cursor.getString(idIndex);
            columnEntity.icon = cursor.getString(iconIndex);
            columnEntity.name = cursor.getString(nameIndex);
            list.add(columnEntity);
            cursor.moveToNext();
        }
     
        cursor.close();
        return list;
    }
    
    private Cursor getColumnLstCursor() {

        String sql = "select * from columns order by _id asc";

        Cursor cursor = mDbAdapter.rawQuery(sql, null);
        return cursor;
    }
    
    private int get_idFromDb(ColumnListEntity.ColumnEntity columnEntity)
    {
        String sql = "select _id from columns where id=?";
        Cursor cursor = mDbAdapter.rawQuery(sql, new String[] {String.valueOf(columnEntity.id)});
        // With no matching row the cursor has no row to read, so getInt throws, the exception is
        // caught and -1 is returned; a match returns the first row's _id.
        cursor.moveToFirst();
        int _idIndex = cursor.getColumnIndex("_id");
        int _id = -1;
        try {
            _id = cursor.getInt(_idIndex);
            cursor.close();
            return _id;
        } catch (Exception e) {
            cursor.close();
        }
        return _id;
    }
}
