/*
 * Shows paged messages in a pull-to-refresh list, each row with a date, a title and a read
 * checkbox. Pulling down asks the loader to refresh. Tapping a row marks the message read on a
 * background thread and saves it through MessagesDao. The UI thread then updates the adapter's
 * data and sends an in-app broadcast with the message. Finally it opens MessageDetailActivity with
 * the message.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garbelor.greenservice.MessageDetailActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.database.MessagesDao;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.MessagesListEntity.MessagesEntity;
import com.garbelor.greenservice.ui.list.FilteredListLoader;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;

import java.util.List;

public class MessagesListAdapter extends PagedListAdapter<BaseEntity> implements AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener {

	private Activity activity;
	private FilteredListLoader listCallback;
	private PullToRefreshListView listView3;
	private View headerView;

	public MessagesListAdapter(PullToRefreshListView listView, Activity activity, View headerView, int contentRes, int footerRes, PageLoader<BaseEntity> adapterCallback) {
		super(listView, activity, contentRes, footerRes, adapterCallback);

		this.listView3 = listView;
		this.activity = activity;
		this.headerView = headerView;
		// The loader must be a FilteredListLoader, otherwise this cast throws during construction.
		this.listCallback = (FilteredListLoader) adapterCallback;

		this.listView3.setAdapter(this);
		this.listView3.setOnItemClickListener(this);
		this.listView3.setOnScrollListener(this);
		this.listView3.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh passes the current time in milliseconds to the loader's refresh.
		listCallback.refresh(System.currentTimeMillis());
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MessagesEntity entity = (MessagesEntity) getItem(position);

		MessageViewHolder holder = null;

		if (view == null) {
			view = View.inflate(activity, R.layout.item_recent_message_lst, null);
			holder = new MessageViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (MessageViewHolder) view.getTag();
		}
		holder.getDateView().setText(entity.date);
		holder.getTitleView().setText(entity.msgTitle);

		// A readStatus of 0 leaves the box unchecked; any other value checks it.
		if (entity.readStatus == 0) {
			holder.getReadCheckBox().setChecked(false);
		} else {
			holder.getReadCheckBox().setChecked(true);
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// the list has a pull-to-refresh header, so item positions are offset by one
		final MessagesEntity message = (MessagesEntity) getItem(position - 1);
		// run is overridden without calling super, so this HandlerThread prepares no Looper. It
		// runs the body once, like a plain thread, and ends.
		new HandlerThread("update_status") {

			@Override
			public void run() {
				try {
					// The database is written only when the message is not already read, so repeat
					// taps skip the write. Exceptions are logged and the UI step still runs.
					if (message.readStatus != 1) {

						message.readStatus = 1;
						MessagesDao dao = new MessagesDao(activity);
						dao.markRead(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Changing the adapter's data and calling notifyDataSetChanged must happen on the
				// main thread, so the rest of the work is posted there.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						List<BaseEntity> list = getData();
						// Uses the same position minus one as above, so the header row does not
						// shift the replaced entry.
						list.set(position - 1, message);
						notifyDataSetChanged();

						Intent intent = new Intent();
						intent.setAction("com.garbelor.greenservice.fresh_msg_data");
						intent.putExtra("msg", message);
						// setPackage limits delivery of the broadcast to receivers in this app.
						intent.setPackage(activity.getPackageName());
						activity.sendBroadcast(intent);

						Intent detailIntent = new Intent();
						detailIntent.setClass(activity, MessageDetailActivity.class);
						detailIntent.putExtra("MessagesEntity", message);
						activity.startActivity(detailIntent);
					}
				});

			}
		}.start();

	}

	class MessageViewHolder {

		private View itemView;

		private TextView dateView;
		private TextView titleView;
		private CheckBox readCheckBox;

		public MessageViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public TextView getDateView() {
			if (dateView == null) {
				dateView = (TextView) itemView.findViewById(R.id.tv_date);
			}
			return dateView;
		}

		public TextView getTitleView() {
			if (titleView == null) {
				titleView = (TextView) itemView.findViewById(R.id.tv_msg_title);
			}
			return titleView;
		}

		public CheckBox getReadCheckBox() {
			if (readCheckBox == null) {
				readCheckBox = (CheckBox) itemView.findViewById(R.id.cb_message_readed_status);
			}
			return readCheckBox;
		}

	}
}
