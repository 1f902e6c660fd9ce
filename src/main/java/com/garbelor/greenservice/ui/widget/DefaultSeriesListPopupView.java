/*
 * Shows a drop-down list of top-level series read from the local database, with its layout,
 * loading and callbacks chosen by the owning activity's type. For SubmitFeedBackActivityV3 the
 * list is always loaded. For MessageFirstActivityV2 it is loaded only when the four-argument
 * constructor was given true. The adapter receives this popup, and updateWindow routes a chosen
 * series to the matching owner methods.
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
import com.garbelor.greenservice.SubmitFeedBackActivityV3;
import com.garbelor.greenservice.ctr.DbController;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.ui.adapter.DefaultSeriesLstAdapter;

import java.util.List;

/**
 * 可重用的一级系列列表
 */
public class DefaultSeriesListPopupView extends PopupWindow{
	private Activity mActivity;
	private View mConvertView;
	private SerieEntity mCurrentFirstEntity;
	/**
	 * Only consulted when the owner is MessageFirstActivityV2; the three-argument constructor
	 * leaves it false.
	 */
	private boolean bShowDataLst = false;
	// 获取系列的父窗体，可能是SubmitFeedBackActivityV3；可能是MessageFirstActivityV2。通过不同的窗体重置不同的系列按钮样式
	private Activity mSelf;
	
	/**
	 * Leaves bShowDataLst false, so a MessageFirstActivityV2 owner gets an empty list from this
	 * constructor.
	 */
	public DefaultSeriesListPopupView(Activity activity, SerieEntity currentFirstEntity, Activity self) {
		super(activity);
		this.mActivity = activity;
		this.mCurrentFirstEntity = currentFirstEntity;
		this.mSelf = self;
		
		initWindow();
	}
	
	public DefaultSeriesListPopupView(Activity activity, SerieEntity currentFirstEntity, Activity self, boolean bShowDataLst) {
		super(activity);
		this.mActivity = activity;
		this.mCurrentFirstEntity = currentFirstEntity;
		this.mSelf = self;
		this.bShowDataLst = bShowDataLst;
		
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
		
		// Any other owner type gets no list at all.
		if (mSelf instanceof SubmitFeedBackActivityV3) {
			loadDataLst();
		} else if (mSelf instanceof MessageFirstActivityV2) {
			if (bShowDataLst) {
				loadDataLst();
			}
		}
	}
	
	/**
	 * 通过所选系列的父窗体得到不同的POP样式
	 */
	private View getLayout() {
		// Stays null when the owner is neither of the two known activity types.
		View layout = null;
		if (mSelf instanceof SubmitFeedBackActivityV3) {
			layout = mActivity.getLayoutInflater().inflate(R.layout.popup_default_series_list, null);
		} else if (mSelf instanceof MessageFirstActivityV2) {
			layout = mActivity.getLayoutInflater().inflate(R.layout.popup_message_top_list, null);
		}
		return layout;
	}
	
	private void loadDataLst() {
		final ListView firstLv = (ListView) mConvertView.findViewById(R.id.lst_default_list);
		// The query runs synchronously on the calling thread, so there is no loading or retry
		// state here.
		DbController dbController = new DbController(mActivity);
		List<SerieEntity> entities = dbController.getSerieEntityLst();
		
		renderDataLst(firstLv, entities);
	}
	
	private void renderDataLst(ListView firstLv, List<SerieEntity> entities) {
		if (entities != null) {
			// A null or empty result creates no adapter, leaving the list empty.
			if (entities.size() != 0) {
				new DefaultSeriesLstAdapter(firstLv, mActivity, entities, mCurrentFirstEntity, this);
			}
		}
	}
	
	public void updateWindow(SerieEntity currentFirstEntity) {
		// Each branch returns after updating its owner; any other owner type is ignored.
		if (mSelf instanceof SubmitFeedBackActivityV3) {
			((SubmitFeedBackActivityV3) mSelf).updateSeriesBtn(currentFirstEntity);
			return;
		} else if (mSelf instanceof MessageFirstActivityV2) {
			((MessageFirstActivityV2) mSelf).updateSecondEntity(currentFirstEntity);
			((MessageFirstActivityV2) mSelf).updateSecondBtn(currentFirstEntity);
			return;
		}
	}
}
