/*
 * Feeds a paged list with messages fetched through HctController, falling back to rows read by
 * MessagesDao when the first load's fetch does not succeed. Three AsyncTask subclasses fetch off
 * the UI thread and return a PageData, or null, which onPostExecute passes back to this handler
 * through onItemClick or onItemLongClick on the UI thread. Those callbacks update mValues and
 * mMaxItems, drive the PageCallback, and switch the load, reload, empty and list views found in
 * mConvertView. setCallback must run first, because loadMore, refersh and the response handling
 * all use mCallback.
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

/**
 * Drives a paged news list. FirstBackgroundTask reports reason 1 on data and 3 on nothing.
 * BackgroundTask reports 2 or 4, and TopBackgroundTask reports 2 or 4 through onItemClick.
 */
public class NewsListHandler implements PageLoader<BaseEntity>,
		ItemListener<PageData<BaseEntity>> {
	/**
	 * True while a loadMore fetch is pending; isLoading exposes it, and a reason 1 or 2 response
	 * clears it.
	 */
	private boolean mLoading;
	/**
	 * Total item count from the latest fetch. loadMore stops asking once mValues reaches it, and
	 * an empty page lowers it to mValues.size() so paging ends.
	 */
	private int mMaxItems;
	private HctController mController = null;
	/**
	 * Reset to 1 by the first and top loads and incremented by each load-more task.
	 */
	private int pageNo;
	private PageCallback<BaseEntity> mCallback;
	/**
	 * Every item shown so far, in display order; getValues returns this same list, not a copy.
	 */
	private ArrayList<BaseEntity> mValues = new ArrayList<BaseEntity>();
	private Activity mActivity;
	private View mConvertView;

	public NewsListHandler(Activity activity, View convertView) {

		mController = new HctController(activity);
		mActivity = activity;
		mConvertView = convertView;
	}

	public ArrayList<BaseEntity> getValues() {
		return mValues;
	}

	@Override
	public void onItemClick(int reason,
			PageData<BaseEntity> data) {
		// Reason 2 from a top refresh replaces the content, so both the held list and the
		// callback's items are cleared before the new page is added. Example: with mMaxItems at 0
		// and data.total 25, mMaxItems becomes 25.
		if (reason == 2) {
			mValues.clear();
			mCallback.clearItems();
			mLoading = false;
			if (mMaxItems == 0) {
				mMaxItems = data.total;
			}
			// A null item list only hides the footer. An empty list sets mMaxItems to
			// mValues.size(), which is 0 right after the clear, so loadMore will not fetch again.
			if (data.items == null) {
				mCallback.setFooterVisible(false);
			} else if (data.items.size() == 0) {
				mMaxItems = mValues.size();
				mCallback.setFooterVisible(false);
			} else {
				mValues.addAll(data.items);
				mCallback.showRefreshed(data.items);
			}
		} else if (reason == 4) {
			// A failed top refresh ends the refresh display without touching the held values.
			mCallback.showRefreshed(null);
		}

	}

	@Override
	public void onItemLongClick(int reason, PageData<BaseEntity> data) {
		// Reason 2 from a load-more task appends instead of replacing. Example: with 20 held and a
		// total of 45, a page of 20 brings the list to 40 and paging continues; an empty page then
		// sets mMaxItems to 40 and paging stops.
		if (reason == 2) {
			mLoading = false;
			if (mMaxItems == 0) {
				mMaxItems = data.total;
			}
			if (data.items == null) {
				mCallback.setFooterVisible(false);
			} else if (data.items.size() == 0) {
				mMaxItems = mValues.size();
				mCallback.setFooterVisible(false);
			} else {
				mValues.addAll(data.items);
				mCallback.appendItems(data.items);
			}
		} else if (reason == 1) {
			// Reason 1 with a count below 1 means the first load found no items, so only the empty
			// layout is shown.
			if (mMaxItems < 1) {// 没有数据，显示空页面
				mLoading = false;
				mCallback.setFooterVisible(false);
				mConvertView.findViewById(R.id.lyt_default_list_load)
						.setVisibility(View.GONE);
				mConvertView.findViewById(R.id.lyt_default_list_reload)
						.setVisibility(View.GONE);
				mConvertView.findViewById(R.id.lst_default_list).setVisibility(
						View.GONE);
				mConvertView.findViewById(R.id.lyt_default_list_empty)
						.setVisibility(View.VISIBLE);
			} else {// 有数据
				mConvertView.findViewById(R.id.lyt_default_list_load)
						.setVisibility(View.GONE);
				mConvertView.findViewById(R.id.lst_default_list).setVisibility(
						View.VISIBLE);
				mConvertView.findViewById(R.id.lyt_default_list_empty)
						.setVisibility(View.GONE);
				mConvertView.findViewById(R.id.lyt_default_list_reload)
						.setVisibility(View.GONE);
				mLoading = false;
				if (mMaxItems == 0) {
					mMaxItems = data.total;
				}
				if (data.items.size() == 0) {
					mMaxItems = mValues.size();
					mCallback.setFooterVisible(false);
				} else {
					mValues.addAll(data.items);
					mCallback.appendItems(data.items);
				}
			}

		} else if (reason == 3) {
			// Reason 3 means neither the server nor the local store gave items. The reload button
			// brings back the load layout and repeats the first load; each reason 3 sets a new
			// listener on the button.
			mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(
					View.GONE);
			final View reloadView = mConvertView
					.findViewById(R.id.lyt_default_list_reload);
			reloadView.setVisibility(View.VISIBLE);
			final Button btnReload = (Button) reloadView
					.findViewById(R.id.btn_default_list_reload);
			btnReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConvertView.findViewById(R.id.lyt_default_list_load)
							.setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);
					new FirstBackgroundTask(NewsListHandler.this).execute();
				}
			});
		} else if (reason == 4) {

			// Reason 4 means a load-more fetch failed. The footer gives way to the loading view,
			// whose button restores the footer and retries from offset mValues.size().
			mCallback.setFooterVisible(false);
			mCallback.setLoadingVisible(true);
			Button btnReload = (Button) mCallback.getLoadingView()
					.findViewById(R.id.btn_reloading);
			btnReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.setFooterVisible(true);
					mCallback.setLoadingVisible(false);
					new BackgroundTask(NewsListHandler.this)
							.execute(mValues.size());
				}
			});

		}

	}

	@Override
	public int getTotal() {
		return mMaxItems;
	}

	@Override
	public void setCallback(PageCallback<BaseEntity> callback) {
		// A fetch starts only when nothing is held. With values already held, they are replayed to
		// the new callback through appendItems and the stored mCallback stays as it was.
		if (mValues.isEmpty()) {
			// The null checks let layouts that lack these views still take a callback.
			if (mConvertView.findViewById(R.id.lyt_default_list_load) != null) {
				mConvertView.findViewById(R.id.lyt_default_list_load)
						.setVisibility(View.VISIBLE);
			}
			if (mConvertView.findViewById(R.id.lyt_default_list_empty) != null) {
				mConvertView.findViewById(R.id.lyt_default_list_empty)
						.setVisibility(View.GONE);
			}
			mCallback = callback;

			new FirstBackgroundTask(this).execute();
		} else {
			callback.appendItems(mValues);
		}
	}

	@Override
	public void loadMore(PageCallback<BaseEntity> callback) {
		// Fetches only when some items are held and fewer than the total. Example: 20 of 45 held
		// fetches with offset 20; 45 of 45, or none held, does nothing.
		if (mValues.size() < mMaxItems && mValues.size() != 0) {
			mCallback.setFooterVisible(true);
			mLoading = true;
			mCallback = callback;
			new BackgroundTask(this).execute(mValues.size());
		}
	}

	@Override
	public boolean isLoading() {
		return mLoading;
	}

	private class BackgroundTask extends
			AsyncTask<Integer, Void, PageData<BaseEntity>> {
		private ItemListener<PageData<BaseEntity>> mResponseHandler;

		private BackgroundTask(
				ItemListener<PageData<BaseEntity>> handler) {
			mResponseHandler = handler;
		}

		@Override
		protected PageData<BaseEntity> doInBackground(
				Integer... params) {
			PageData<BaseEntity> reData = null;
			try {
				// Runs on a worker thread and writes pageNo and mMaxItems, which the UI thread
				// also reads.
				pageNo++;
				// 下滑加载

				new ResultHolder();
				ResultHolder ret;
				ret = mController.getRecentMessages();
				// Status 2 marks success; any other status leaves reData null, so onPostExecute
				// reports reason 4.
				if (ret.status == 2) {
					ArrayList<BaseEntity> values;

					values = (ArrayList<BaseEntity>) ret.extra;

					reData = new PageData<BaseEntity>();
					// A count equal to Integer.MAX_VALUE is not stored, so the previous mMaxItems
					// is kept and sent as the total.
					if (ret.count < Integer.MAX_VALUE) {
						mMaxItems = ret.count;
					}
					reData.total = mMaxItems;
					reData.items = values;
				}

			} catch (Exception ex) {
				// An exception also leaves reData null and ends as reason 4.
				ex.printStackTrace();
			}

			return reData;
		}

		@Override
		protected void onPostExecute(PageData<BaseEntity> result) {
			if (result == null) {

				// 加载失败，显示重新加载
				mResponseHandler.onItemLongClick(4, result);
			} else {
				mResponseHandler.onItemLongClick(2, result);
			}
		}
	}

	/**
	 * Runs a full reload: clears the held and shown items, shows the load layout and starts a
	 * first load, whose result arrives as reason 1 or 3.
	 */
	public void refersh() {
		mValues.clear();
		mCallback.clearItems();
		mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(
				View.VISIBLE);
		mConvertView.findViewById(R.id.lyt_default_list_empty).setVisibility(
				View.GONE);
		mConvertView.findViewById(R.id.lyt_default_list_reload).setVisibility(
				View.GONE);
		mCallback.setFooterVisible(false);
		new FirstBackgroundTask(this).execute();

	}

	/**
	 * The time argument is not passed on; the task takes no parameters.
	 */
	public void refreshTop(long time) {
		// The result replaces the held values in onItemClick.
		new TopBackgroundTask(this).execute();

	}

	private class TopBackgroundTask extends
			AsyncTask<Long, Void, PageData<BaseEntity>> {
		private ItemListener<PageData<BaseEntity>> mResponseHandler;

		private TopBackgroundTask(
				ItemListener<PageData<BaseEntity>> handler) {
			mResponseHandler = handler;
		}

		@Override
		protected PageData<BaseEntity> doInBackground(Long... params) {
			PageData<BaseEntity> reData = null;
			try {

				pageNo = 1;
				new ResultHolder();
				ResultHolder ret;
				ret = mController.getRecentMessages();
				// Unlike BackgroundTask, the server count is stored here even when it equals
				// Integer.MAX_VALUE.
				if (ret.status == 2) {
					mMaxItems = ret.count;
					ArrayList<BaseEntity> values;

					values = (ArrayList<BaseEntity>) ret.extra;
					reData = new PageData<BaseEntity>();
					reData.total = mMaxItems;
					reData.items = values;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return reData;
		}

		@Override
		protected void onPostExecute(PageData<BaseEntity> result) {
			if (result == null) {
				mResponseHandler.onItemClick(4,
						result);
			} else {
				mResponseHandler.onItemClick(
						2, result);
			}
		}
	}

	private class FirstBackgroundTask extends
			AsyncTask<Void, Void, PageData<BaseEntity>> {
		private ItemListener<PageData<BaseEntity>> mResponseHandler;

		private FirstBackgroundTask(
				ItemListener<PageData<BaseEntity>> handler) {
			mResponseHandler = handler;
		}

		@Override
		protected PageData<BaseEntity> doInBackground(Void... params) {
			PageData<BaseEntity> reData = null;
			try {

				pageNo = 1;

				new ResultHolder();
				ResultHolder ret;
				ret = mController.getRecentMessages();

				// A non-success status falls back to the recent rows saved in MessagesDao; a null
				// or empty local list makes reData null, which onPostExecute reports as reason 3.
				if (ret.status == 2) {
					mMaxItems = ret.count;
					ArrayList<BaseEntity> values;

					values = (ArrayList<BaseEntity>) ret.extra;
					reData = new PageData<BaseEntity>();
					reData.total = mMaxItems;
					reData.items = values;
				} else {// 没网络显示本地数据
					MessagesDao dbMessageManager = new MessagesDao(
							mActivity);
					List<MessagesListEntity.MessagesEntity> reData2 = dbMessageManager
							.queryRecentList();

					ret = new ResultHolder();
					ret.extra = reData2;
					ret.count = ((List<MessagesListEntity.MessagesEntity>) ret.extra).size();

					ArrayList<BaseEntity> values;

					values = (ArrayList<BaseEntity>) ret.extra;
					reData = new PageData<BaseEntity>();
					if (reData2 != null && reData2.size() > 0) {
						mMaxItems = ret.count;
						reData.total = mMaxItems;
						reData.items = values;
					} else
						reData = null;
				}

			} catch (Exception ex) {
				// A network exception repeats the same local fallback, so stored rows can still be
				// shown when the fetch throws.
				ex.printStackTrace();
				MessagesDao dbMessageManager = new MessagesDao(
						mActivity);
				List<MessagesListEntity.MessagesEntity> reData2 = dbMessageManager
						.queryRecentList();// 没网络显示本地数据
				ResultHolder ret = new ResultHolder();
				ret.extra = reData2;
				ret.count = ((List<MessagesListEntity.MessagesEntity>) ret.extra).size();

				ArrayList<BaseEntity> values;

				values = (ArrayList<BaseEntity>) ret.extra;
				reData = new PageData<BaseEntity>();
				if (reData2 != null && reData2.size() > 0) {
					mMaxItems = ret.count;
					reData.total = mMaxItems;
					reData.items = values;
				} else
					reData = null;
			}

			return reData;
		}

		@Override
		protected void onPostExecute(PageData<BaseEntity> result) {
			if (result == null) {// 网络超时，本地数据也为null
				mResponseHandler.onItemLongClick(
						3, result);

			} else {
				mResponseHandler.onItemLongClick(1,
						result);
			}
		}
	}

}
