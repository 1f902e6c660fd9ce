/*
 * Pages message query results into a list view: AsyncTask workers fetch pages and hand the outcome
 * back to this object's ItemListener methods as numeric codes. A page-1 load (setCallback, refersh
 * or the reload button) reports 1 for data or 3 for null to onItemLongClick. loadMore fetches the
 * next page and reports 2 or 4 there. refreshTop fetches page 1 and reports 2 or 4 to onItemClick,
 * which replaces the list instead of appending to it. Workers write pageNo and mMaxItems off the
 * UI thread, and mCallback must be set by setCallback before loadMore, refersh or any callback
 * runs.
 */
package com.garbelor.greenservice.ui.handler;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.ItemListener;
import com.garbelor.greenservice.ui.adapter2.PageData;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;

public class QueryMessageListHandler implements PageLoader<BaseEntity>, ItemListener<PageData<BaseEntity>> {

	/**
	 * Total item count from the server. It is reset to the held count when a page comes back
	 * empty, which stops loadMore. While it is zero, loadMore also returns at once.
	 */
	private int mMaxItems;
	private HctController mController = null;
	private ArrayList<BaseEntity> mValues = new ArrayList<BaseEntity>();
	private boolean mLoading;
	/**
	 * Last page number fetched. First and top loads reset it to 1, and BackgroundTask advances it
	 * only on success.
	 */
	private int pageNo;
	private PageCallback<BaseEntity> mCallback;
	private View mConvertView;

	private String keywords;

	private String type;

	private String dateFrom;
	
	private String seriesId;

	public QueryMessageListHandler(Activity activity, View view, String dateFrom, String type, String seriesId, String keywords) {
		mController = new HctController(activity);
		mConvertView = view;
		this.dateFrom = dateFrom;
		this.type = type;
		this.seriesId = seriesId;
		this.keywords = keywords;
	}
	
	public ArrayList<BaseEntity> getValues() {
		return mValues;
	}

	@Override
	public void onItemClick(int what, PageData<BaseEntity> result) {
		// Code 2 from TopBackgroundTask: the held items are dropped and the fresh page 1 replaces
		// them through showRefreshed.
		if (what == 2) {
			mValues.clear();
			mCallback.clearItems();
			mLoading = false;
			if (mMaxItems == 0) {
				mMaxItems = result.total;
			}

			if (result.items == null) {
				mCallback.setFooterVisible(false);
			} else if (result.items.size() == 0) {
				// mValues was just cleared, so an empty refreshed page sets the total to 0, and
				// loadMore returns until a later load sets it again.
				mMaxItems = mValues.size();
				mCallback.setFooterVisible(false);
			} else {
				mValues.addAll(result.items);
				mCallback.showRefreshed(result.items);
			}
		} else if (what == 4) {
			// Code 4 means the top refresh failed. showRefreshed gets null and mValues is left as
			// it was.
			mCallback.showRefreshed(null);
		}
	}

	@Override
	public void onItemLongClick(int what, PageData<BaseEntity> result) {
		// Code 2 from BackgroundTask: items are appended to mValues and the view, and mLoading is
		// cleared so isLoading lets the next loadMore through.
		if (what == 2) {
			mLoading = false;
			if (mMaxItems == 0) {
				mMaxItems = result.total;
			}

			if (result.items == null) {
				mCallback.setFooterVisible(false);
			} else if (result.items.size() == 0) {
				// Example: with 40 items held, an empty page sets mMaxItems to 40, so loadMore's
				// size check returns from then on.
				mMaxItems = mValues.size();
				mCallback.setFooterVisible(false);
			} else {
				mValues.addAll(result.items);
				mCallback.appendItems(result.items);
			}
		} else if (what == 1) {
			// Code 1 is page 1 from FirstBackgroundTask, which has already set mMaxItems. A total
			// below 1 shows the empty layout, hides the list and adds none of the page's items.
			if (mMaxItems < 1) {
				mLoading = false;
				mCallback.setFooterVisible(false);
				
				mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
				mConvertView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
				mConvertView.findViewById(R.id.lst_default_list).setVisibility(View.GONE);
				mConvertView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.VISIBLE);
			} else {
				mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
				mConvertView.findViewById(R.id.lst_default_list).setVisibility(View.VISIBLE);
				mConvertView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
				mConvertView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
				
				mLoading = false;
				if (mMaxItems == 0) {
					mMaxItems = result.total;
				}

				if (result.items.size() == 0) {
					mMaxItems = mValues.size();
					mCallback.setFooterVisible(false);
				} else {
					mValues.addAll(result.items);
					mCallback.appendItems(result.items);
				}
			}
		} else if (what == 3) {
			// Code 3 means page 1 failed. The reload layout is shown, and its button reruns
			// FirstBackgroundTask. setOnClickListener replaces any earlier listener, so repeated
			// failures do not stack handlers.
			mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
			final View reloadView = mConvertView.findViewById(R.id.lyt_default_list_reload);
			reloadView.setVisibility(View.VISIBLE);
			
			Button btnReload = (Button) reloadView.findViewById(R.id.btn_default_list_reload);
			
			btnReload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);
					
