/*
 * Shows a paged list of study items, each row with date, title and an always-checked box, and
 * opens StudyDetailActivity for a tapped item. The constructor passes list, layouts and loader to
 * PagedListAdapter and attaches this adapter as the list's adapter, item-click and scroll
 * listener. Before opening a detail screen, onItemClick checks BookStateStore.isUpdateBookOpen;
 * when it is true a one-button dialog is shown and nothing opens. Rows reuse the
 * item_recent_learn_data_lst layout through a holder cached in each row's tag.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.StudyDetailActivity;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.StudyEntity;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.ui.list.DefaultListLoader;
import com.garbelor.greenservice.utils.BookStateStore;

public class StudyListAdapter extends PagedListAdapter<BaseEntity> implements
		OnItemClickListener {
	private ListView listView;
	private Activity activity;
	private DefaultListLoader callback;

	public StudyListAdapter(ListView listView, Activity activity,
			int resource, int footerLayout, PageLoader<BaseEntity> callback) {
		super(listView, activity, resource, footerLayout, callback);

		this.listView = listView;
		this.activity = activity;
		// Throws ClassCastException unless the loader passed in is a DefaultListLoader.
		this.callback = (DefaultListLoader) callback;

		this.listView.setAdapter(this);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);

		Drawable driver = activity.getResources().getDrawable(
				R.drawable.ic_driver);
		this.listView.setDivider(driver);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyEntity entity = (StudyEntity) getItem(position);

		StudyViewHolder holder;
		// Only a new row is inflated and given a holder; recycled rows already carry theirs in the
		// tag.
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.item_recent_learn_data_lst, null);
			holder = new StudyViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (StudyViewHolder) convertView.getTag();
		}
		holder.getDateView().setText(entity.date);
		holder.getTitleView().setText(entity.title);

		// The box is made visible and checked on every bind, so every study row looks the same on
		// this point regardless of the item.
		holder.getCheckBox().setVisibility(View.VISIBLE);
		holder.getCheckBox().setChecked(true);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While this flag is set no item can be opened: the dialog's only button just closes it,
		// and the return skips the navigation below.
		if(BookStateStore.isUpdateBookOpen(activity)){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.dialog_default_title_hint)
			.setMessage(R.string.update_now1)
			.setPositiveButton(R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			builder.create().show();
			return ;
			
		}
		StudyEntity market = (StudyEntity) getItem(position);

		Intent intent = new Intent();
		intent.setClass(activity, StudyDetailActivity.class);
		// The full entity is passed as the "StudyEntity" extra, so StudyEntity must be
		// Serializable or Parcelable for putExtra to accept it.
		intent.putExtra("StudyEntity", market);
		activity.startActivity(intent);

	}

	/*
	 * finding widgets to prevent repeatedly finding view by id, improving
	 * list's scrolling performance
	 */
	class StudyViewHolder {
		private View itemView;
		private TextView dateView;
		private TextView titleView;
		private CheckBox checkBox;

		public StudyViewHolder(View itemView) {
			this.itemView = itemView;
		}

		/**
		 * Each view is looked up on the first call and cached for later binds of the same row.
		 */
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

		public CheckBox getCheckBox() {
			if (checkBox == null) {
				checkBox = (CheckBox) itemView
						.findViewById(R.id.cb_message_readed_status);
			}
			return checkBox;
		}

	}

}
