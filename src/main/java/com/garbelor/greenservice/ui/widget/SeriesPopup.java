/*
 * Shows a full-width popup listing study series that are loaded in the background, and passes a
 * chosen series back to the learning-materials screen. Construction inflates the layout and starts
 * loadData. loadData shows a loading panel and fetches on a worker thread: all series when
 * searchKey is empty, otherwise the child series of searchKey. The worker posts a status code to a
 * Handler, which switches between the list, a retry button and a no-data message. The adapter
 * receives this popup and the mode, and in onAttrSelected the mode decides whether the top-level
 * or the child series is updated.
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
import com.garbelor.greenservice.TerminalLearningMaterialsActivity;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.ui.adapter.AttrSecondAdapter;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

public class SeriesPopup extends PopupWindow {

	private Activity activity;
	private View popupView;
	private TerminalLearningMaterialsActivity materialsActivity;
	private AttrEntity attr;
	
	private String searchKey;
	private int mode;
	
	/**
	 * 
	 * @param mode : 0 ---> First Series ; 1 ---> Child Series
	 */
	public SeriesPopup(Activity activity, AttrEntity attr , TerminalLearningMaterialsActivity materialsActivity , int mode, String searchKey) {
		super(activity);
		this.activity = activity;
		this.attr = attr;
		this.materialsActivity = materialsActivity;
		this.searchKey = searchKey;
		this.mode = mode;
		initView();
	}

	private void initView() {
		popupView = inflateView();
		setContentView(popupView);

		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		loadData();
	}

	/**
	 * The adapter gets the list view, this popup, the current attr and the mode. The created
	 * instance is not kept here.
	 */
	private void setupList(ListView listView, List<AttrEntity> entities) {
		AttrSecondAdapter adapter = new AttrSecondAdapter(listView, activity, entities,this.attr, this,this.mode);
	}

	private View inflateView() {
		return activity.getLayoutInflater().inflate(R.layout.popup_series_list, null);
	}
	
	/**
	 * The retry button can run this again. Each run looks up the same views and starts a new
	 * thread.
	 */
	private void loadData() {
		final LinearLayout loadingLayout = (LinearLayout) popupView.findViewById(R.id.lyt_default_list_load);
		final LinearLayout reloadLayout = (LinearLayout) popupView.findViewById(R.id.lyt_default_list_reload);
		final ListView seriesListView = (ListView) popupView.findViewById(R.id.lst_default_list);
		final Button reloadButton = (Button) popupView.findViewById(R.id.btn_default_list_reload);
		
		// The Handler is bound to the thread that calls loadData, so handleMessage can touch the
		// views. The worker thread only sends it one message.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				// status codes: 0 = failure, 1 = no data, 2 = success
				switch (msg.what) {
				case 0:
					loadingLayout.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.VISIBLE);
					seriesListView.setVisibility(View.GONE);
					// The retry listener is attached only after a failure, and it reruns the whole
					// load.
					reloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadData();
						}
					});
					break;
				case 1:
					loadingLayout.setVisibility(View.GONE);
					// With no data the same panel is reused, with the button text replaced by the
					// no-data tip.
					reloadButton.setText(R.string.no_data_tip);
					reloadLayout.setVisibility(View.VISIBLE);
					seriesListView.setVisibility(View.GONE);
					break;
				case 2:
					loadingLayout.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.GONE);
					seriesListView.setVisibility(View.VISIBLE);
					
					// Only a success message carries the ResultHolder, and its extra is read as
					// the list of series.
					result = (ResultHolder) msg.obj;
					ArrayList<AttrEntity> entities = (ArrayList<AttrEntity>) result.extra;
					setupList(seriesListView, entities);
					break;
				}
			}
		};

		loadingLayout.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				// A new Message has what 0, so if the fetch throws, the failure branch is shown.
				Message msg = new Message();
				ResultHolder result;
				try {
					HctController hctController = new HctController(activity);
					if(TextUtils.isEmpty(searchKey)){
						result = hctController.getAllSaleStudyTypes( );
					}else{
						result = hctController.getSaleChildTypes(searchKey );
					}
					// A status 2 message carries the result object; any other status sends only
					// the code.
					if (result.status == 2) {
						msg.what = result.status;
						msg.obj = result;
					} else {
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
	 * Mode 0 also calls clearChildSeries. Any mode other than 0 or 1 does nothing.
	 */
	public void onAttrSelected(AttrEntity attr ){
		switch (this.mode) {
		case 0:
			materialsActivity.setSeries(attr );
			materialsActivity.updateSeriesButton(attr );
			materialsActivity.clearChildSeries();
			break ;
		case 1:
			materialsActivity.setChildSeries(attr);
			materialsActivity.updateChildSeriesButton(attr );
		}
	}
}
