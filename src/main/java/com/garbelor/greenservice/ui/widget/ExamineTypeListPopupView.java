/*
 * Shows a drop-down list of exam types for ExamSearchActivity, used both for the top-level types
 * and for the child types under a parent. pid picks the request: empty loads the top-level
 * modules, otherwise the series under that parent. The fetch runs on a worker thread and posts to
 * a Handler that switches between the loading, reload and list views. type then decides which
 * activity fields updateWindow changes for a chosen entry.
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

import com.garbelor.greenservice.ExamSearchActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ctr.HctController;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.ui.adapter.ExamineTypeAdapter;
import com.garbelor.greenservice.utils.HctResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试类型
 */
public class ExamineTypeListPopupView extends PopupWindow{
	private Activity mActivity;
	private View mConvertView;
	private ExamSearchActivity mSelf;
	private AttrEntity mCurrentSecondEntity;
	/**
	 * Parent id; null or empty selects the top-level request.
	 */
	private String pid;
	/**
	 * 0 updates the top-level exam type and 1 the child type; any other value makes updateWindow
	 * do nothing.
	 */
	private int type;
	
	public ExamineTypeListPopupView(Activity activity, AttrEntity currentSecondEntity, ExamSearchActivity self, int type, String pid) {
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
		// Runs on the thread that built the popup; what 0 shows the retry view, 2 shows the list,
		// and other values are ignored.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				HctResult rsl = new HctResult();
				
				switch(msg.what) {
				case 0:
					// 需要重新加载
					loadLyt.setVisibility(View.GONE);
					reloadLyt.setVisibility(View.VISIBLE);
					firstLv.setVisibility(View.GONE);
					// Retry calls loadDataLst again, which finds the views again and builds a new
					// Handler and thread.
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
					
					rsl = (HctResult) msg.obj;
					// The result data is cast unchecked to a list of AttrEntity.
					@SuppressWarnings("unchecked")
					List<AttrEntity> dataList = (ArrayList<AttrEntity>) rsl.data;
					
					renderDataLst(firstLv, dataList);
					break;
				}
			};
		};
		
		// 加载
		loadLyt.setVisibility(View.VISIBLE);
		// The spinner is shown and the retry view hidden before every request, retries included.
		reloadLyt.setVisibility(View.GONE);
		new Thread(){
			@Override
			public void run() {
				// what defaults to 0, so an exception caught below still sends the retry message.
				Message message = new Message();
				try {
					HctController controller = new HctController(mActivity);
					HctResult rsl = null;
					
					// 一级考试类型
					if (TextUtils.isEmpty(pid)) {
						// isEmpty is true for both null and an empty string, so either one fetches
						// the top-level modules.
						rsl = controller.getExamModule();
					} else {
						rsl = controller.getExamSeries(pid);
					}
					
					// Only status 2 counts as success; any other status maps to what 0.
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
		// The list is passed without a null check, together with type and this popup.
		new ExamineTypeAdapter(firstLv, mActivity, dataList, mCurrentSecondEntity, this, type);
	}
	
	public void updateWindow(AttrEntity currentFirstEntity) {
		switch (type) {
		// A new top-level type also clears the child-type button, then focus is turned off on the
		// activity.
		case 0:
			mSelf.initStudyTypeEntity(currentFirstEntity);
			mSelf.initStudyTypeBtn(currentFirstEntity);
			mSelf.clearChildTypeBtn();
			mSelf.setFocusable(false);
			break;
		case 1:
			// A child pick leaves the top-level type untouched and only updates the child entity
			// and button.
			mSelf.initStudyChildTypeEntity(currentFirstEntity);
			mSelf.initChildTypeBtn(currentFirstEntity);
			mSelf.setFocusable(false);
			break;
		}
	}
}
