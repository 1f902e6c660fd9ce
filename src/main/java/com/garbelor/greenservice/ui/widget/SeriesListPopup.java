/*
 * Shows a full-width popup list of series fetched on a background thread through
 * HctController.loadSeries and passed to the UI thread by a Handler. Construction starts the first
 * load at once. The list appears on status 2, and any other status or an exception shows a reload
 * row whose button runs the load again. The current series and child series go to the adapter, and
 * a pick comes back through onSerieSelected to TechnicalDataActivityV4.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TechnicalDataActivityV4;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.ui.adapter.SerieListAdapter;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列分类的公共框
 */
public class SeriesListPopup extends PopupWindow{

	private View contentView ;
	private Activity activity ;
	/**
	 * Current series and child series, handed to the adapter with the fetched list.
	 */
	private SerieEntity serie ;
	private ChildSerieEntity childSerie ;
	private TechnicalDataActivityV4 technicalActivity ;
	
	public SeriesListPopup(Activity activity,SerieEntity serie,ChildSerieEntity childSerie,TechnicalDataActivityV4 technicalActivity){
		super(activity);
		this.activity = activity ;
		this.serie = serie ;
		this.childSerie = childSerie ;
		this.technicalActivity = technicalActivity ;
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
	
	private void loadList(ListView lstDefault, List<SerieEntity> list){
    	new SerieListAdapter(lstDefault, activity, list,serie,childSerie, this);
	}
	
	private View createContentView(){
		View view = activity.getLayoutInflater().inflate(R.layout.popup_series_list,null);
		return view ;
	}
	
	private void loadSeries(){
		final LinearLayout lytLoad = (LinearLayout) contentView.findViewById(R.id.lyt_default_list_load);
		final LinearLayout lytReload = (LinearLayout) contentView.findViewById(R.id.lyt_default_list_reload);
		final ListView lstDefault = (ListView) contentView.findViewById(R.id.lst_default_list);
		final Button btnReload = (Button) contentView.findViewById(R.id.btn_default_list_reload);
		
		// Bound to the Looper of the thread running loadSeries, so the worker's message is handled
		// there and view changes stay on that thread.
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
							loadSeries();
						}
					});
					break;
				case 2:
					lytLoad.setVisibility(View.GONE);
					lytReload.setVisibility(View.GONE);
					lstDefault.setVisibility(View.VISIBLE);
					result = (ResultHolder) msg.obj;
					// result.extra must be an ArrayList of SerieEntity whenever status is 2; the
					// cast is unchecked.
					ArrayList<SerieEntity> list = (ArrayList<SerieEntity>) result.extra;
					loadList(lstDefault, list);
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
				// what starts at 0, so if loadSeries throws, 0 is still sent and the reload row
				// appears.
				Message msg = new Message();
				try {
					HctController controller = new HctController(activity);
					ResultHolder result = controller.loadSeries(false);
					// Any status other than 2 becomes 0, and no result object travels with it.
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
	 * 选择具体的某一个系列 触发事件
	 * @param serie
	 */
	public void onSerieSelected(SerieEntity serie){
		// Stores the new series, shows its label, clears the child series text, then calls
		// setLoading(false) on the activity.
		technicalActivity.setSerie(serie);
		technicalActivity.setSeriesText(serie);
		technicalActivity.clearChildSeriesText();
		technicalActivity.setLoading(false);
	}
}
