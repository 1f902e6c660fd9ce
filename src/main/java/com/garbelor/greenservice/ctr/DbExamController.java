/*
 * Stores exam questions and exam papers in a local SQLite database obtained from the application
 * object, and reads them back as entity lists. Questions live in table ExamSub, keyed by id and
 * grouped by paperId. Papers live in ExamPaper, keyed by id and owned by personId. Each upsert
 * runs a count query through isExist and then calls update or save, so both steps must agree on
 * the row key. The list-based write methods run every statement inside one transaction, so a
 * failure part way through rolls back the whole batch.
 */
package com.garbelor.greenservice.ctr;

import android.app.Activity;
import android.database.Cursor;

import com.garbelor.greenservice.database.ExamDatabase;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.service.HctApplication;

import java.util.ArrayList;
import java.util.List;

public class DbExamController {
    private ExamDatabase mDbAdapter;
    private Activity mActivity;
    public DbExamController(Activity activity) {
        // The application must be an HctApplication, otherwise the cast throws ClassCastException
        // while the controller is being built.
        mDbAdapter = ((HctApplication)(activity.getApplication())).getExamDatabase();
        mActivity = activity;
    }

    public void insert(List<ExamSubEntity> dataList){
        // The transaction makes the batch all-or-nothing: if any insert throws, the catch skips
        // setTransactionSuccessful and endTransaction rolls back the rows already inserted in this
        // call. The exception is only printed, so the caller gets no signal that nothing was
        // stored.
        mDbAdapter.getDatabase().beginTransaction();
        try{
            for(ExamSubEntity entity:dataList){
                String sql="insert into ExamSub (id,createTime,analyze,point,remark,name,answer,type,option,inputAnswer,paperId) values (?,?,?,?,?,?,?,?,?,?,?)";
                // The eleven values must follow the column list in the same order; adding a column
                // means changing both the list and this array at the same position.
                mDbAdapter.execSqlWithArgs(sql,new Object[]{entity.id,entity.createTime,entity.analyze,entity.point,entity.remark,entity.name,entity.answer,entity.type,entity.option,entity.inputAnswer,entity.paperId});
            }
            mDbAdapter.getDatabase().setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            mDbAdapter.getDatabase().endTransaction();
        }
    }

    public void delete(List<ExamSubEntity> dataList){
        // Each delete matches on id alone, not paperId. An id with no row deletes nothing and does
        // not fail the batch.
        mDbAdapter.getDatabase().beginTransaction();
        try{
            for(ExamSubEntity entity:dataList){
                String sql="delete from ExamSub where id=?";
                mDbAdapter.execSqlWithArgs(sql,new Object[]{entity.id});
            }
            mDbAdapter.getDatabase().setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            mDbAdapter.getDatabase().endTransaction();
        }
    }

