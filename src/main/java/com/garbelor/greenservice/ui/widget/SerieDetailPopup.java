/*
 * Popup that fetches a series with its child series on a background thread and lists the children.
 * init, called from the constructor, sizes the popup and starts fetchChildSeries, which queries
 * HctController only when a series was given. A Handler on the creating thread then switches
 * between the loading, reload and list layouts. The chosen child comes back through
 * onChildSelected, which pushes it into TechnicalDataActivityV4.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TechnicalDataActivityV4;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.ui.adapter.SerieChildAdapter;
import com.garbelor.greenservice.utils.ResultHolder;

public class SerieDetailPopup extends PopupWindow {

	private Activity activity;
	private TechnicalDataActivityV4 technicalActivity;
	private View contentView;

	private SerieEntity serie;
	private ChildSerieEntity childSerie;

	public SerieDetailPopup(Activity activity, SerieEntity serie, ChildSerieEntity childSerie, TechnicalDataActivityV4 technicalActivity) {
		super(activity);
		this.activity = activity;
		this.serie = serie;
		this.childSerie = childSerie;
		this.technicalActivity = technicalActivity;
		init();
	}


	private void init() {
		contentView = inflateContent();
		setContentView(contentView);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		fetchChildSeries();
	}

	private void showChildSeries(ListView listView, SerieEntity serie) {
		// If the fetched series or its child list is null, no adapter is attached even though the
		// list has been made visible.
		if (serie != null) {
			if (serie.childList != null) {
				// Built only for its effects. It gets the fetched series, the preselected
				// childSerie and this popup, and no reference to it is kept.
				new SerieChildAdapter(listView, activity, serie, childSerie, this);
			}
		}
	}

	private View inflateContent() {
		return activity.getLayoutInflater().inflate(R.layout.popup_series_list, null);
	}

	private void fetchChildSeries() {
		final LinearLayout loadingLayout = (LinearLayout) contentView.findViewById(R.id.lyt_default_list_load);
		final LinearLayout reloadLayout = (LinearLayout) contentView.findViewById(R.id.lyt_default_list_reload);
		final ListView listView = (ListView) contentView.findViewById(R.id.lst_default_list);
		final Button reloadButton = (Button) contentView.findViewById(R.id.btn_default_list_reload);
		// Created on the calling thread, so the layout changes in handleMessage run there rather
		// than on the worker.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder holder = new ResultHolder();
				// Code 2 means success, while code 0 covers failed statuses and exceptions; other
				// codes are ignored.
				switch (msg.what) {
					case 0:{
							loadingLayout.setVisibility(View.GONE);
							reloadLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							reloadButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Retry reruns the fetch for the series given to the
										// constructor, with a new handler and thread.
										fetchChildSeries();
									}
								});
							break;
						}
					case 2:{
							loadingLayout.setVisibility(View.GONE);
							reloadLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							holder = (ResultHolder) msg.obj;
							// This local shadows the field; the field keeps the original series,
							// which any retry uses.
							SerieEntity serie = (SerieEntity) holder.extra;
							showChildSeries(listView, serie);
							break;
						}
				}
			}
		};
		// With no series there is nothing to fetch. Only the spinner is hidden, and the reload
		// area and the list are left untouched.
		if (serie == null) {
			loadingLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HctController controller = new HctController(activity);
						ResultHolder holder = controller.getSerieWithChildren(serie.id);
						// Status 2 is passed through as the code and every other status becomes 0.
						// An exception also leaves the default of 0, which shows the reload view.
						if (holder.status == 2) {
							msg.what = holder.status;
							msg.obj = holder;
						} else {
							msg.what = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	public void onChildSelected(ChildSerieEntity child) {
		// Stores the child, shows its text, sets loading on and then refreshes input focus; the
		// popup itself is not dismissed here.
		technicalActivity.setChildSerie(child);
		technicalActivity.setChildSeriesText(child);
		technicalActivity.setLoading(true);
		technicalActivity.refreshInputFocus();
	}

}
