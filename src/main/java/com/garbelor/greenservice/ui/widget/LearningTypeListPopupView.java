/*
 * Shows a drop-down list of study types for LearningActivity, serving both the top-level series
 * and the child series of a chosen parent. An empty pid requests all study types; otherwise the
 * child types of pid are requested. A worker thread fetches the data through the dao HctController
 * and posts a ResultHolder to a Handler. The Handler toggles the loading, reload and list views.
 * updateWindow then writes a pick into the activity according to type.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.LearningActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.ui.adapter.LearningTypeAdapter;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习类型
 */
public class LearningTypeListPopupView extends PopupWindow{
	private Activity mActivity;
	private View mConvertView;
	private LearningActivity mSelf;
	private AttrEntity mCurrentSecondEntity;
	/**
	 * Parent id; null or empty requests every study type instead of one parent's children.
	 */
	private String pid;
	/**
	 * 0 targets the series and 1 the child series; any other value leaves updateWindow without
	 * effect.
	 */
	private int type;
	
	public LearningTypeListPopupView(Activity activity, AttrEntity currentSecondEntity, LearningActivity self, int type, String pid) {
		super(activity);
		this.mActivity = activity;
		this.mCurrentSecondEntity = currentSecondEntity;
		this.mSelf = self;
		this.pid = pid;
		this.type = type;
		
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
	
	private View getLayout() {
		View layout = mActivity.getLayoutInflater().inflate(R.layout.popup_series_list, null);
		
		return layout;
	}
	
	private void loadDataLst() {
		final LinearLayout loadLyt = (LinearLayout) mConvertView.findViewById(R.id.lyt_default_list_load);
		final LinearLayout reloadLyt = (LinearLayout) mConvertView.findViewById(R.id.lyt_default_list_reload);
		final ListView firstLv = (ListView) mConvertView.findViewById(R.id.lst_default_list);
		final Button reloadBtn = (Button) mConvertView.findViewById(R.id.btn_default_list_reload);
		// Bound to the creating thread; treats what 0 as failure and 2 as success and ignores
		// anything else.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				ResultHolder rsl = new ResultHolder();
				
				switch(msg.what) {
				case 0:
					// 需要重新加载
					loadLyt.setVisibility(View.GONE);
					reloadLyt.setVisibility(View.VISIBLE);
					firstLv.setVisibility(View.GONE);
					// Each retry re-enters loadDataLst, creating a new Handler and a new worker
					// thread.
					reloadBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadDataLst();
						}
					});
					break;
				case 2:
					// 加载到了数据
					loadLyt.setVisibility(View.GONE);
					reloadLyt.setVisibility(View.GONE);
					firstLv.setVisibility(View.VISIBLE);
					
					rsl = (ResultHolder) msg.obj;
					// ResultHolder carries the list in extra, which is cast unchecked to
					// AttrEntity items.
					@SuppressWarnings("unchecked")
					List<AttrEntity> dataList = (ArrayList<AttrEntity>) rsl.extra;
					
					renderDataLst(firstLv, dataList);
					break;
				}
			};
		};
		
		// 加载
		loadLyt.setVisibility(View.VISIBLE);
		// The loading state is reset before each request, so a retry hides the reload view again.
		reloadLyt.setVisibility(View.GONE);
		new Thread(){
			@Override
			public void run() {
				// An untouched Message has what 0, so a thrown exception still ends in the retry
				// view.
				Message message = new Message();
				try {
					HctController controller = new HctController(mActivity);
					ResultHolder rsl = null;
					
					// 学习类型
					if (TextUtils.isEmpty(pid)) {
						rsl = controller.getAllStudyTypes();
					} else {
						rsl = controller.getChildTypes(pid);
					}
					// Status 2 is copied into what; every other status becomes 0.
					if (rsl.status == 2) {
						// 加载数据成功
						message.what = rsl.status;
						message.obj = rsl;
					} else {
						// 未加载到数据，提示重新加载
						message.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	
	
	private void renderDataLst(ListView firstLv, List<AttrEntity> dataList) {
		// No null check is made on the list; the adapter also receives type and this popup.
		new LearningTypeAdapter(firstLv, mActivity, dataList, mCurrentSecondEntity, this, type);
	}
	
	public void updateWindow(AttrEntity currentFirstEntity) {
		switch (type) {
		// Choosing a new series also clears the child series, then calls onUpdateResult with
		// false.
		case 0:
			mSelf.setSeries(currentFirstEntity);
			mSelf.setSeriesText(currentFirstEntity);
			mSelf.clearChildSeries();
			mSelf.onUpdateResult(false);
			break;
		case 1:
			// A child pick sets only the child series and its text before the same onUpdateResult
			// call.
			mSelf.setChildSeries(currentFirstEntity);
			mSelf.setChildSeriesText(currentFirstEntity);
			mSelf.onUpdateResult(false);
			break;
		}
	}
}
