/*
 * Keeps the local columns table in step with a column list. saveAll first removes rows whose id is
 * missing from the incoming list, then inserts or updates each entity by its id. Rows are matched
 * by the string id. The integer _id is the table's row key, used for deletion and for read order.
 * All SQL goes through the ColumnDatabase given to the constructor, and each cursor opened here is
 * closed before the method returns.
 */
package com.garbelor.greenservice.dao;

import android.database.Cursor;

import com.garbelor.greenservice.database.ColumnDatabase;
import com.garbelor.greenservice.model.ColumnListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目的Dao，用于访问数据
 */
public class ColumnDao {

    private ColumnDatabase database;
    public ColumnDao(ColumnDatabase database){
        this.database = database;
    }

    /**
     * Wraps every stored row, in _id order, in a new entity; readAllColumns supplies the list,
     * which is empty rather than null when the table has no rows.
     */
    public ColumnListEntity loadColumnList(){
        ColumnListEntity columnListEntity = new ColumnListEntity();
        columnListEntity.dataList = readAllColumns();

        return columnListEntity;
    }

    // Removes stored columns whose id is not in the given list
    private void deleteMissing(ColumnListEntity columnListEntity){
        ColumnListEntity localColumnListEntity = loadColumnList();
        List<ColumnListEntity.ColumnEntity> deletes = new ArrayList<>();
        if(localColumnListEntity.dataList == null){
            return ;
        }
        // Compares each stored row with every incoming entity, so 5 stored and 3 incoming rows
        // take 15 id comparisons; deletions are collected first and applied only after the scan.
        for(ColumnListEntity.ColumnEntity localColumnEntity:localColumnListEntity.dataList){
            boolean isDelete = true;
            for(ColumnListEntity.ColumnEntity entity:columnListEntity.dataList){
                if(localColumnEntity.id.equals(entity.id)){
                    isDelete = false;
                }
            }
            if(isDelete){
                deletes.add(localColumnEntity);
            }
        }
        for(ColumnListEntity.ColumnEntity entity:deletes){
            deleteColumn(entity);
        }
    }

    public boolean deleteColumn(ColumnListEntity.ColumnEntity columnEntity){

        // An _id of 0 marks an entity not read from the table, so its row key is looked up by id;
        // findRowId gives -1 when no row matches, and then nothing is deleted.
        if(columnEntity._id == 0){
            columnEntity._id = findRowId(columnEntity);
        }

        if(columnEntity._id != -1){
            String sql = "delete from columns where _id=?";
            database.execSqlWithArgs(sql,new Object[]{columnEntity._id});
            return true;
        }
        return false;
    }

    public boolean saveAll(ColumnListEntity columnListEntity){
        // Deleting first removes stale rows before the inserts and updates run.
        deleteMissing(columnListEntity);
        boolean hasUpdate = false;
        // saveColumn always returns true, so the result is true exactly when the incoming list
        // holds at least one entity.
        for(ColumnListEntity.ColumnEntity entity:columnListEntity.dataList){
            if(saveColumn(entity)){
                hasUpdate = true;
            }
        }
        return hasUpdate;
    }

    public ArrayList<ColumnListEntity.ColumnEntity> readAllColumns(){

        Cursor cursor = queryCursor();
        ArrayList<ColumnListEntity.ColumnEntity> list = new ArrayList<>();

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){

            ColumnListEntity.ColumnEntity column = new ColumnListEntity.ColumnEntity();
            int rowColumnIndex = cursor.getColumnIndex("_id");
            int idIndex = cursor.getColumnIndex("id");
            int iconIndex = cursor.getColumnIndex("icon");
            int nameIndex = cursor.getColumnIndex("name");

            column._id  = cursor.getInt(rowColumnIndex);
            column.id   = cursor.getString(idIndex);
            column.icon = cursor.getString(iconIndex);
            column.name = cursor.getString(nameIndex);

            list.add(column);
            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    public boolean saveColumn(ColumnListEntity.ColumnEntity column){
        // Chooses update or insert by whether a row with the same id exists; insertColumn repeats
        // that check.
        if(existsColumn(column)){
            updateColumn(column);
        }else{
            insertColumn(column);
        }

        return true;
    }

    private void updateColumn(ColumnListEntity.ColumnEntity column){
        String sql = "update columns set name=?,icon=? where id=?";
        database.execSqlWithArgs(sql,new Object[]{column.name,column.icon,column.id});
    }

    private int findRowId(ColumnListEntity.ColumnEntity columnEntity){
        String sql = "select _id from columns where id=?";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(columnEntity.id)});
        // With no matching row the cursor is empty and getInt throws; the catch closes the cursor
        // and leaves rowId at -1.
        cursor.moveToFirst();
        int rowColumnIndex = cursor.getColumnIndex("_id");
        int rowId = -1;
        try{
            rowId = cursor.getInt(rowColumnIndex);
            cursor.close();
        }catch (Exception er){
            cursor.close();
        }
        return rowId;
    }

    public boolean insertColumn(ColumnListEntity.ColumnEntity column){

        if(existsColumn(column)){
            return false;
        }

        // _id is left out of the insert, so its value comes from the table definition.
        String sql = "insert into columns (id,icon,name) values (?,?,?);";

        database.execSqlWithArgs(sql,new Object[]{column.id,column.icon,column.name});
        return true;
    }

    public boolean existsColumn(ColumnListEntity.ColumnEntity column){
        String sql = "select count(*) from columns where id=?";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(column.id)});

        cursor.moveToFirst();
        // count(*) always yields exactly one row, so reading column 0 right after moveToFirst is
        // valid.
        if(cursor.getInt(0) > 0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }

    private Cursor queryCursor(){
        String sql = "select * from columns order by _id asc";

        return database.rawQuery(sql, null);
    }
}
