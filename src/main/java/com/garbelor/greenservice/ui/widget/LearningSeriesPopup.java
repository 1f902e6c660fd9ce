/*
 * Shows a full-width popup list of learning categories, fetched on a background thread and handed
 * to the UI thread through a Handler. Construction sets up the window and starts the first load at
 * once. The load shows a loading row, then either the list or a reload row whose button starts the
 * load again. With an empty seriesId getAllStudyTypes is called, otherwise getChildTypes for that
 * id. A pick reaches onSeriesSelected, which updates the owning LearningActivity according to mode
 * and asks it to refresh.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.LearningActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.ui.adapter.AttrListAdapter;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

/**
 *  在学习园地中，显示二、三级分类的弹窗
 */
public class LearningSeriesPopup extends PopupWindow{
	private View contentView ;
	private Activity activity ;
	/**
	 * Current selection, passed to the adapter together with mode.
	 */
	private AttrEntity attrEntity ;
	private LearningActivity learningActivity ;
	private String seriesId ;
	//mode 0表示第二级分类 ， 1表示第三级分类
	private int mode ;
	
	public LearningSeriesPopup(Activity activity,AttrEntity attrEntity,LearningActivity learningActivity,int mode,String seriesId){
		super(activity);
		this.activity = activity ;
		this.attrEntity = attrEntity ;
		this.learningActivity  = learningActivity ;
		this.seriesId = seriesId ;
		this.mode = mode;
		initialize();
	}
	private void initialize(){
		contentView = createContentView();
		setContentView(contentView);
		// PopupWindow needs a background set for outside touches to dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		loadSeries();
	}
	
	private void loadList(ListView lstDefault, List<AttrEntity> list){
    	new AttrListAdapter(lstDefault, activity, list,attrEntity, this,mode);
	}
	private View createContentView(){
		View view = activity.getLayoutInflater().inflate(R.layout.popup_series_list,null);
		return view ;
	}
	
	private void loadSeries(){
		final LinearLayout lytLoad = (LinearLayout) contentView.findViewById(R.id.lyt_default_list_load);
		final LinearLayout lytReload = (LinearLayout) contentView.findViewById(R.id.lyt_default_list_reload);
		final ListView lstDefault = (ListView) contentView.findViewById(R.id.lst_default_list);
		// Same view id as lstDefault, so both names refer to one ListView.
		final ListView lst = (ListView) contentView.findViewById(R.id.lst_default_list);
		final Button btnReload = (Button) contentView.findViewById(R.id.btn_default_list_reload);
		
		// Bound to the Looper of the thread calling loadSeries, which must have one; the worker
		// posts here so views are only touched on that thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				// Case 0 covers both a non-success status and an exception, since the Message
				// starts with what at 0; the reload button gets a fresh listener each time.
				case 0:
					lytLoad.setVisibility(View.GONE);
					lytReload.setVisibility(View.VISIBLE);
					lstDefault.setVisibility(View.GONE);
					
					//点击显示加载中
					btnReload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadSeries();
						}
					});
					break;
				case 2:
					lytLoad.setVisibility(View.GONE);
					lytReload.setVisibility(View.GONE);
					lst.setVisibility(View.VISIBLE);
					result = (ResultHolder) msg.obj;
					// Unchecked cast: result.extra must hold an ArrayList of AttrEntity whenever
					// status is 2.
					ArrayList<AttrEntity> list = (ArrayList<AttrEntity>) result.extra;
					loadList(lst, list);
					break;
				default:
					break;
				}
			}
		};
		//开始请求 ， 显示加载中
		lytLoad.setVisibility(View.VISIBLE);
		lytReload.setVisibility(View.GONE);
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HctController controller = new HctController(activity);
					ResultHolder result = null ;
					//如果課件分类pid为空，則請求所有第三級，否則請求對應pid的第三級
					if(TextUtils.isEmpty(seriesId)){
						result = controller.getAllStudyTypes();
					}else {
						result = controller.getChildTypes(seriesId);
					}
					// Only status 2 counts as success. If result is null, the exception is caught
					// and what stays 0.
					if(result.status == 2){
						msg.what = result.status;
						msg.obj = result ;
					}else{
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 选择具体的某一个系列 触发事件 0二级，1三级
	 * @param attrEntity
	 */
	public void onSeriesSelected(AttrEntity attrEntity){
		// Mode 0 sets the series and clears the child series; mode 1 sets only the child series;
		// any other mode returns before onUpdateResult.
		switch (mode) {
		case 0:
			learningActivity.setSeries(attrEntity);
			learningActivity.setSeriesText(attrEntity);
			learningActivity.clearChildSeries();
			break;
		case 1:
			learningActivity.setChildSeries(attrEntity);
			learningActivity.setChildSeriesText(attrEntity);
			break;
		default:
			return;
		}
		learningActivity.onUpdateResult(false);
	}

}
