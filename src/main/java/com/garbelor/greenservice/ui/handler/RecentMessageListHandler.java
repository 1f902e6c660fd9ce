/*
 * Loads recent messages into a list view: AsyncTask workers report back to this object's
 * ItemListener methods with numeric codes. Page-1 loads report 1 for data or 3 for null to
 * onItemLongClick, later pages report 2 or 4 there, and top refreshes report 2 or 4 to
 * onItemClick. Each worker calls getRecentMessages, which takes no arguments, so pageNo never
 * reaches the request. Only the first load falls back to messages in the local database when the
 * request fails or throws. mCallback must be set by setCallback before the other loaders or any
 * callback runs.
 */
package com.garbelor.greenservice.ui.handler;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.database.MessagesDao;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.MessagesListEntity;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.ItemListener;
import com.garbelor.greenservice.ui.adapter2.PageData;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

public class RecentMessageListHandler implements PageLoader<BaseEntity>, ItemListener<PageData<BaseEntity>> {

	/**
	 * Total from the server, or the database row count on fallback. loadMore stops once mValues
	 * reaches it.
	 */
	private int mMaxItems;
	private HctController mController = null;
	private ArrayList<BaseEntity> mValues = new ArrayList<BaseEntity>();
	private boolean mLoading;
	private int pageNo;
	private PageCallback<BaseEntity> mCallback;
	private View mConvertView;
	/**
	 * Needed to open MessagesDao for the database fallback.
	 */
	private Activity mActivity;

	public RecentMessageListHandler(Activity activity, View view) {
		mController = new HctController(activity);
		mActivity = activity;
		mConvertView = view;
	}

	public ArrayList<BaseEntity> getValues() {
		return mValues;
	}

	@Override
	public void onItemClick(int what, PageData<BaseEntity> result) {
		// Code 2 from TopBackgroundTask: the list is cleared and rebuilt from the fresh result
		// through showRefreshed.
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
				// mValues was just cleared, so an empty refresh sets the total to 0 and loadMore
				// returns until a later load sets it again.
				mMaxItems = mValues.size();
				mCallback.setFooterVisible(false);
			} else {
				mValues.addAll(result.items);
				mCallback.showRefreshed(result.items);
			}
		} else if (what == 4) {
			// Code 4 means the top refresh failed, and the database is not consulted. mValues
			// keeps its items.
			mCallback.showRefreshed(null);
		}
	}

	@Override
	public void onItemLongClick(int what, PageData<BaseEntity> result) {
		// Code 2 from BackgroundTask: items are appended, and mLoading is cleared so isLoading no
		// longer blocks paging.
		if (what == 2) {
			mLoading = false;
			if (mMaxItems == 0) {
				mMaxItems = result.total;
			}

			if (result.items == null) {
				mCallback.setFooterVisible(false);
			} else if (result.items.size() == 0) {
				// Example: 25 held and an empty reply set mMaxItems to 25, ending further loadMore
				// calls.
				mMaxItems = mValues.size();
				mCallback.setFooterVisible(false);
			} else {
				mValues.addAll(result.items);
				mCallback.appendItems(result.items);
			}
		} else if (what == 1) {
			// Code 1 is the first page from the server or the database. A total below 1 shows the
			// empty layout and drops the page's items.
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
			// Code 3 means neither the server nor the database gave items. The reload button
			// reruns FirstBackgroundTask, database fallback included.
			mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
			final View reloadView = mConvertView.findViewById(R.id.lyt_default_list_reload);
			reloadView.setVisibility(View.VISIBLE);
			
			Button btnReload = (Button) reloadView.findViewById(R.id.btn_default_list_reload);
			
			btnReload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);
					
					new FirstBackgroundTask(RecentMessageListHandler.this).execute();
				}
			});
		} else if (what == 4) {
			// Code 4 means a later load failed. mLoading stays true and the loading view's button
			// retries BackgroundTask.
			mCallback.setFooterVisible(false);
			mCallback.setLoadingVisible(true);
			
			Button btnReload = (Button) mCallback.getLoadingView().findViewById(R.id.btn_reloading);
			
			btnReload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCallback.setFooterVisible(true);
					mCallback.setLoadingVisible(false);
					
					new BackgroundTask(RecentMessageListHandler.this).execute(mValues.size());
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
		// With nothing held, the callback is stored and the first load starts. Otherwise the held
		// items go to the given callback, which is not stored.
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
		// Example: 10 of 30 held starts a fetch, while 30 of 30, or 0 held, returns.
		if (mValues.size() >= mMaxItems || mValues.size() == 0) {
			return;
		}

		// Uses the stored callback before swapping in the new one, so an earlier setCallback is
		// required.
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
	 * Resets the list and layouts and reruns the first load with its database fallback.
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
	 * Refetches recent messages off the UI thread and replaces the list through onItemClick codes
	 * 2 or 4.
	 */
	public void refreshTop(long date) {
		new TopBackgroundTask(this).execute();
	}

	/**
	 * First load. A server result with status 2 is used, and otherwise the database copy is. A
	 * null from both paths becomes code 3.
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
				pageNo = 1;

				ResultHolder ret = new ResultHolder();
				ret = mController.getRecentMessages();
				
				if (ret.status == 2) {
					mMaxItems = ret.count;
					ArrayList<BaseEntity> values = (ArrayList<BaseEntity>) ret.extra;
					result = new PageData<BaseEntity>();
					result.total = mMaxItems;
					result.items = values;
				} else {
					// Any status other than 2 uses the cached rows instead of failing.
					result = getDbMessageListResult();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception, including a failed cast of ret.extra, also falls back to the
				// database.
				result = getDbMessageListResult();
			}
			return result;
		}

		// Falls back to the messages cached in the local database
		private PageData<BaseEntity> getDbMessageListResult() {
			PageData<BaseEntity> result;
			MessagesDao dbMessageManager = new MessagesDao(mActivity);
			List<MessagesListEntity.MessagesEntity> reData = dbMessageManager.queryRecentList();
			ResultHolder ret = new ResultHolder();
			ret.extra = reData;
			ret.count = reData.size();

			ArrayList<BaseEntity> values = (ArrayList<BaseEntity>) ret.extra;
			result = new PageData<BaseEntity>();
			// An empty database list yields null, so onPostExecute reports code 3 and the reload
			// layout appears.
			if (reData != null && reData.size() > 0) {
				// The total is the cached row count. Example: 12 rows give mMaxItems 12, so
				// loadMore returns once 12 are held.
				mMaxItems = ret.count;
				result.total = mMaxItems;
				result.items = values;
			} else {
				result = null;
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
	 * Fetches more items for loadMore or the retry button through the same getRecentMessages call
	 * as the first load, reporting 2 or 4.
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
				// The counter rises on every attempt, success or not.
				pageNo++;

				ResultHolder ret = new ResultHolder();
				ret = mController.getRecentMessages();
				
				if (ret.status == 2) {
					ArrayList<BaseEntity> values = (ArrayList<BaseEntity>) ret.extra;
					result = new PageData<BaseEntity>();

					// A count equal to Integer.MAX_VALUE keeps the previous total.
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
	 * Top refresh: the same request as the first load, with results routed to onItemClick so the
	 * list is replaced.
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
				// A failed top refresh skips the database and reports 4, so onItemClick
				// passes null to refreshTop.
				pageNo = 1;

				ResultHolder ret = new ResultHolder();
				ret = mController.getRecentMessages();
				
				if (ret.status == 2) {
					// The new count replaces the total before onItemClick runs, so loadMore's
					// limit follows the refreshed server count.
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
