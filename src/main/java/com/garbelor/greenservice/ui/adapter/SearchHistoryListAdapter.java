/*
 * Shows saved search keywords in a ListView and wires a clear-history control that erases them.
 * The constructor styles the list, attaches this adapter to it, and then binds the clear control.
 * It looks that control up in the activity's own layout, so the activity's content view must
 * already be set. The type value decides where the clear action erases history: type 0 deletes
 * each keyword through KeywordDao, and type 1 saves an empty string through VideoTypeStore. In
 * either case the shared entity list is emptied and the history section is hidden.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.View;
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

public class SearchHistoryListAdapter extends BaseAdapter {
	
	private Activity mActivity;
	private ListView mListView;
	private List<KeywordEntity> mEntities;
	private int type;
	
	public SearchHistoryListAdapter(Activity activity, ListView ListView,
			List<KeywordEntity> Entities, int type) {
		this.mActivity = activity;
		this.mListView = ListView;
		this.mEntities = Entities;
		
		this.mListView.setDivider(mActivity.getResources().getDrawable(R.drawable.ic_driver));
		this.mListView.setAdapter(this);
		
		// type is read inside the click listener when the control is clicked, not when the
		// listener is built.
		this.type = type;
		
		initClearHistoryBtn();
	}
	
	private void initClearHistoryBtn() {
		View clearHistoryView = (View) mActivity.findViewById(R.id.lyt_clear_search_history);
		final View historyView = (View) mActivity.findViewById(R.id.lyt_search_history);
		clearHistoryView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A type other than 0 or 1 erases no stored history, but it still empties the list
				// and hides the section below.
				switch (type) {
				case 0:
					HctApplication app = (HctApplication) mActivity.getApplication();
					KeywordDao controller = new KeywordDao(app.getSearchKeywordDatabase());
					for (KeywordEntity tempEntity : mEntities) {
						controller.deleteKeyword(tempEntity);
					}
					break;
				case 1:
					VideoTypeStore.saveVideoTypeSearch(mActivity, "");
				default:
					break;
				}
				// The caller's list is cleared in place because getCount reads its size. Without
				// notifyDataSetChanged the ListView would keep showing the old rows.
				mEntities.clear();
				notifyDataSetChanged();
				
				historyView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public int getCount() {
		return mEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeywordEntity entity = (KeywordEntity) getItem(position);
		
		ViewCache viewCache = null;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_search_history_lst, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		viewCache.getKeywordTv().setText(entity.keyword);
		
		return convertView;
	}
	
	class ViewCache {
		private TextView keywordTv;
		private View baseView;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getKeywordTv() {
			if (keywordTv == null) {
				keywordTv = (TextView) baseView.findViewById(R.id.tv_search_keyword);
			}
			return keywordTv;
		}
	}
	
}
