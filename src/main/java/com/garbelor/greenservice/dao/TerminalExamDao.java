/*
 * Caches terminal exam papers and their questions in the TerminalExamPaper and TerminalExamSub
 * tables, linked by the sub's paperId. It keeps the same access pattern as ExamDao but runs on the
 * terminal exam database. Save methods count matching rows and then update or insert, and saveSubs
 * wraps a list of questions in one transaction. Reads turn cursor rows into new entities and parse
 * integer columns from text. Papers are listed per person and questions per paper.
 */
package com.garbelor.greenservice.dao;

import android.app.Activity;
import android.database.Cursor;

import com.garbelor.greenservice.database.TerminalExamDatabase;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.service.HctApplication;

import java.util.ArrayList;
import java.util.List;

public class TerminalExamDao {
	/**
	 * Terminal exam database wrapper from the application object; every statement in this class
	 * goes through it.
	 */
	private TerminalExamDatabase dbAdapter;
	private Activity activity;
	
	public TerminalExamDao(Activity activity) {
		// The Activity's application must be an HctApplication, otherwise the cast throws
		// ClassCastException.
		this.dbAdapter = ((HctApplication)activity.getApplication()).getTerminalExamDatabase();
		this.activity = activity;
	}
	
	/**
	 * 按试卷查询其试题信息
	 */
	public List<ExamSubEntity> listSubsByPaperId(String paperId) {
		List<ExamSubEntity> subs = new ArrayList<ExamSubEntity>();
		Cursor cursor = dbAdapter.rawQuery("select * from TerminalExamSub where paperId=?"
				, new String[] {paperId});
		// With no rows moveToFirst leaves the cursor after the last row, so an empty list is
		// returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ExamSubEntity sub = new ExamSubEntity();
			sub.id = cursor.getString(cursor.getColumnIndex("id"));
			sub.analyze = cursor.getString(cursor.getColumnIndex("analyze"));
			sub.answer = cursor.getString(cursor.getColumnIndex("answer"));
			sub.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
			sub.inputAnswer = cursor.getString(cursor.getColumnIndex("inputAnswer"));
			sub.paperId = cursor.getString(cursor.getColumnIndex("paperId"));
			// point is stored as text and parsed here; a null or non-numeric value makes
			// Integer.valueOf throw out of this method.
			sub.point = Integer.valueOf(cursor.getString(cursor.getColumnIndex("point")));
			sub.name = cursor.getString(cursor.getColumnIndex("name"));
			sub.remark = cursor.getString(cursor.getColumnIndex("remark"));
			sub.type = cursor.getString(cursor.getColumnIndex("type"));
			sub.option = cursor.getString(cursor.getColumnIndex("option"));
			
			subs.add(sub);
			cursor.moveToNext();
		}
		cursor.close();
		return subs;
	}
	
	public void saveExamPaper(ExamPaperEntity paper) {
		// Existence is matched on id and personId, but updatePaper then updates by id alone.
		if (paperExists(paper)) {
			updatePaper(paper);
		} else {
			insertPaper(paper);
		}
	}
	
	public void insertSub(ExamSubEntity sub) {
		// Errors are printed and swallowed, so inside saveSubs a failed insert still lets the
		// transaction be marked successful.
		try {
			dbAdapter.execSqlWithArgs("insert into TerminalExamSub (id,createTime,analyze,point,remark,name,answer,type,option,inputAnswer,paperId) values (?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] {sub.id, sub.createTime, sub.analyze, sub.point, sub.remark, sub.name, sub.answer, sub.type, sub.option, sub.inputAnswer, sub.paperId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteSubs(List<ExamSubEntity> subs) {
		// One transaction covers every delete; an exception is printed and skips
		// setTransactionSuccessful before endTransaction runs.
		dbAdapter.getDatabase().beginTransaction();
		try {
			for (ExamSubEntity sub : subs) {
				dbAdapter.execSqlWithArgs("delete from TerminalExamSub where id=?"
						, new Object[] {sub.id});
			}
			dbAdapter.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			dbAdapter.getDatabase().endTransaction();
		}
	}
	
	/**
	 * 列出用户的所有缓存试卷
	 */
	public List<ExamPaperEntity> listPapersByPersonId(String personId) {
		List<ExamPaperEntity> papers = new ArrayList<ExamPaperEntity>();
		// Rows come newest first, ordered by the stored createTime value descending.
		Cursor cursor = dbAdapter.rawQuery("select * from TerminalExamPaper where personId=? order by createTime desc"
				, new String[] {personId});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ExamPaperEntity paper = new ExamPaperEntity();
			paper.id = cursor.getString(cursor.getColumnIndex("id"));
			// Keeps the first 16 characters of createTime; a shorter stored value makes substring
			// throw StringIndexOutOfBoundsException.
			paper.createTime = cursor.getString(cursor.getColumnIndex("createTime")).substring(0, 16);
			paper.remark = cursor.getString(cursor.getColumnIndex("remark"));
			paper.isPass = Integer.valueOf(cursor.getString(cursor.getColumnIndex("isPass")));
			paper.name = cursor.getString(cursor.getColumnIndex("name"));
			paper.personId = cursor.getString(cursor.getColumnIndex("personId"));
			paper.score = Integer.valueOf(cursor.getString(cursor.getColumnIndex("score")));
			paper.passScore = Integer.valueOf(cursor.getString(cursor.getColumnIndex("passScore")));
			// Every paper read back is marked as a cache paper regardless of how it was saved.
			paper.paperType = ExamPaperEntity.PAPER_TYPE.TYPE_CACHE;
			
			papers.add(paper);
			cursor.moveToNext();
		}
		cursor.close();
		return papers;
	}
	
	public void insertPaper(ExamPaperEntity paper) {
		try {
			dbAdapter.execSqlWithArgs("insert into TerminalExamPaper (id,createTime,name,remark,score,passScore,personId,isPass) values (?,?,?,?,?,?,?,?)",
				new Object[] {paper.id, paper.createTime, paper.name, paper.remark, paper.score, paper.passScore, paper.personId, paper.isPass});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新试题信息
	 */
	public void updateSub(ExamSubEntity sub) {
		String sql = "update TerminalExamSub set name=?,option=?,answer=?,analyze=?,point=?,type=?"
				+ ",inputAnswer=?,remark=?,createTime=? where id=?";
		// String.valueOf turns null name, option, answer, analyze, type or createTime into the
		// text "null", while inputAnswer and remark are passed unchanged and may stay null.
		dbAdapter.execSqlWithArgs(sql, new Object[] {String.valueOf(sub.name), String.valueOf(sub.option),
				String.valueOf(sub.answer), String.valueOf(sub.analyze), String.valueOf(sub.point),
				String.valueOf(sub.type), sub.inputAnswer, sub.remark,
				String.valueOf(sub.createTime), String.valueOf(sub.id)});
	}
	
	/**
	 * 将试题缓存
	 */
	public void saveSubs(List<ExamSubEntity> subs) {
		dbAdapter.getDatabase().beginTransaction();
		try {
			for (ExamSubEntity sub : subs) {
				// Matched on id and paperId; if updateSub throws, the loop stops, later questions
				// are not saved and the transaction is not marked successful.
				if (subExists(sub)) {
					updateSub(sub);
				} else {
					insertSub(sub);
				}
			}
			dbAdapter.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			dbAdapter.getDatabase().endTransaction();
		}
	}
	
	/**
	 * 统计用户的缓存试卷数
	 */
	public int countPapersByPersonId(String personId) {
		try {
			String sql = "select count(*) from TerminalExamPaper where personId=?";
			// A null personId becomes the text "null" through String.valueOf and is matched as
			// such.
			Cursor cursor = dbAdapter.rawQuery(sql, new String[] {String.valueOf(personId)});
			try {
				cursor.moveToFirst();
				return cursor.getInt(0);
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only after an exception, which is printed; the caller then sees 0 papers.
		return 0;
	}
	
	public void updatePaper(ExamPaperEntity paper) {
		String sql = "update TerminalExamPaper set name=?,createTime=?,isPass=?,remark=?,passScore=?,score=? where id=?";
		dbAdapter.execSqlWithArgs(sql, new Object[] {paper.name, paper.createTime,
				String.valueOf(paper.isPass), paper.remark, String.valueOf(paper.passScore),
				String.valueOf(paper.score), String.valueOf(paper.id)});
	}
	
	/**
	 * 判断是有存在这样的试题，缓存试卷时调用
	 */
	public boolean subExists(ExamSubEntity sub) {
		String sql = "select count(*) from TerminalExamSub where id=? and paperId=?";
		Cursor cursor = dbAdapter.rawQuery(sql,
				new String[] {String.valueOf(sub.id), String.valueOf(sub.paperId)});
		cursor.moveToFirst();
		// count(*) returns exactly one row, so reading its first column after moveToFirst gives
		// the number of matches.
		if (cursor.getInt(0) > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	public boolean paperExists(ExamPaperEntity paper) {
		String sql = "select count(*) from TerminalExamPaper where id=? and personId=?";
		Cursor cursor = dbAdapter.rawQuery(sql,
				new String[] {String.valueOf(paper.id), String.valueOf(paper.personId)});
		cursor.moveToFirst();
		if (cursor.getInt(0) > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	public void deletePaper(ExamPaperEntity paper) {
		// Removes only the TerminalExamPaper row by id; its TerminalExamSub rows remain until
		// deleteSubs is called for them.
		dbAdapter.execSqlWithArgs("delete from TerminalExamPaper where id=?"
				, new Object[] {paper.id});
	}
}