					new FirstBackgroundTask(QueryMessageListHandler.this).execute();
				}
			});
		} else if (what == 4) {
			// Code 4 means a later page failed. The footer gives way to the loading view, and
			// mLoading stays true until a retry succeeds, so isLoading keeps reporting a load in
			// progress.
			mCallback.setFooterVisible(false);
			mCallback.setLoadingVisible(true);
			
			Button btnReload = (Button) mCallback.getLoadingView().findViewById(R.id.btn_reloading);
			
			btnReload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCallback.setFooterVisible(true);
					mCallback.setLoadingVisible(false);
					
					new BackgroundTask(QueryMessageListHandler.this).execute(mValues.size());
				}
			});
		}
	}

	@Override
	public int getTotal() {
		return this.mMaxItems;
	}

	@Override
	public void setCallback(PageCallback<BaseEntity> callback) {
		// With nothing loaded, the callback is stored and page 1 is fetched. Otherwise the held
		// items are replayed into the given callback without storing it, so later results still go
		// to the earlier callback.
		if (mValues.isEmpty()) {
			if (mConvertView.findViewById(R.id.lyt_default_list_load) != null) {
				mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
			}
			if (mConvertView.findViewById(R.id.lyt_default_list_empty) != null) {
				mConvertView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
			}
			
			this.mCallback = callback;
			new FirstBackgroundTask(this).execute();
		} else {
			callback.appendItems(mValues);
		}
	}

	@Override
	public void loadMore(PageCallback<BaseEntity> callback) {
		// Returns when every item is held or nothing is loaded yet. Example: 20 of 45 held starts
		// a fetch, 45 of 45 returns.
		if (mValues.size() >= mMaxItems || mValues.size() == 0) {
			return;
		}

		// The footer is shown on the stored callback before the new one replaces it, so
		// setCallback must already have stored one.
		mCallback.setFooterVisible(true);
		mLoading = true;
		mCallback = callback;
		new BackgroundTask(this).execute(mValues.size());

	}

	@Override
	public boolean isLoading() {
		return mLoading;
	}

	/**
	 * Clears the held items and reloads page 1 with the loading layout shown. The outcome arrives
	 * as code 1 or 3 in onItemLongClick.
	 */
	public void refersh() {
		mValues.clear();
		mCallback.clearItems();

		mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
		mConvertView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
		mConvertView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
		
		mCallback.setFooterVisible(false);

		new FirstBackgroundTask(this).execute();

	}

	/**
	 * Reloads page 1 and replaces the list through onItemClick.
	 */
	public void refreshTop(long date) {
		new TopBackgroundTask(this).execute();
	}

	/**
	 * Fetches page 1 off the UI thread. onPostExecute runs on the UI thread and turns the result
	 * into code 1 or 3.
	 */
	private class FirstBackgroundTask extends AsyncTask<Void, Void, PageData<BaseEntity>> {

		private ItemListener<PageData<BaseEntity>> mResponseHandler;

		private FirstBackgroundTask(ItemListener<PageData<BaseEntity>> h) {
			mResponseHandler = h;
		}

		@Override
		protected PageData<BaseEntity> doInBackground(Void... v) {
			PageData<BaseEntity> result = null;
			try {
				// Resetting the shared counter here makes the next BackgroundTask ask for page 2.
				pageNo = 1;

				ResultHolder ret = new ResultHolder();
				ret = mController.getMessagesFromDate(dateFrom, String.valueOf(pageNo), type, seriesId, keywords);
				
				// Only status 2 yields a result. Any other status, or any exception (including a
				// failed cast of ret.extra), returns null, which onPostExecute reports as 3.
				if (ret.status == 2) {
					// mMaxItems is written on the worker before onPostExecute runs, so the below-1
					// check in onItemLongClick sees this count.
					mMaxItems = ret.count;
					ArrayList<BaseEntity> values = (ArrayList<BaseEntity>) ret.extra;
					result = new PageData<BaseEntity>();
					result.total = mMaxItems;
					result.items = values;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(PageData<BaseEntity> result) {
			if (result == null) {
				mResponseHandler.onItemLongClick(3, result);
			} else {
				mResponseHandler.onItemLongClick(1, result);
			}
		}
	}

	/**
	 * Fetches the page after pageNo for loadMore or the retry button and reports 2 or 4 to
	 * onItemLongClick.
	 */
	private class BackgroundTask extends AsyncTask<Integer, Void, PageData<BaseEntity>> {

		private ItemListener<PageData<BaseEntity>> mResponseHandler;

		private BackgroundTask(ItemListener<PageData<BaseEntity>> h) {
			mResponseHandler = h;
		}

		@Override
		protected PageData<BaseEntity> doInBackground(Integer... v) {
			PageData<BaseEntity> result = null;
			try {
				// The request asks for the page after the shared counter, which advances only when
				// the page arrives. For example, with page 1 loaded, this call asks for page 2.
				int nextPage = pageNo + 1;

				ResultHolder ret = new ResultHolder();
				ret = mController.getMessagesFromDate(dateFrom, String.valueOf(nextPage), type, seriesId, keywords);
				
				if (ret.status == 2) {
					pageNo = nextPage;
					ArrayList<BaseEntity> values = (ArrayList<BaseEntity>) ret.extra;
					result = new PageData<BaseEntity>();

					// A count equal to Integer.MAX_VALUE leaves the previous total in mMaxItems.
					if (ret.count < Integer.MAX_VALUE) {
						mMaxItems = ret.count;
					}

					result.total = mMaxItems;
					result.items = values;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(PageData<BaseEntity> result) {
			if (result == null) {
				mResponseHandler.onItemLongClick(4, result);
			} else {
				mResponseHandler.onItemLongClick(2, result);
			}
		}
	}

	/**
	 * Same page-1 fetch as FirstBackgroundTask, but it reports through onItemClick, so the list is
	 * replaced rather than appended.
	 */
	private class TopBackgroundTask extends AsyncTask<Long, Void, PageData<BaseEntity>> {

		private ItemListener<PageData<BaseEntity>> mResponseHandler;

		private TopBackgroundTask(ItemListener<PageData<BaseEntity>> h) {
			mResponseHandler = h;
		}

		@Override
		protected PageData<BaseEntity> doInBackground(Long... v) {
			PageData<BaseEntity> result = null;
			try {
				// Starts again from page 1, like the first load. A null result here is reported as
				// 4 through onItemClick.
				pageNo = 1;

				ResultHolder ret = new ResultHolder();
				ret = mController.getMessagesFromDate(dateFrom, String.valueOf(pageNo), type, seriesId, keywords);
				
				if (ret.status == 2) {
					mMaxItems = ret.count;
					ArrayList<BaseEntity> values = (ArrayList<BaseEntity>) ret.extra;
					result = new PageData<BaseEntity>();
					result.total = mMaxItems;
					result.items = values;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(PageData<BaseEntity> result) {
			if (result == null) {
				mResponseHandler.onItemClick(4, result);
			} else {
				mResponseHandler.onItemClick(2, result);
			}
		}
	}
}
