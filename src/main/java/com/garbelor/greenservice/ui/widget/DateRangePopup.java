/*
 * Shows a full-width drop-down list of three look-back periods and reports the tapped period to
 * the exam screen. The constructor builds the three entries first. Each entry carries its start
 * date as a yyyy-MM-dd string. The constructor then inflates the layout and hands the list to an
 * inner adapter that binds itself to the ListView. The adapter highlights the entry whose start
 * date matches the earlier choice. On a tap it flags only that entry, forwards it through
 * onDateSelected to the exam activity and closes the popup.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TerminalExamActivity;
import com.garbelor.greenservice.model.MessageTopThirdEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateRangePopup extends PopupWindow {

	private Activity activity;
	private View popupView;
	/**
	 * Holds the three period entries in display order. The adapter works on this same list, so its
	 * isSelected flags change these objects.
	 */
	private ArrayList<MessageTopThirdEntity> dateItems = new ArrayList<MessageTopThirdEntity>();
	
	private TerminalExamActivity examActivity;
	
	/**
	 * Earlier choice passed in by the caller. It may be null, in which case no row starts
	 * highlighted.
	 */
	private MessageTopThirdEntity selectedEntity;
	
	public DateRangePopup(Activity activity , MessageTopThirdEntity selectedEntity , TerminalExamActivity examActivity){
		super(activity);
		this.activity = activity;
		this.selectedEntity = selectedEntity;
		this.examActivity = examActivity;
		// The entries must exist before initView, because binding the list reads them.
		initDateItems();
		initView();
	}
	
	
	/**
	 * Returns the start date of the given period, counted back from now. The current time is cut
	 * to whole seconds, then 7, 30 or 365 days of seconds are subtracted; for type 0 that is
	 * 604,800 seconds. Any other type gives an empty string.
	 */
	private String formatDateFrom(int dateType){
		Date dateFrom = new Date();
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		if(dateType ==  0){
			dateFrom.setTime((dateFrom.getTime()/1000-7*24*3600)*1000);
		}else if(dateType == 1){
			dateFrom.setTime((dateFrom.getTime()/1000-30*24*3600)*1000);
		}else if(dateType == 2){
			dateFrom.setTime((dateFrom.getTime()/1000-365*24*3600)*1000);
		}else{
			return "";
		}
		String result = formater.format(dateFrom);
		return result;
	}
	
	/**
	 * Each dateType string matches the number passed to formatDateFrom, so an entry's start date
	 * and its type always agree.
	 */
	private void initDateItems(){
		MessageTopThirdEntity entity1 = new MessageTopThirdEntity();
		entity1.name = activity.getResources().getString(R.string.terminal_train_one_week);
		entity1.dateFrom = formatDateFrom(0);
		entity1.dateType = "0";
		dateItems.add(entity1);
		MessageTopThirdEntity entity2 = new MessageTopThirdEntity();
		entity2.name = activity.getResources().getString(R.string.terminal_train_one_meonth);
		entity2.dateFrom = formatDateFrom(1);
		entity2.dateType = "1";
		dateItems.add(entity2);
		MessageTopThirdEntity entity3 = new MessageTopThirdEntity();
		entity3.name = activity.getResources().getString(R.string.terminal_train_one_year);
		entity3.dateFrom = formatDateFrom(2);
		entity3.dateType = "2";
		dateItems.add(entity3);
	}
	
	/**
	 * Creating the adapter is enough, because its constructor sets itself as the list's adapter
	 * and click listener. A null or empty list leaves the ListView with no adapter.
	 */
	private void setupList(ListView listView, List<MessageTopThirdEntity> entities) {
		if (entities == null || entities.size() == 0)
			return;
		DateRangeAdapter adapter = new DateRangeAdapter(listView, activity, entities, this.selectedEntity);
	}

	private void initView() {
		popupView = inflateView();
		setContentView(popupView);

		// The background, outside-touchable and focusable settings together let a tap outside the
		// list close the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		bindList();
	}

	private void bindList() {
		ListView listView = (ListView) popupView.findViewById(R.id.lst_default_list);
		setupList(listView, dateItems);
	}

	private View inflateView() {
		return activity.getLayoutInflater().inflate(R.layout.popup_message_top_list, null);
	}

	/**
	 * The adapter calls this on a tap. The exam activity first stores the choice and then updates
	 * its shown period text.
	 */
	public void onDateSelected(MessageTopThirdEntity dEntity) {
			examActivity.setSelectedTime(dEntity);
			examActivity.showTimeText(dEntity);
	}

	/**
	 * Binds the period entries to rows and handles taps. Selection is kept as isSelected flags on
	 * the shared entry objects, not as a position.
	 */
	class DateRangeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private Activity activity;
		private List<MessageTopThirdEntity> items;
		private ListView listView;
		private MessageTopThirdEntity selectedEntity;

		public DateRangeAdapter(ListView listView, Activity activity, List<MessageTopThirdEntity> items, MessageTopThirdEntity selectedEntity) {
			this.activity = activity;
			this.items = items;
			this.listView = listView;
			this.selectedEntity = selectedEntity;
			// Flags are set before setAdapter so that the first getView calls already draw the
			// highlight.
			this.markSelected();
			this.listView.setAdapter(this);
			this.listView.setOnItemClickListener(this);
			selectCurrent(selectedEntity);
		}

		/**
		 * Copies the flag only when the caller's entry is itself flagged as selected. Matching is
		 * by start-date string, so a choice made on another day finds no match.
		 */
		private void markSelected() {
			if (selectedEntity == null) {
				return;
			}
			if (selectedEntity.isSelected) {
				for (MessageTopThirdEntity entity : items) {
					if (entity.dateFrom.equals(selectedEntity.dateFrom)) {
						entity.isSelected = true;
					}
				}
			}
		}

		/**
		 * Unlike markSelected, this ignores the caller's own flag. It flags every row whose start
		 * date matches and scrolls the list to that row.
		 */
		private void selectCurrent(MessageTopThirdEntity selectedEntity) {
			if (selectedEntity == null) {
				return;
			}
			MessageTopThirdEntity entity;
			for (int i = 0; i < items.size(); i++) {
				entity = items.get(i);
				if (entity.dateFrom.equals(selectedEntity.dateFrom)) {
					this.listView.setSelection(i);
					entity.isSelected = true;
				}
			}

		}

		/**
		 * Unflags the other entries so that one row stays highlighted after a tap.
		 */
		private void clearOthers(MessageTopThirdEntity current) {
			for (MessageTopThirdEntity entity : items) {
				if (entity.dateFrom == current.dateFrom) {
					continue;
				}
				if (entity.isSelected) {
					entity.isSelected = false;
				}
			}
		}

		/**
		 * The popup is dismissed only after the activity has been notified.
		 */
		private void onItemChosen(MessageTopThirdEntity entity) {
			if (entity == null)
				return;
			onDateSelected(entity);
			dismiss();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a row is inflated only when convertView is null, and its ViewHolder
		 * is stored as the tag. An unselected row gets a null background because a recycled view
		 * may still carry the highlight.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_series_books_first_lst, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			MessageTopThirdEntity attrEntity = (MessageTopThirdEntity) getItem(position);
			holder.getNameView().setText(attrEntity.name );
			if (attrEntity.isSelected) {
				holder.getSelectorLayout().setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
			} else {
				holder.getSelectorLayout().setBackgroundDrawable(null);
			}
			return convertView;
		}

		/**
		 * Flags are updated and the list is redrawn before the choice is forwarded and the popup
		 * closes.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MessageTopThirdEntity entity = (MessageTopThirdEntity) getItem(position);
			clearOthers(entity);
			entity.isSelected = true;
			notifyDataSetChanged();
			onItemChosen(entity);
		}

		/**
		 * Looks up the row's child views on first use and caches them, so findViewById runs once
		 * per row view.
		 */
		class ViewHolder {

			private View itemView;

			private TextView nameView;
			private LinearLayout selectorLayout;

			public ViewHolder(View v) {
				this.itemView = v;
			}

			public LinearLayout getSelectorLayout() {
				if (selectorLayout == null) {
					LinearLayout lay = (LinearLayout) itemView.findViewById(R.id.lyt_selector);
					selectorLayout = lay;
				}
				return selectorLayout;
			}

			public TextView getNameView() {
				if (nameView == null) {
					TextView attrName = (TextView) itemView.findViewById(R.id.tv_item_name);
					nameView = attrName;
				}
				return nameView;
			}
		}
	}

}