    /**
     * 获取试卷的所有考题
     */
    public List<ExamSubEntity> getExamSubListByPaperId(String paperId) throws Exception {
        // With no matching rows, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        List<ExamSubEntity> list = new ArrayList<ExamSubEntity>();
        String sql="select * from ExamSub where paperId=?";
        Cursor cursor = mDbAdapter.rawQuery(sql,new String[]{paperId});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            ExamSubEntity entity=new ExamSubEntity();
            entity.id=cursor.getString(cursor.getColumnIndex("id"));
            entity.analyze=cursor.getString(cursor.getColumnIndex("analyze"));
            entity.answer=cursor.getString(cursor.getColumnIndex("answer"));
            entity.createTime=cursor.getString(cursor.getColumnIndex("createTime"));
            entity.inputAnswer=cursor.getString(cursor.getColumnIndex("inputAnswer"));
            entity.paperId=cursor.getString(cursor.getColumnIndex("paperId"));
            // point is read as text and parsed, so a null or non-numeric value makes
            // Integer.valueOf throw NumberFormatException, which reaches the caller through throws
            // Exception.
            entity.point=Integer.valueOf(cursor.getString(cursor.getColumnIndex("point")));
            entity.name=cursor.getString(cursor.getColumnIndex("name"));
            entity.remark=cursor.getString(cursor.getColumnIndex("remark"));
            entity.type=cursor.getString(cursor.getColumnIndex("type"));
            entity.option=cursor.getString(cursor.getColumnIndex("option"));
            list.add(entity);
            cursor.moveToNext();
        }
        return list;
    }

    public void saveOrUpdate(List<ExamSubEntity> subEntities) {
        // save catches its own errors, so a failed insert does not abort the batch. An exception
        // from isExist or update reaches the catch here, skips setTransactionSuccessful, and rolls
        // back every row written so far in this call.
        mDbAdapter.getDatabase().beginTransaction();
        try{
            for(ExamSubEntity examSubEntity : subEntities){
                // isExist matches id and paperId together, while update below rewrites the row by
                // id alone.
                if(isExist(examSubEntity)){
                    update(examSubEntity);
                }else{
                    save(examSubEntity);
                }
            }
            mDbAdapter.getDatabase().setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            mDbAdapter.getDatabase().endTransaction();
        }
    }


    /**
     * 添加一条考题信息
     */
    public void save(ExamSubEntity entity) {
        try{
            String sql="insert into ExamSub (id,createTime,analyze,point,remark,name,answer,type,option,inputAnswer,paperId) values (?,?,?,?,?,?,?,?,?,?,?)";
            mDbAdapter.execSqlWithArgs(sql,new Object[]{entity.id,entity.createTime,entity.analyze,entity.point,entity.remark,entity.name,entity.answer,entity.type,entity.option,entity.inputAnswer,entity.paperId});
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void update(ExamSubEntity entity) {
        // paperId is absent from the SET list, so an update never moves a question to another
        // paper. id comes last to fill the WHERE placeholder.
        String sql="update ExamSub set name=?,option=?,answer=?,analyze=?,point=?,type=?,inputAnswer=?,remark=?,createTime=? where id=?";
        mDbAdapter.execSqlWithArgs(sql,new Object[]{entity.name,entity.option,entity.answer,entity.analyze,entity.point,entity.type,entity.inputAnswer,entity.remark,entity.createTime,entity.id});
    }

    public boolean isExist(ExamSubEntity entity) {
        boolean flag = false;
        String sql="select count(*) from ExamSub where id=? and paperId=?";
        // String.valueOf turns a null id or paperId into the text "null", so the query then looks
        // for that literal instead of failing.
        Cursor cursor=mDbAdapter.rawQuery(sql,new String[]{String.valueOf(entity.id),String.valueOf(entity.paperId)});
        cursor.moveToFirst();
        // count(*) always yields exactly one row, so moveToFirst and getInt(0) are valid even when
        // nothing matches. The cursor is closed on both branches.
        int count=cursor.getInt(0);
        if(count>0){
            flag=true;
            cursor.close();
        }else{
            cursor.close();
        }
        return flag;
    }

    public void saveOrUpdate(ExamPaperEntity entity) {
        // Unlike the question list upsert, this runs outside any transaction, and exceptions from
        // isExist or update propagate.
        if(isExist(entity)){
            update(entity);
        }else{
            save(entity);
        }
    }

    /**
     * 保存一份试卷信息
     */
    public void save(ExamPaperEntity entity) {
        try{
            // personId is written only on insert; update below leaves it untouched, so a saved
            // paper keeps its owner.
            String sql="insert into ExamPaper (id,createTime,name,remark,score,passScore,personId,isPass) values (?,?,?,?,?,?,?,?)";
            mDbAdapter.execSqlWithArgs(sql,new Object[]{entity.id,entity.createTime,entity.name,entity.remark,entity.score,entity.passScore,entity.personId,entity.isPass});
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void update(ExamPaperEntity entity) {
        String sql="update ExamPaper set name=?,createTime=?,isPass=?,remark=?,passScore=?,score=? where id=?";
        mDbAdapter.execSqlWithArgs(sql,new Object[]{entity.name,entity.createTime,entity.isPass,entity.remark,entity.passScore,entity.score,entity.id});
    }

    public boolean isExist(ExamPaperEntity entity) {
        boolean flag = false;
        // Existence is scoped to the owner, so the same paper id under another personId counts as
        // absent and goes to save.
        String sql="select count(*) from ExamPaper where id=? and personId=?";
        Cursor cursor=mDbAdapter.rawQuery(sql,new String[]{String.valueOf(entity.id),String.valueOf(entity.personId)});
        cursor.moveToFirst();
        int count=cursor.getInt(0);
        if(count>0){
            flag=true;
            cursor.close();
        }else{
            cursor.close();
        }
        return flag;
    }

    public void delete(ExamPaperEntity entity) {
        // Only the ExamPaper row is removed; ExamSub rows carrying this paperId stay in place.
        String sql="delete from ExamPaper where id=?";
        mDbAdapter.execSqlWithArgs(sql,new Object[]{entity.id});
    }

    /**
     * 获取该用户的试卷，按创建时间倒序
     */
    public List<ExamPaperEntity> getExamPaperList(String personId) {
        List<ExamPaperEntity> list = new ArrayList<ExamPaperEntity>();
        // Newest papers come first, going by the text ordering of createTime.
        String sql = "select * from ExamPaper where personId=? order by createTime desc";
        Cursor cursor = mDbAdapter.rawQuery(sql,new String[]{personId});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            ExamPaperEntity entity=new ExamPaperEntity();
            entity.id=cursor.getString(cursor.getColumnIndex("id"));
            // Only the first 16 characters of createTime are kept; a stored value shorter than 16
            // characters throws StringIndexOutOfBoundsException.
            entity.createTime=cursor.getString(cursor.getColumnIndex("createTime")).substring(0,16);
            entity.remark=cursor.getString(cursor.getColumnIndex("remark"));
            // isPass, score and passScore are parsed from text, so a null or non-numeric column
            // throws NumberFormatException out of this method.
            entity.isPass=Integer.valueOf(cursor.getString(cursor.getColumnIndex("isPass")));
            entity.name=cursor.getString(cursor.getColumnIndex("name"));
            entity.personId=cursor.getString(cursor.getColumnIndex("personId"));
            entity.score=Integer.valueOf(cursor.getString(cursor.getColumnIndex("score")));
            entity.passScore=Integer.valueOf(cursor.getString(cursor.getColumnIndex("passScore")));
            // Every paper read from this table is tagged TYPE_CACHE.
            entity.paperType = ExamPaperEntity.PAPER_TYPE.TYPE_CACHE;
            list.add(entity);
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * 获取该用户已保存的试卷数量
     */
    public int getExamPaperCount(String personId) {
        // Starts at 0 so that a failing query returns 0 instead of throwing.
        int count = 0;
        try{
            String sql="select count(*) from ExamPaper where personId=?";
            Cursor cursor=mDbAdapter.rawQuery(sql,new String[]{String.valueOf(personId)});
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }catch(Exception e){
            e.printStackTrace();
        }
        return count;
    }

}
