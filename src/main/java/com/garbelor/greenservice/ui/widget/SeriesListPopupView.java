/*
 * Shows a full-width popup listing product series and passes the chosen series back to the owning
 * screen. The constructor keeps the activity, the screen and the current first- and second-level
 * entries, then builds the window and starts loading at once. Loading runs the series query on a
 * worker thread and hands the outcome to a Handler, which switches between the loading, retry and
 * list panels. The list adapter is given this popup along with both current entries.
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
import com.garbelor.greenservice.ui.adapter.SeriesLstAdapter;
import com.garbelor.greenservice.utils.HctResult;

import java.util.ArrayList;
import java.util.List;

public class SeriesListPopupView extends PopupWindow{
	
	private Activity mActivity = null;
	private TechnicalDataActivityV4 mSelf = null;
	private View mConvertView = null;
	
	
	private ChildSerieEntity mCurrentSecondEntity;
	private SerieEntity mCurrentFirstEntity;
	
	/**
	 * self receives each selection through updateWindow; initWindow runs last so both current
	 * entries are set before loading reads them.
	 */
	public SeriesListPopupView(Activity activity,SerieEntity firstEntity,ChildSerieEntity secondEntity,TechnicalDataActivityV4 self){
		super(activity);
		this.mActivity = activity;
		this.mCurrentFirstEntity = firstEntity;
		this.mCurrentSecondEntity = secondEntity;
		this.mSelf = self;
		initWindow();
	}
	
	private void initWindow(){
		mConvertView = getLayout();
		setContentView(mConvertView);
		// A background drawable is set so that touches outside dismiss the popup; on older
		// platform versions setOutsideTouchable alone has no effect without a background.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Loading starts only after the content view is set, since loadDataLst looks up its panels
		// in mConvertView.
		loadDataLst();
	}
	
	private View getLayout(){
		View layout = mActivity.getLayoutInflater().inflate(R.layout.popup_series_list, null);
		return layout;
	}
	
	
    /**
     * Shows the loading panel, queries all series off the UI thread and lets the Handler pick the
     * panel: what 0 shows retry and what 2 shows the list. The retry button calls this again, so
     * each call builds a fresh Handler and thread.
     */
    private void loadDataLst(){
    	
    	final LinearLayout loadLyt = (LinearLayout) mConvertView.findViewById(R.id.lyt_default_list_load);
		final LinearLayout reloadLyt = (LinearLayout) mConvertView.findViewById(R.id.lyt_default_list_reload);
		final  ListView firstLv = (ListView) mConvertView.findViewById(R.id.lst_default_list);
	    final Button reloadBtn = (Button) mConvertView.findViewById(R.id.btn_default_list_reload);
    	
		 //创建一个Handler
        final Handler handler = new Handler(){
            public void handleMessage(Message msg) {
            	HctResult hctResult = new HctResult();
                //更新UI
                switch (msg.what) {
               
                case 0:
                	//加载失败
                	loadLyt.setVisibility(View.GONE);
            		reloadLyt.setVisibility(View.VISIBLE);
            		firstLv.setVisibility(View.GONE);
            		
                	
                	// Setting the listener on each failure replaces the previous one, so repeated
                	// failures leave a single retry action.
                	reloadBtn.setOnClickListener(new View.OnClickListener() {
            			
            			@Override
            			public void onClick(View v) {
            				loadDataLst();
            			}
            		});
                    break;
                case 2:
                	//加载成功
            		loadLyt.setVisibility(View.GONE);
            		reloadLyt.setVisibility(View.GONE);
            		firstLv.setVisibility(View.VISIBLE);
            		
                	hctResult = (HctResult)msg.obj;
                	@SuppressWarnings("unchecked")
            		ArrayList<SerieEntity> dataList = (ArrayList<SerieEntity>)hctResult.data;
                	renderDataLst(firstLv,dataList);
                 break;
                }
            }
        };
        
        loadLyt.setVisibility(View.VISIBLE);
        reloadLyt.setVisibility(View.GONE);
        new Thread(){
            public void run() {
                // A new Message has what 0, so an exception thrown before the status check still
                // reaches the failure branch and shows the retry panel.
                Message message = new Message();
                try {
                	HctController hctController = new HctController(mActivity);
                	HctResult result = hctController.getAllSeries(false);
                	
                	// Status 2 counts as success and carries the whole result as obj; any other
                	// status maps to 0 with no payload.
                	if(result.status == 2){
                		message.what = result.status;
                		message.obj = result;
                	}else{
                		message.what = 0;
                	}

                } catch (Exception e) {
                	e.printStackTrace();
                }
                handler.sendMessage(message);
            }
       }.start();
    }
    
    /**
     *呈现数据
     */
    private void renderDataLst(ListView firstLv, List<SerieEntity> dataList) {
    	 // The adapter gets the list view, the loaded entries, both current entries and this
    	 // popup; nothing else is done here with the new instance.
    	 SeriesLstAdapter firstLstAdapter = new SeriesLstAdapter(firstLv,mActivity,dataList,mCurrentFirstEntity,mCurrentSecondEntity,SeriesListPopupView.this);
    }
	
	/**
	 *选中一个指定的系列
	 */
	public void updateWindow(SerieEntity firstEntity){
		// Pushes the chosen first-level series to the owning screen in order: store it, update its
		// series button, then clear the child-series buttons.
		mSelf.initSerieEntity(firstEntity);
		mSelf.initSeriesBtn(firstEntity);
		mSelf.clearChildSeriesBtn();
		//清除mainView焦点
		mSelf.setFocusable(false);
	}
}
