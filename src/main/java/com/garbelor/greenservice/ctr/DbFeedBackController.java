/*
 * Mirrors server feedback messages into the local feedbacks table and reads them back. Each row
 * carries a server id plus a local _id. Picture names are joined with commas into one picNames
 * column and split again when read. insert(FeedBackListEntity) is the sync path: inside one
 * transaction it first deletes local rows whose id is missing from the server list, then upserts
 * each server entry through insertOrUpdate, which checks isExists before choosing update or
 * insert.
 */
package com.garbelor.greenservice.ctr;

import android.content.Context;
import android.database.Cursor;

import com.garbelor.greenservice.database.FeedbackDatabase;
import com.garbelor.greenservice.model.FeedBackListEntity;
import com.garbelor.greenservice.model.FeedBackListEntity.FeedBackEntity;
import com.garbelor.greenservice.service.HctApplication;

import java.util.ArrayList;
import java.util.List;

public class DbFeedBackController {
	private FeedbackDatabase mDbAdapter;

	public DbFeedBackController(Context context) {
		// The application context must be an HctApplication, otherwise the cast throws
		// ClassCastException.
		mDbAdapter = ((HctApplication)(context.getApplicationContext())).getFeedbackDatabase();
	}
	
	/**
	 * 
	 * @param entity 要删除的反馈消息
	 * @return 如果返回false，则数据库中不存在该反馈消息
	 */
	public boolean delete(FeedBackEntity entity){
		boolean bDeleted = true;
		
		// An _id of 0 is treated as unknown, so the row is looked up by server id; get_idFromDb
		// returns -1 when no row has that id.
		if(entity._id == 0){
			entity._id = get_idFromDb(entity);
		}
		// -1 means no row matched, so nothing is deleted and false is returned.
		if(entity._id != -1){
			String sql="delete from feedbacks where _id=?";
			mDbAdapter.execSqlWithArgs(sql,new Object[]{entity._id});
		}
		else{
			bDeleted = false;
		}
		
		return bDeleted;
	}

	/**
	 * 插入或更新一个反馈消息
	 * @param entity   要插入/更新的反馈消息
	 * @return 是否成功
	 */
	public boolean insertOrUpdate(FeedBackEntity entity){
		boolean bState = false;
		
		if(isExists(entity)){
			update(entity);
		}
		else{
			insert(entity);
		}
		// Returns true whenever either branch completes; failures from the write surface as
		// exceptions, not as false.
		bState = true;
		return bState;
	}
	
	private void update(FeedBackEntity entity){
		StringBuffer sb = new StringBuffer();
		// Names are joined with commas, leaving out the comma after an item equal to the last one:
		// ["a.jpg","b.jpg"] gives "a.jpg,b.jpg", and an empty list gives "".
		for(String sPicName : entity.picNames){
			sb.append(sPicName);
			if(!entity.picNames.get(entity.picNames.size() -1).equals(sPicName)){
				sb.append(",");
			}
		}
        // The row is matched by server id, not _id, and _id is left unchanged.
        String sql="update feedbacks set content=?,answerContent=?,title=?,answerName=?,seriesName=?,submitDate=?,picNames=? where id=?";
        mDbAdapter.execSqlWithArgs(sql,new Object[]{entity.content,entity.answerContent,entity.title,entity.answerName,entity.seriesName,entity.submitDate,sb.toString(),entity.id});
	}
	
	/**
	 * 数据库中存在的反馈信息，在服务器返回信息中已经不存在，
	 * 则应删除此应答消息。
	 * @param listEntity 服务器返回的反馈列表
	 */
	private void deleteDeprecatedFeedBackListEntity(FeedBackListEntity listEntity){
		// 1. 获取本地下载的所有反馈消息
		FeedBackListEntity inDbListEntity = getFeedBackListEntity();
		// 2. 取出本地下载的，但网络反馈中已不存在的反馈记录
		List<FeedBackEntity> deprecatedList = new ArrayList<FeedBackEntity>(); // 要删除的项目链表。

		// With nothing stored locally there is nothing to prune.
		if(inDbListEntity.dataList == null){
			return;
		}
		
		// Every stored row is compared with every server row, so the cost grows with the product
		// of the two list sizes. A row is kept if any server entry shares its id.
		for(FeedBackEntity inDbEntity : inDbListEntity.dataList){
			boolean bDeprecated = true; // 假定要删除
			for(FeedBackEntity inNetEntity : listEntity.dataList){
				if(inDbEntity.id.equals(inNetEntity.id)){ // 在网络返回消息中找到了该id的记录
					bDeprecated = false; // 不需要删除
				}
			}
			if(bDeprecated){
				deprecatedList.add(inDbEntity); // 要删除的项目链表。
			}
		}
		
		// 3. 删除数据库中已废弃的反馈信息
		for(FeedBackEntity entity : deprecatedList){
			// Rows read back from the table carry their _id, so delete skips the lookup by server
			// id.
			delete(entity);
		}
	}
	
