/*
 * Shows stored feedback records in a paged list. Each row shows the series name, the submit date,
 * and the title and content with label prefixes. Tapping a row opens SubmitFeedBackActivityV3 with
 * that record, expecting a result. Long-pressing asks for confirmation, then deletes the record
 * through FeedBackDao and has the presenter reload the list. Paging comes from PagedListAdapter,
 * and this adapter registers itself on the ListView as scroll and item click listener.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.SubmitFeedBackActivityV3;
import com.garbelor.greenservice.database.FeedBackDao;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.FeedBackListEntity.FeedBackEntity;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.ui.list.FeedBackListPresenter;

public class FeedbackHistoryAdapter extends
		PagedListAdapter<BaseEntity> implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView;
	private Activity activity;
	private FeedBackListPresenter host;

	private View headerView;

	public FeedbackHistoryAdapter(ListView listView, Activity activity,
			View headerView, int itemViewId, int footerViewId,
			PageLoader<BaseEntity> host) {
		super(listView, activity, itemViewId, footerViewId, host);
		this.listView = listView;
		this.activity = activity;
		this.headerView = headerView;
		// The loader passed in must be a FeedBackListPresenter. Any other PageLoader fails this
		// cast at construction, and reload after a delete needs this type.
		this.host = (FeedBackListPresenter) host;
		listView.setAdapter(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setDivider(activity.getResources().getDrawable(R.drawable.ic_driver));
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		HistoryViewHolder holder = null;
		// Every row is assumed to be a FeedBackEntity even though the list holds BaseEntity; any
		// other type here throws ClassCastException.
		final FeedBackEntity entity = (FeedBackEntity) getItem(position);
		if (view == null) {
			view = View.inflate(activity, R.layout.item_feed_back_history_lst, null);
			holder = new HistoryViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (HistoryViewHolder) view.getTag();
		}
		holder.getSeriesNameView().setText(entity.seriesName);
		holder.getSubmitDateView().setText(entity.submitDate);
		holder.getContentView().setText(activity.getString(R.string.feedback_adapter_content_tag) + entity.content);
		holder.getTitleView().setText(activity.getString(R.string.feedback_adapter_theme_tag) + entity.title);

		// Listeners are set again on each bind, replacing those from the row's earlier use. A
		// recycled view therefore acts on its current position, not the one it first showed.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the item when tapped, using the position captured when the row was
				// bound.
				FeedBackEntity entity = (FeedBackEntity) getItem(position);
				Intent intent = new Intent(activity, SubmitFeedBackActivityV3.class);
				intent.putExtra("feedbackEntity", entity);
				// The result comes back to the activity's onActivityResult with request code
				// 10000.
				activity.startActivityForResult(intent, 10000);
			}
		});
		
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(activity.getString(R.string.feedback_delete_message))
						.setTitle(activity.getString(R.string.dialog_default_title_hint))
						.setNegativeButton(activity.getString(R.string.dialog_cancel_hint), null)
						.setPositiveButton(activity.getString(R.string.dialog_confirm_hint), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes from storage first and then reloads, so the rebuilt list
								// no longer holds the removed record.
								FeedBackEntity entity = (FeedBackEntity) getItem(position);
								new FeedBackDao(activity).delete(entity);
								host.reload();
							}
						}).create().show();
				
				// True reports the long press as consumed.
				return true;
			}
		});
		
		return view;
	}

	/**
	 * Row taps are handled by the listeners set on each row view in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// do nothing
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
	
	/**
	 * Finds each text view on first access and caches it, so repeated binds of a recycled row skip
	 * the lookup.
	 */
	class HistoryViewHolder {

		private View itemView;

		private TextView seriesNameView;
		private TextView submitDateView;
		private TextView titleView;
		private TextView contentView;

		public HistoryViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public TextView getSubmitDateView() {
			if (submitDateView == null)
				submitDateView = (TextView) itemView.findViewById(R.id.tv_submit_date);
			return submitDateView;
		}

		public TextView getTitleView() {
			if (titleView == null)
				titleView = (TextView) itemView.findViewById(R.id.tv_title);
			return titleView;
		}

		public TextView getContentView() {
			if (contentView == null)
				contentView = (TextView) itemView.findViewById(R.id.tv_content);
			return contentView;
		}

		public TextView getSeriesNameView() {
			if (seriesNameView == null)
				seriesNameView = (TextView) itemView.findViewById(R.id.tv_series_name);
			return seriesNameView;
		}
	}
}
