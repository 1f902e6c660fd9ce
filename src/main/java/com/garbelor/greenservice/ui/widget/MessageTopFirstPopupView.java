/*
 * Shows a fixed drop-down of three message categories for MessageFirstActivityV2 and reports the
 * chosen one back. initDataLst builds the entries in memory from string resources, with types "1",
 * "2" and "3". initWindow then renders them through MessageTopFirstLstAdapter with no network or
 * database access. updateWindow passes a pick to the activity's selection and label methods.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.MessageFirstActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.MessageTopFirstEntity;
import com.garbelor.greenservice.ui.adapter.MessageTopFirstLstAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题留言（一级）
 */
public class MessageTopFirstPopupView extends PopupWindow{
	private Activity mActivity;
	private View mConvertView;
	private MessageFirstActivityV2 mSelf;
	private MessageTopFirstEntity mCurrentFirstEntity;
	/**
	 * Filled once by initDataLst and passed to the adapter as the row data.
	 */
	private ArrayList<MessageTopFirstEntity> mEntities = new ArrayList<MessageTopFirstEntity>();
	
	public MessageTopFirstPopupView(Activity activity, MessageTopFirstEntity currentFirstEntity, MessageFirstActivityV2 self) {
		super(activity);
		this.mActivity = activity;
		this.mCurrentFirstEntity = currentFirstEntity;
		this.mSelf = self;
		
		// The list must be filled first: initWindow renders mEntities right away, and an empty
		// list would create no adapter.
		initDataLst();
		initWindow();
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
	
	private void initDataLst() {
		MessageTopFirstEntity entity1 = new MessageTopFirstEntity();
		entity1.name = mActivity.getString(R.string.message_top_first_01_hint);;
		entity1.type = "1";
		mEntities.add(entity1);
		
		MessageTopFirstEntity entity2 = new MessageTopFirstEntity();
		entity2.name = mActivity.getString(R.string.message_top_first_02_hint);;
		entity2.type = "2";
		mEntities.add(entity2);
		
		MessageTopFirstEntity entity3 = new MessageTopFirstEntity();
		entity3.name = mActivity.getString(R.string.message_top_first_03_hint);;
		entity3.type = "3";
		mEntities.add(entity3);
	}
	
	private View getLayout() {
		View layout = mActivity.getLayoutInflater().inflate(R.layout.popup_message_top_list, null);
		
		return layout;
	}
	
	private void loadDataLst() {
		final ListView firstLv = (ListView) mConvertView.findViewById(R.id.lst_default_list);
		
		renderDataLst(firstLv, mEntities);
	}
	
	private void renderDataLst(ListView firstLv, List<MessageTopFirstEntity> entities) {
		if (entities != null) {
			// With the three fixed entries from initDataLst this check passes and the adapter is
			// built.
			if (entities.size() != 0) {
				new MessageTopFirstLstAdapter(firstLv, mActivity, entities, mCurrentFirstEntity, this);
			}
		}
	}
	
	public void updateWindow(MessageTopFirstEntity currentFirstEntity) {
		// The selection is reported before the name is shown.
		mSelf.onTopFirstSelected(currentFirstEntity);
		mSelf.showTopFirstName(currentFirstEntity);
	}
}