	/**
	 * 插入一组反馈列表
	 * @param listEntity 要插入的反馈列表
	 */
	public boolean insert(FeedBackListEntity listEntity){
		boolean bState = false;
		
		// There is no catch here. An exception skips setTransactionSuccessful, endTransaction
		// rolls back both the pruning and the upserts, and the exception reaches the caller.
		mDbAdapter.beginTransaction();
		try{
			deleteDeprecatedFeedBackListEntity(listEntity); // 删除数据库中已废弃的反馈信息。
			for(FeedBackEntity entity : listEntity.dataList){
				// insertOrUpdate returns true on every call, so the result is true exactly when
				// dataList holds at least one entry.
				if(insertOrUpdate(entity)){
					bState = true;
				}
			}
			mDbAdapter.setTransactionSuccessful();
		} finally{
			mDbAdapter.endTransaction();
		}
		
		return bState;
	}
	
	public boolean insert(FeedBackEntity entity){
		boolean bState = false;
		
		// Returns false without writing when a row with this id already exists. When reached
		// through insertOrUpdate, the existence check therefore runs twice.
		if(!isExists(entity)){
			StringBuffer sb = new StringBuffer();
			for(String sPicName : entity.picNames){
				sb.append(sPicName);
				if(!entity.picNames.get(entity.picNames.size() -1).equals(sPicName)){
					sb.append(",");
				}
			}
            String sql="insert into feedbacks (id,content,answerContent,title,answerName,seriesName,submitDate,picNames) values (?,?,?,?,?,?,?,?);";
            mDbAdapter.execSqlWithArgs(sql,new Object[]{entity.id,entity.content,entity.answerContent,entity.title,entity.answerName,entity.seriesName,entity.submitDate,sb.toString()});
            bState = true;
		}
		return bState;
	}
	
	public boolean isExists(FeedBackEntity entity){
		boolean flag = false;
        String sql="select count(*) from feedbacks where id=?";
        // A null id becomes the text "null" through String.valueOf, so the count then looks for
        // that literal.
        Cursor cursor=mDbAdapter.rawQuery(sql,new String[]{String.valueOf(entity.id)});
        // count(*) returns one row even when nothing matches, so reading column 0 after
        // moveToFirst is valid.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        if(count>0){
            flag = true;
            cursor.close();
        }
        else{
            cursor.close();
        }
		return flag;
	}
	
	public FeedBackListEntity getFeedBackListEntity(){
		FeedBackListEntity listEntity = new FeedBackListEntity();
		
		listEntity.dataList = getFeedBackEntityLst();
		
		return listEntity;
	}
	
	public ArrayList<FeedBackEntity> getFeedBackEntityLst(){
		// Rows come back in ascending _id order.
		Cursor cursor = getFeedBackLstCursor();
		ArrayList<FeedBackEntity> list = new ArrayList<FeedBackEntity>();
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			FeedBackEntity entity = new FeedBackEntity();
	
			int _idIndex = cursor.getColumnIndex("_id");
			int idIndex = cursor.getColumnIndex("id");
			int contentIndex = cursor.getColumnIndex("content");
			int answerContentIndex = cursor.getColumnIndex("answerContent");
			int titleIndex = cursor.getColumnIndex("title");
			int answerNameIndex = cursor.getColumnIndex("answerName");
			int seriesNameIndex = cursor.getColumnIndex("seriesName");
			int submitDateIndex = cursor.getColumnIndex("submitDate");
			int picNamesIndex = cursor.getColumnIndex("picNames");
			
			entity._id = cursor.getInt(_idIndex);
			entity.id = cursor.getString(idIndex);
			entity.content =cursor.getString(contentIndex);
			entity.answerContent = cursor.getString(answerContentIndex);
			entity.title = cursor.getString(titleIndex);
			entity.answerName = cursor.getString(answerNameIndex);
			entity.seriesName = cursor.getString(seriesNameIndex);
			entity.submitDate = cursor.getString(submitDateIndex);
			addPicNamesList(cursor, entity, picNamesIndex);
			
			list.add(entity);
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	private void addPicNamesList(Cursor cursor, FeedBackEntity entity, int picNamesIndex) {
		// Splitting "" gives one empty string, so an empty stored picNames yields a list with one
		// "" entry, while "a.jpg,b.jpg" yields two. Names are appended to entity.picNames, not
		// replacing its contents.
		String[] picNameArray = cursor.getString(picNamesIndex).split(",");
		if(picNameArray != null){
			for(String sPicName : picNameArray){
				entity.picNames.add(sPicName);
			}
		}		
	}

	private Cursor getFeedBackLstCursor(){
		String sql = "select * from feedbacks order by _id asc";
		Cursor cursor = mDbAdapter.rawQuery(sql, null);
		
		return cursor;
	}
	
	private int get_idFromDb(FeedBackEntity entity) {
		String sql = "select _id from feedbacks where id=?";
		Cursor cursor = mDbAdapter.rawQuery(sql, new String[]{String.valueOf(entity.id)});
		// When no row matches, the cursor is empty and getInt throws; the catch closes the cursor
		// and the -1 default is returned.
		cursor.moveToFirst();
		int _idIndex = cursor.getColumnIndex("_id");
		int _id = -1;
		try {
			_id = cursor.getInt(_idIndex);

			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}
		return _id;
	}
	
}
