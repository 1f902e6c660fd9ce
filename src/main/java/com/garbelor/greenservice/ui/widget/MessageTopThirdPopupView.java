/*
 * Shows a fixed drop-down of three time filters for MessageFirstActivityV2: the last three months,
 * the last year and all messages. initDataLst builds each entry with a label and a dateFrom string
 * computed once from the current time. initWindow then renders the entries through
 * MessageTopThirdLstAdapter. updateWindow reports a pick to the activity's selection and label
 * methods.
 */
package com.garbelor.greenservice.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.MessageFirstActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.MessageTopThirdEntity;
import com.garbelor.greenservice.ui.adapter.MessageTopThirdLstAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 问题留言（三级，按时间筛选）
 */
public class MessageTopThirdPopupView extends PopupWindow{
	private Activity mActivity;
	private View mConvertView;
	private MessageFirstActivityV2 mSelf;
	private MessageTopThirdEntity mCurrentFirstEntity;
	/**
	 * Each entry's dateFrom is fixed when the popup is constructed and is not recomputed while it
	 * lives.
	 */
	private ArrayList<MessageTopThirdEntity> mEntities = new ArrayList<MessageTopThirdEntity>();
	
	
	public MessageTopThirdPopupView(Activity activity, MessageTopThirdEntity currentFirstEntity,
			MessageFirstActivityV2 self) {
		super(activity);
		this.mActivity = activity;
		this.mCurrentFirstEntity = currentFirstEntity;
		this.mSelf = self;
		
		initDataLst();
		// Entries are built before initWindow because its loadDataLst renders mEntities
		// immediately, and an empty list would create no adapter.
		initWindow();
	}

	/**
	 * Returns the current time minus a fixed span, formatted as yyyy-MM-dd in the default time
	 * zone. Type 0 subtracts 7,776,000 seconds (90 days), type 1 subtracts 31,536,000 seconds (365
	 * days), and any other type returns an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDateFrom(int type) {
		String dateStr = "";
		Date currentTime = new Date();  
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		switch (type) {
		case  0:// 前三个月
			// The time is cut to whole seconds before subtracting; the int product 7,776,000 stays
			// far below the int limit.
			long difTime1 = (currentTime.getTime() / 1000) - (60 * 60 * 24 * 30 * 3);//60*60*24*30*3=90天为3个月，60*60*24*365=365天为一年
			currentTime.setTime(difTime1 * 1000);
			dateStr = formatter.format(currentTime);
			break;
		case  1:// 前一年
			// 60*60*24*365 is 31,536,000, also well inside int range before it is widened for the
			// subtraction.
			long difTime2 = (currentTime.getTime() / 1000) - (60 * 60 * 24 * 365);
			currentTime.setTime(difTime2 * 1000);
			dateStr = formatter.format(currentTime);
			break;
		}
		
		return dateStr;
	}
	
	private void initDataLst() {
		// 最近三个月
		MessageTopThirdEntity entity1 = new MessageTopThirdEntity();
		entity1.name = mActivity.getString(R.string.message_top_third_01_hint);
		entity1.dateFrom = getDateFrom(0);
		mEntities.add(entity1);
		
		// 最近一年
		MessageTopThirdEntity entity2 = new MessageTopThirdEntity();
		entity2.name = mActivity.getString(R.string.message_top_third_02_hint);
		entity2.dateFrom = getDateFrom(1);
		mEntities.add(entity2);
		
		// 全部消息
		MessageTopThirdEntity entity3 = new MessageTopThirdEntity();
		entity3.name = mActivity.getString(R.string.message_top_third_03_hint);
		// Type 2 matches no case, so this entry's dateFrom is the empty string.
		entity3.dateFrom = getDateFrom(2);
		mEntities.add(entity3);
	}
	
	private void initWindow() {
		mConvertView = getLayout();
		setContentView(mConvertView);
		setBackgroundDrawable(new BitmapDrawable());
		// 设置外部可点击
		this.setOutsideTouchable(true); 
		// 设置可以获取焦点
		this.setFocusable(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		
		loadDataLst();
	}
	
	private View getLayout() {
		View layout = mActivity.getLayoutInflater().inflate(R.layout.popup_message_top_list, null);
		
		return layout;
	}
	
	private void loadDataLst() {
		final ListView firstLv = (ListView) mConvertView.findViewById(R.id.lst_default_list);
		
		renderDataLst(firstLv, mEntities);
	}
	
	private void renderDataLst(ListView firstLv, List<MessageTopThirdEntity> entities) {
		if (entities != null) {
			if (entities.size() != 0) {
				new MessageTopThirdLstAdapter(firstLv, mActivity, entities, mCurrentFirstEntity, this);
			}
		}
	}
	
	public void updateWindow(MessageTopThirdEntity currentThirdEntity) {
		// The selection is passed to the activity before its label is updated.
		mSelf.onTopThirdSelected(currentThirdEntity);
		mSelf.showTopThirdName(currentThirdEntity);
	}
}
