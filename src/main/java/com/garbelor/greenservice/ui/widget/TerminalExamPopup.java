/*
 * Shows a full-width popup list of exam entries for TerminalExamActivity, loaded on a background
 * thread and handed to the UI thread through a Handler. With an empty examId getSaleExamModules is
 * called, otherwise getSaleExamSeries for that id. The result status is passed through as is: 2
 * shows the list, and 1 shows the reload row with a no-data label. Status 0 or an exception shows
 * the reload row with a retry listener. mode decides whether a pick sets the exam type or the
 * series.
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

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TerminalExamActivity;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.ui.adapter.AttrFirstAdapter;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

public class TerminalExamPopup extends PopupWindow{

	private View contentView ;
	private Activity activity ;
	/**
	 * Current selection, passed to the adapter together with mode.
	 */
	private AttrEntity attrEntity ;
	private TerminalExamActivity examActivity ;
	private String examId ;
	//mode 0表示第一级考试类型 ， 1表示第二级系列
	private int mode ;
	
	public TerminalExamPopup(Activity activity,AttrEntity attrEntity,TerminalExamActivity examActivity,int mode,String examId){
		super(activity);
		this.activity = activity ;
		this.attrEntity = attrEntity ;
		this.examActivity  = examActivity ;
		this.examId = examId ;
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
		loadExams();
	}
	
	private void loadList(ListView lstDefault, List<AttrEntity> list){
    	new AttrFirstAdapter(lstDefault, activity, list,attrEntity , this,mode);
	}
	private View createContentView(){
		View view = activity.getLayoutInflater().inflate(R.layout.popup_series_list,null);
		return view ;
	}
	
	private void loadExams(){
		final LinearLayout lytLoad = (LinearLayout) contentView.findViewById(R.id.lyt_default_list_load);
		final LinearLayout lytReload = (LinearLayout) contentView.findViewById(R.id.lyt_default_list_reload);
		final ListView lstDefault = (ListView) contentView.findViewById(R.id.lst_default_list);
		final Button btnReload = (Button) contentView.findViewById(R.id.btn_default_list_reload);
		
		// Bound to the Looper of the thread running loadExams, so the worker's result is applied
		// to the views on that thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				case 0:
					lytLoad.setVisibility(View.GONE);
					lytReload.setVisibility(View.VISIBLE);
					lstDefault.setVisibility(View.GONE);
					
					//点击显示加载中
					btnReload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadExams();
						}
					});
					break;
				// Status 1 reuses the reload row to show the no-data text on its button, and no
				// retry listener is set here.
				case 1:
					lytLoad.setVisibility(View.GONE);
					btnReload.setText(R.string.no_data_tip);
					lytReload.setVisibility(View.VISIBLE);
					lstDefault.setVisibility(View.GONE);
					break;
				case 2:
					lytLoad.setVisibility(View.GONE);
					lytReload.setVisibility(View.GONE);
					lstDefault.setVisibility(View.VISIBLE);
					result = (ResultHolder) msg.obj;
					ArrayList<AttrEntity> list = (ArrayList<AttrEntity>) result.extra;
					loadList(lstDefault, list);
					break;
				// Statuses other than 0, 1 and 2 change nothing, so the loading row stays visible.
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
					ResultHolder result = null;
					//判断有无考试Id , 请求考试类型。请求对应的系列
					if(TextUtils.isEmpty(examId)){
						result = controller.getSaleExamModules();
					}else{
						result = controller.getSaleExamSeries(examId);
					}
					// Both branches copy the status into what, and only success carries the
					// result. If result is null or the call throws, what stays 0.
					if(result.status == 2){
						msg.what = result.status;
						msg.obj = result;
					}else{
						msg.what = result.status;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 选择具体的某一项 触发事件 0考试类型，1系列
	 * @param attrEntity
	 */
	public void onExamSelected(AttrEntity attrEntity){
		// Mode 0 sets the exam type and clears the child series; mode 1 sets only the child
		// series; other modes do nothing.
		switch (mode) {
		case 0:
			//第一级为考试类型
			examActivity.setSelectedSeries(attrEntity);
			examActivity.showSeriesText(attrEntity);
			examActivity.clearChildSeries();
			break;
		case 1:
			//第二级为考试系列
			examActivity.setSelectedChildSeries(attrEntity);
			examActivity.updateChildSeriesText(attrEntity);
			break;
		default:
			break;
		}
	}

}
