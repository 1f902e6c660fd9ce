/*
 * Popup that lists every series from the local LibraryDao and reports the chosen one to its host
 * activity. The host's type selects the layout and whether the list loads at once. A
 * SubmitFeedBackActivityV3 host always loads it, and a MessageFirstActivityV2 host loads it only
 * when autoLoad is set. onSerieSelected forwards a choice to whichever of these two hosts is
 * present.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.MessageFirstActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.SubmitFeedBackActivityV3;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.ui.adapter.SerieAdapter;

import java.util.List;

public class SeriePopup extends PopupWindow {

	private Activity activity;
	private Activity host;
	private View contentView;
	/**
	 * Read only for a MessageFirstActivityV2 host. The three-argument constructor leaves it false,
	 * so no list is filled for that host.
	 */
	private boolean autoLoad = false;

	private SerieEntity serie;

	public SeriePopup(Activity activity, SerieEntity serie, Activity host) {
		super(activity);
		this.activity = activity;
		this.serie = serie;
		this.host = host;
		init();
	}

	public SeriePopup(Activity activity, SerieEntity serie, Activity host, boolean autoLoad) {
		super(activity);
		this.activity = activity;
		this.serie = serie;
		this.host = host;
		this.autoLoad = autoLoad;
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
		// Loading runs synchronously on the calling thread, inside the constructor.
		if (host instanceof SubmitFeedBackActivityV3||(host instanceof MessageFirstActivityV2&&autoLoad)) {
			fetchSeries();
		}
	}

	private void showSeries(ListView listView, List<SerieEntity> series) {
		// A null or empty result attaches no adapter.
		if (series != null && series.size() != 0) {
			new SerieAdapter(listView, activity, series, serie, this);
		}
	}

	private View inflateContent() {
		View contentView = null;
		// Any other host gets a null content view, and fetchSeries never runs for it.
		if (host instanceof SubmitFeedBackActivityV3) {
			contentView = activity.getLayoutInflater().inflate(R.layout.popup_default_series_list, null);
		}else if (host instanceof MessageFirstActivityV2) {
			contentView = activity.getLayoutInflater().inflate(R.layout.popup_message_top_list, null);
		}
		return contentView;
	}

	private void fetchSeries() {
		ListView listView = (ListView) contentView.findViewById(R.id.lst_default_list);
		LibraryDao controller = new LibraryDao(activity);
		List<SerieEntity> holder = controller.getAllSeries();
		showSeries(listView, holder);
	}

	public void onSerieSelected(SerieEntity serie) {
		// A MessageFirstActivityV2 host is told of the selection and then asked to show the name.
		// Hosts of any other type are ignored.
		if(host instanceof SubmitFeedBackActivityV3){
			((SubmitFeedBackActivityV3) host).setSelectedSerie(serie);
		}else if(host instanceof MessageFirstActivityV2){
			((MessageFirstActivityV2) host).onSerieSelected(serie);
			((MessageFirstActivityV2) host).showSerieName(serie);
		}
	}

}
