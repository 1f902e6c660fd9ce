/*
 * Shows a full-width drop-down list of the child series that belong to the chosen top-level series
 * and passes the user's pick back to the owning activity. The constructor stores its inputs and
 * runs initWindow, which inflates the layout, sets up the window and starts loadDataLst.
 * loadDataLst fetches the series with its children on a worker thread and posts the outcome to a
 * Handler. That Handler toggles the loading, reload and list views and hands the data to
 * renderDataLst. updateWindow forwards a chosen child series to the activity.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TechnicalDataActivityV4;
import com.garbelor.greenservice.ctr.HctController;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.ui.adapter.ChildSeriesLstAdapter;
import com.garbelor.greenservice.utils.HctResult;

/**
 * 子系列
 */
public class ChildSeriesListPopupView extends PopupWindow{
	private Activity mActivity;
	private View mConvertView;
	private TechnicalDataActivityV4 mSelf;
	/**
	 * Parent series whose id drives the fetch; when null, no request is made.
	 */
	private SerieEntity mCurrentFirstEntity;
	/**
	 * Child series handed to the adapter as the current selection.
	 */
	private ChildSerieEntity mCurrentSecondEntity;
	
	public ChildSeriesListPopupView(Activity activity, SerieEntity currentFirstEntity, ChildSerieEntity currentSecondEntity, TechnicalDataActivityV4 self) {
		super(activity);
		this.mActivity = activity;
		this.mCurrentFirstEntity = currentFirstEntity;
		this.mCurrentSecondEntity = currentSecondEntity;
		this.mSelf = self;
		
		// Must run after the fields are set, because the load it starts reads mCurrentFirstEntity.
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
		// Created on the constructing thread, so its messages are handled there; only what values
		// 0 and 2 are handled, and any other value is ignored.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				HctResult rsl = new HctResult();
				
				switch(msg.what) {
				case 0:
					// 需要重新加载
					loadLyt.setVisibility(View.GONE);
					reloadLyt.setVisibility(View.VISIBLE);
					firstLv.setVisibility(View.GONE);
					// Retry re-runs the whole load, which looks the views up again and builds a
					// fresh Handler and thread.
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
					SerieEntity sEntity = (SerieEntity) rsl.data;
					
					renderDataLst(firstLv, sEntity);
					break;
				}
			};
		};
		
		// 加载
		if (mCurrentFirstEntity == null) {
			// With no parent series the spinner is hidden and nothing is fetched, so the reload
			// view and list keep whatever visibility the layout gives them.
			loadLyt.setVisibility(View.GONE);
		} else {
			loadLyt.setVisibility(View.VISIBLE);
			reloadLyt.setVisibility(View.GONE);
			new Thread(){
				@Override
				public void run() {
					// A new Message has what 0, so if the fetch throws, the caught exception still
					// leads to sending what 0 and the reload view appears.
					Message message = new Message();
					try {
						HctController controller = new HctController(mActivity);
						HctResult rsl = controller.getDbSingleSeriesWithDbChildSeries(mCurrentFirstEntity.id);
						
						// Status 2 marks success; copying it into what selects the list branch of
						// the handler.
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
	}
	
	
	private void renderDataLst(ListView secondLv, SerieEntity serieEntity) {
		// A null entity or a null child list leaves the list view without a new adapter.
		if (serieEntity != null){
			if (serieEntity.childList != null) {
				new ChildSeriesLstAdapter(secondLv, mActivity, serieEntity, mCurrentSecondEntity, this);
			}
		}
	}
	
	public void updateWindow(ChildSerieEntity currentSecondEntity) {
		// The pick is stored and the button relabelled before focus is set and initBooksList runs.
		mSelf.initChildSerieEntity(currentSecondEntity);
		mSelf.initChildSeriesBtn(currentSecondEntity);
		mSelf.setFocusable(true);
		mSelf.initBooksList();
	}
}
