/*
 * Shows a paged list of exam papers, each row with its creation time, name and an always-checked
 * box, and opens TerminalPaperActivity for a tapped row. The constructor hands the list, layouts
 * and loader to PagedListAdapter, then attaches this adapter as the list's adapter, item-click
 * listener and scroll listener, so scrolling and row taps both come back to this object. getView
 * reads each item from the inherited data as an ExamPaperEntity and fills a recycled row through a
 * holder kept in the row's tag.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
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
import com.garbelor.greenservice.TerminalPaperActivity;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.ui.list.AltListPresenter;

public class ExamPaperListAdapter extends PagedListAdapter<BaseEntity> implements
		OnItemClickListener {
	private ListView listView;
	private Activity activity;
	private AltListPresenter callback;

	public ExamPaperListAdapter(ListView listView, Activity activity,
			int resource, int footerLayout, PageLoader<BaseEntity> callback) {
		super(listView, activity, resource, footerLayout, callback);

		this.listView = listView;
		this.activity = activity;
		// The loader must be an AltListPresenter; any other PageLoader makes this cast throw
		// ClassCastException during construction.
		this.callback = (AltListPresenter) callback;

		this.listView.setAdapter(this);
		this.listView.setOnItemClickListener(this);
		// The superclass must implement the scroll listener interface for this call to compile, so
		// scroll events reach the inherited handling through this adapter.
		this.listView.setOnScrollListener(this);

		Drawable driver = activity.getResources().getDrawable(
				R.drawable.ic_driver);
		this.listView.setDivider(driver);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExamPaperEntity entity = (ExamPaperEntity) getItem(position);
		
		ExamPaperViewHolder holder;
		// A null convertView means there is no row to reuse, so one is inflated and its holder
		// kept in the tag; otherwise the tag already holds the holder made when that row was
		// inflated.
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.item_recent_learn_data_lst, null);
			holder = new ExamPaperViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ExamPaperViewHolder) convertView.getTag();
		}
		holder.getDateView().setText(entity.createTime);
		holder.getTitleView().setText(entity.name);

		// The row layout is shared with other lists; here the box is forced visible and checked
		// for every paper, whatever the entity holds.
		holder.getCheckBox().setVisibility(View.VISIBLE);
		holder.getCheckBox().setChecked(true);
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ExamPaperEntity market = (ExamPaperEntity) getItem(position);

		Intent intent = new Intent();
		intent.setClass(activity, TerminalPaperActivity.class);
		// The whole entity travels as the "PagerEntity" extra, so ExamPaperEntity must be
		// Serializable or Parcelable for putExtra to accept it.
		intent.putExtra("PagerEntity", market);
		activity.startActivity(intent);

	}

	/*
	 * finding widgets to prevent repeatedly finding view by id, improving list's
	 * scrolling performance
	 */
	class ExamPaperViewHolder {
		private View itemView;
		private TextView dateView;
		private TextView titleView;
		private CheckBox checkBox;

		public ExamPaperViewHolder(View itemView) {
			this.itemView = itemView;
		}

		/**
		 * Each getter looks its view up on first call and caches it, so a recycled row pays for
		 * findViewById only once per child.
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
