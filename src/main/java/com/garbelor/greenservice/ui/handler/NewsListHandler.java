package com.garbelor.greenservice.ui.handler;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ctr.HctController;
import com.garbelor.greenservice.db.DBMessageManager;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.MessagesListEntity;
import com.garbelor.greenservice.ui.page.AbstractDataLoaderHandler;
import com.garbelor.greenservice.ui.page.AbstractDataResponseHandler;
import com.garbelor.greenservice.ui.page.AbstractDataResult;
import com.garbelor.greenservice.utils.HctResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a paged news list. FirstBackgroundTask reports reason 1 on data and 3 on nothing.
 * BackgroundTask reports 2 or 4, and TopBackgroundTask reports 2 or 4 through resultTopAvailable.
 */
public class NewsListHandler implements AbstractDataLoaderHandler<BaseEntity>,
		AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> {
	private boolean mLoading;
	private int mMaxItems;
	private HctController mController = null;
	private int pageNo;
	private DataLoadedCallback<BaseEntity> mCallback;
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
	public void resultTopAvailable(int reason,
			AbstractDataResult<BaseEntity> data) {
		if (reason == 2) {
			// A top refresh replaces the held values wholesale rather than appending to them.
			mValues.clear();
			mCallback.clear();
			mLoading = false;
			if (mMaxItems == 0) {
				mMaxItems = data.maxItems;
			}
			if (data.values == null) {
				mCallback.showLoading(false);
			} else if (data.values.size() == 0) {
				// An empty page pins mMaxItems to the count already held, so the size < mMaxItems
				// check in getNext stops further requests. For example, with 20 values held, an
				// empty page sets mMaxItems to 20.
				mMaxItems = mValues.size();
				mCallback.showLoading(false);
			} else {
				mValues.addAll(data.values);
				mCallback.refreshTop(data.values);
			}
		} else if (reason == 4) {
			mCallback.refreshTop(null);
		}

	}

	@Override
	public void resultAvailable(int reason, AbstractDataResult<BaseEntity> data) {
		if (reason == 2) {
			mLoading = false;
			if (mMaxItems == 0) {
				mMaxItems = data.maxItems;
			}
			if (data.values == null) {
				mCallback.showLoading(false);
			} else if (data.values.size() == 0) {
				mMaxItems = mValues.size();
				mCallback.showLoading(false);
			} else {
				mValues.addAll(data.values);
				mCallback.dataLoaded(data.values);
			}
		} else if (reason == 1) {
			// A total below 1 from the first load shows the empty layout and hides the list, load
			// and reload layouts.
			if (mMaxItems < 1) {// 没有数据，显示空页面
				mLoading = false;
				mCallback.showLoading(false);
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
					mMaxItems = data.maxItems;
				}
				if (data.values.size() == 0) {
					mMaxItems = mValues.size();
					mCallback.showLoading(false);
				} else {
					mValues.addAll(data.values);
					mCallback.dataLoaded(data.values);
				}
			}

		} else if (reason == 3) {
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
					// Retry restarts the first load, so a success arrives as reason 1 and resets
					// all four layouts.
					new FirstBackgroundTask(NewsListHandler.this).execute();
				}
			});
		} else if (reason == 4) {

			mCallback.showLoading(false);
			mCallback.showReloading(true);
			Button btnReload = (Button) mCallback.getReloadingView()
					.findViewById(R.id.btn_reloading);
			btnReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.showLoading(true);
					mCallback.showReloading(false);
					// Retry uses the current value count as the offset, the same as getNext.
					new BackgroundTask(NewsListHandler.this)
							.execute(mValues.size());
				}
			});

		}

	}

	@Override
	public int getMaxItems() {
		return mMaxItems;
	}

	@Override
	public void getValues(DataLoadedCallback<BaseEntity> callback) {
		// A fetch runs only while nothing is held; otherwise the held values are replayed to the
		// callback without a request.
		if (mValues.isEmpty()) {
			if (mConvertView.findViewById(R.id.lyt_default_list_load) != null) {
				mConvertView.findViewById(R.id.lyt_default_list_load)
						.setVisibility(View.VISIBLE);
			}
			if (mConvertView.findViewById(R.id.lyt_default_list_empty) != null) {
				mConvertView.findViewById(R.id.lyt_default_list_empty)
						.setVisibility(View.GONE);
			}
			// mCallback must be set before the task starts, because every result is dispatched
			// through it.
			mCallback = callback;

			new FirstBackgroundTask(this).execute();
		} else {
			callback.dataLoaded(mValues);
		}
	}

	@Override
	public void getNext(DataLoadedCallback<BaseEntity> callback) {
		// Paging needs at least one held value and fewer values than mMaxItems. While mMaxItems is
		// 0, nothing is requested.
		if (mValues.size() < mMaxItems && mValues.size() != 0) {
			mCallback.showLoading(true);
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
			AsyncTask<Integer, Void, AbstractDataResult<BaseEntity>> {
		private AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> mResponseHandler;

		private BackgroundTask(
				AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> handler) {
			mResponseHandler = handler;
		}

		@Override
		protected AbstractDataResult<BaseEntity> doInBackground(
				Integer... params) {
			AbstractDataResult<BaseEntity> reData = null;
			try {
				pageNo++;
				// 下滑加载

				new HctResult();
				HctResult ret;
				ret = mController.getRecentMessages();
				if (ret.status == 2) {
					ArrayList<BaseEntity> values;

					values = (ArrayList<BaseEntity>) ret.data;

					reData = new AbstractDataResult<BaseEntity>();
					// A totalSize of Integer.MAX_VALUE leaves mMaxItems unchanged.
					if (ret.totalSize < Integer.MAX_VALUE) {
						// mMaxItems is written here on the worker thread, before onPostExecute
						// delivers the result on the UI thread.
						mMaxItems = ret.totalSize;
					}
					reData.maxItems = mMaxItems;
					reData.values = values;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return reData;
		}

		@Override
		protected void onPostExecute(AbstractDataResult<BaseEntity> result) {
			// A null result means the status was not 2 or an exception was caught.
			if (result == null) {

				// 加载失败，显示重新加载
				mResponseHandler.resultAvailable(4, result);
			} else {
				mResponseHandler.resultAvailable(2, result);
			}
		}
	}

	public void refersh() {
		// The held values and the callback's items are cleared before the first load restarts, so
		// the new result is not appended to stale rows.
		mValues.clear();
		mCallback.clear();
		mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(
				View.VISIBLE);
		mConvertView.findViewById(R.id.lyt_default_list_empty).setVisibility(
				View.GONE);
		mConvertView.findViewById(R.id.lyt_default_list_reload).setVisibility(
				View.GONE);
		mCallback.showLoading(false);
		new FirstBackgroundTask(this).execute();

	}

	public void refreshTop(long time) {
		// The result replaces the held values in resultTopAvailable.
		new TopBackgroundTask(this).execute();

	}

	private class TopBackgroundTask extends
			AsyncTask<Long, Void, AbstractDataResult<BaseEntity>> {
		private AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> mResponseHandler;

		private TopBackgroundTask(
				AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> handler) {
			mResponseHandler = handler;
		}

		@Override
		protected AbstractDataResult<BaseEntity> doInBackground(Long... params) {
			AbstractDataResult<BaseEntity> reData = null;
			try {

				pageNo = 1;
				new HctResult();
				HctResult ret;
				ret = mController.getRecentMessages();
				if (ret.status == 2) {
					mMaxItems = ret.totalSize;
					ArrayList<BaseEntity> values;

					values = (ArrayList<BaseEntity>) ret.data;
					reData = new AbstractDataResult<BaseEntity>();
					reData.maxItems = mMaxItems;
					reData.values = values;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return reData;
		}

		@Override
		protected void onPostExecute(AbstractDataResult<BaseEntity> result) {
			if (result == null) {
				mResponseHandler.resultTopAvailable(4,
						result);
			} else {
				mResponseHandler.resultTopAvailable(
						2, result);
			}
		}
	}

	private class FirstBackgroundTask extends
			AsyncTask<Void, Void, AbstractDataResult<BaseEntity>> {
		private AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> mResponseHandler;

		private FirstBackgroundTask(
				AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> handler) {
			mResponseHandler = handler;
		}

		@Override
		protected AbstractDataResult<BaseEntity> doInBackground(Void... params) {
			AbstractDataResult<BaseEntity> reData = null;
			try {

				pageNo = 1;

				new HctResult();
				HctResult ret;
				ret = mController.getRecentMessages();

				if (ret.status == 2) {
					mMaxItems = ret.totalSize;
					ArrayList<BaseEntity> values;

					values = (ArrayList<BaseEntity>) ret.data;
					reData = new AbstractDataResult<BaseEntity>();
					reData.maxItems = mMaxItems;
					reData.values = values;
				} else {// 没网络显示本地数据
					DBMessageManager dbMessageManager = new DBMessageManager(
							mActivity);
					List<MessagesListEntity.MessagesEntity> reData2 = dbMessageManager
							.queryThreeMsg();

					ret = new HctResult();
					ret.data = reData2;
					ret.totalSize = ((List<MessagesListEntity.MessagesEntity>) ret.data).size();

					ArrayList<BaseEntity> values;

					values = (ArrayList<BaseEntity>) ret.data;
					reData = new AbstractDataResult<BaseEntity>();
					if (reData2 != null && reData2.size() > 0) {
						mMaxItems = ret.totalSize;
						reData.maxItems = mMaxItems;
						reData.values = values;
					} else
						reData = null;
				}

			} catch (Exception ex) {
				// Any exception takes the same local fallback as a non-2 status.
				ex.printStackTrace();
				DBMessageManager dbMessageManager = new DBMessageManager(
						mActivity);
				List<MessagesListEntity.MessagesEntity> reData2 = dbMessageManager
						.queryThreeMsg();// 没网络显示本地数据
				HctResult ret = new HctResult();
				ret.data = reData2;
				ret.totalSize = ((List<MessagesListEntity.MessagesEntity>) ret.data).size();

				ArrayList<BaseEntity> values;

				values = (ArrayList<BaseEntity>) ret.data;
				reData = new AbstractDataResult<BaseEntity>();
				if (reData2 != null && reData2.size() > 0) {
					mMaxItems = ret.totalSize;
					reData.maxItems = mMaxItems;
					reData.values = values;
				} else
					reData = null;
			}

			return reData;
		}

		@Override
		protected void onPostExecute(AbstractDataResult<BaseEntity> result) {
			// Reason 3 shows the reload panel, and its button restarts this task.
			if (result == null) {// 网络超时，本地数据也为null
				mResponseHandler.resultAvailable(
						3, result);

			} else {
				mResponseHandler.resultAvailable(1,
						result);
			}
		}
	}

}
