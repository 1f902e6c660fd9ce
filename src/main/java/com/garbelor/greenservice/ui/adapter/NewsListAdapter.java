/*
 * Renders a pull-to-refresh list of messages whose pages come from a PagedListAdapter page loader.
 * The constructor hands the list view to the superclass. It then wires this adapter in as the
 * list's adapter and as its item-click, scroll and refresh listener. It keeps the loader as a
 * MessagesListPresenter so a pull gesture can ask it to refresh. Each row shows the message title
 * and date.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.MessagesListEntity;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.ui.list.MessagesListPresenter;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;

public class NewsListAdapter extends PagedListAdapter<BaseEntity> 
        implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
	
	private PullToRefreshListView listView9;

	private Activity activity;

	private View parentView;

	private MessagesListPresenter refreshTimeSetter;

	public NewsListAdapter(PullToRefreshListView listView9, Activity activity, View rootView, int adapterId,
	                int emptyListViewId, PageLoader<BaseEntity> pageLoader) {
		super(listView9,activity,adapterId,emptyListViewId,pageLoader);
		this.listView9 = listView9;
		this.activity = activity;
		this.parentView = rootView;

		// The loader passed in must be a MessagesListPresenter, otherwise this cast throws
		// ClassCastException.
		refreshTimeSetter = (MessagesListPresenter) pageLoader;

		this.listView9.setAdapter(this);
		this.listView9.setOnItemClickListener(this);
		this.listView9.setOnScrollListener(this);
		this.listView9.setOnRefreshListener(this);
	}
	
    //下拉刷新
	@Override
	public void onRefresh() {
		// Passes the current wall-clock time in milliseconds to the presenter's refresh.
		refreshTimeSetter.refresh(System.currentTimeMillis());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder viewHolder;
		// Row views are inflated only when no recycled view is offered. The holder keeps the three
		// lookups and rides on the view's tag.
		if (convertView == null) {
			viewHolder = new NewsViewHolder();
			convertView = this.activity.getLayoutInflater().inflate(R.layout.item_news_list, null);
			viewHolder.picture = (ImageView) convertView.findViewById(R.id.pic);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.title_txt);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NewsViewHolder) convertView.getTag();
		}
		
		// The presenter's items are messages.
		MessagesListEntity.MessagesEntity news = (MessagesListEntity.MessagesEntity) this.getItem(position);
		viewHolder.titleText.setText(news.msgTitle);
		viewHolder.timeText.setText(news.date);
  
        return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	class NewsViewHolder {
		ImageView picture;
		TextView titleText;
		TextView timeText;
	}
}
