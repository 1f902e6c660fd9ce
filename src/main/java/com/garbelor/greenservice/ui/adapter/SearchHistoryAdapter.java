/*
 * Shows saved search keywords in a ListView and wires a clear control that wipes them. The
 * constructor sets the divider, makes this the list's adapter and hooks the clear view found in
 * the activity's layout. mode chooses what clearing removes from storage; after that the in-memory
 * list is emptied, the list redrawn and the history panel hidden. getView binds each
 * KeywordEntity's text into a recycled row.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.KeywordDao;
import com.garbelor.greenservice.model.KeywordListEntity.KeywordEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.utils.VideoTypeStore;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter{
	private ListView listView;
	private Activity activity;
	/**
	 * Each instance keeps its own list, set by the constructor.
	 */
	private List<KeywordEntity> keywords;
	/**
	 * 0 deletes each keyword through KeywordDao and 1 writes to VideoTypeStore; any other value
	 * skips storage and only clears the list on screen.
	 */
	private int mode;
	
	public SearchHistoryAdapter(Activity activity, ListView history, List<KeywordEntity> keywords,int mode){
		this.activity = activity;
		this.listView = history;
		this.keywords = keywords;
		Drawable driver = activity.getResources().getDrawable(R.drawable.ic_driver);
		this.listView.setDivider(driver);
		this.listView.setAdapter(this);
		this.mode = mode;
		setupClearButton();
	}
	
	private void setupClearButton(){
		// Both views must exist in the activity's current layout, or setting the click listener
		// fails with NullPointerException.
		View clear = activity.findViewById(R.id.lyt_clear_search_history);
		final View lyt_history = activity.findViewById(R.id.lyt_search_history);
		
		clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (mode) {
				case 0:
					HctApplication app = (HctApplication) activity.getApplication();
					KeywordDao dao = new KeywordDao(app.getSearchKeywordDatabase());
					// Deletes one stored entry per keyword still in the list; this must run before
					// clear() below, or nothing would be deleted.
					for(KeywordEntity keyword:keywords){
						dao.deleteKeyword(keyword);
					}
					break;
				
				case 1:
					VideoTypeStore.saveVideoTypeSearch(activity, "");
					break;
				}
				// keywords is the caller's list, so this empties it for the caller as well.
				keywords.clear();
				notifyDataSetChanged();
				lyt_history.setVisibility(View.GONE);
				
			}
		});
				
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		KeywordEntity bean = (KeywordEntity) getItem(position);
		
		SearchViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.item_search_history_lst, null);
			holder = new SearchViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}
		holder.getKeywordView().setText(bean.keyword);

		return convertView;
	}
	
	 /*finding widgets to prevent repeatedly finding view by id, improving list's scrolling performance*/
	class SearchViewHolder {
		private View itemView;
		private TextView keywordView;

		public SearchViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public TextView getKeywordView() {
			if(keywordView == null){
				keywordView = (TextView) itemView.findViewById(R.id.tv_search_keyword);
			}
			return keywordView;
		}
		
	}

}
