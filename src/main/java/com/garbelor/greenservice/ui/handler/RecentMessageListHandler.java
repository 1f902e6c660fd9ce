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
 * Recent-message list using the same codes as the paged handler: 1/3 for the first load, 2/4 for
 * later loads, and 4 for a failed top refresh. Only the first load falls back to the local
 * database.
 */
public class RecentMessageListHandler implements AbstractDataLoaderHandler<BaseEntity>, AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> {

	private int mMaxItems;
	private HctController mController = null;
	private ArrayList<BaseEntity> mValues = new ArrayList<BaseEntity>();
	private boolean mLoading;
	private int pageNo;
	private DataLoadedCallback<BaseEntity> mCallback;
	private View mConvertView;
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
	public void resultTopAvailable(int what, AbstractDataResult<BaseEntity> result) {
		if (what == 2) {
			mValues.clear();
			mCallback.clear();
			mLoading = false;
			// The task already stored the same total, so this only fills mMaxItems while it is
			// still zero.
			if (mMaxItems == 0) {
				mMaxItems = result.maxItems;
			}

			if (result.values == null) {
				mCallback.showLoading(false);
			} else if (result.values.size() == 0) {
				// An empty result caps mMaxItems at the rows held, which makes getNext return
				// without a request.
				mMaxItems = mValues.size();
				mCallback.showLoading(false);
			} else {
				mValues.addAll(result.values);
				mCallback.refreshTop(result.values);
			}
		} else if (what == 4) {
			mCallback.refreshTop(null);
		}
	}

	@Override
	public void resultAvailable(int what, AbstractDataResult<BaseEntity> result) {
		if (what == 2) {
			mLoading = false;
			if (mMaxItems == 0) {
				mMaxItems = result.maxItems;
			}

			if (result.values == null) {
				mCallback.showLoading(false);
			} else if (result.values.size() == 0) {
				mMaxItems = mValues.size();
				mCallback.showLoading(false);
			} else {
				mValues.addAll(result.values);
				mCallback.dataLoaded(result.values);
			}
		} else if (what == 1) {
			// The first-load task sets mMaxItems (from the server or from the database rows)
			// before this runs. A count below 1 shows the empty layout.
			if (mMaxItems < 1) {
				mLoading = false;
				mCallback.showLoading(false);
				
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
					mMaxItems = result.maxItems;
				}

				if (result.values.size() == 0) {
					mMaxItems = mValues.size();
					mCallback.showLoading(false);
				} else {
					mValues.addAll(result.values);
					mCallback.dataLoaded(result.values);
				}
			}
		} else if (what == 3) {
			// Reached only when both the request and the database gave nothing. The button retries
			// the full first load, fallback included.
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
			// A later load failed: the footer's reloading button repeats it for the rows already
			// held.
			mCallback.showLoading(false);
			mCallback.showReloading(true);
			
			Button btnReload = (Button) mCallback.getReloadingView().findViewById(R.id.btn_reloading);
			
			btnReload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCallback.showLoading(true);
					mCallback.showReloading(false);
					
					new BackgroundTask(RecentMessageListHandler.this).execute(mValues.size());
				}
			});
		}
	}

	@Override
	public int getMaxItems() {
		return this.mMaxItems;
	}

	@Override
	public void getValues(DataLoadedCallback<BaseEntity> callback) {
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
			callback.dataLoaded(mValues);
		}
	}

	@Override
	public void getNext(DataLoadedCallback<BaseEntity> callback) {
		if (mValues.size() >= mMaxItems || mValues.size() == 0) {
			return;
		}

		mCallback.showLoading(true);
		mLoading = true;
		mCallback = callback;
		new BackgroundTask(this).execute(mValues.size());

	}

	@Override
	public boolean isLoading() {
		return mLoading;
	}

	/**
	 * Clears all rows and repeats the first load. It needs a callback stored by getValues.
	 */
	public void refersh() {
		mValues.clear();
		mCallback.clear();

		mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
		mConvertView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
		mConvertView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
		
		mCallback.showLoading(false);

		new FirstBackgroundTask(this).execute();

	}

	public void refreshTop(long date) {
		new TopBackgroundTask(this).execute();
	}

	private class FirstBackgroundTask extends AsyncTask<Void, Void, AbstractDataResult<BaseEntity>> {

		private AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> mResponseHandler;

		private FirstBackgroundTask(AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> h) {
			mResponseHandler = h;
		}

		@Override
		protected AbstractDataResult<BaseEntity> doInBackground(Void... v) {
			AbstractDataResult<BaseEntity> result = null;
			try {
				pageNo = 1;

				HctResult ret = new HctResult();
				ret = mController.getRecentMessages();
				
				if (ret.status == 2) {
					mMaxItems = ret.totalSize;
					ArrayList<BaseEntity> values = (ArrayList<BaseEntity>) ret.data;
					result = new AbstractDataResult<BaseEntity>();
					result.maxItems = mMaxItems;
					result.values = values;
				} else {
					result = getDbMessageListResult();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception, including a failed cast of ret.data, also falls back to the
				// database.
				result = getDbMessageListResult();
			}
			return result;
		}

		// Falls back to the messages cached in the local database
		private AbstractDataResult<BaseEntity> getDbMessageListResult() {
			AbstractDataResult<BaseEntity> result;
			DBMessageManager dbMessageManager = new DBMessageManager(mActivity);
			List<MessagesListEntity.MessagesEntity> reData = dbMessageManager.queryThreeMsg();
			HctResult ret = new HctResult();
			ret.data = reData;
			ret.totalSize = reData.size();

			ArrayList<BaseEntity> values = (ArrayList<BaseEntity>) ret.data;
			result = new AbstractDataResult<BaseEntity>();
			// An empty database result becomes null, so onPostExecute reports 3 and the reload
			// panel appears.
			if (reData != null && reData.size() > 0) {
				// With the cached rows loaded, mValues.size() equals mMaxItems, so getNext returns
				// without a request.
				mMaxItems = ret.totalSize;
				result.maxItems = mMaxItems;
				result.values = values;
			} else {
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(AbstractDataResult<BaseEntity> result) {
			if (result == null) {
				mResponseHandler.resultAvailable(3, result);
			} else {
				mResponseHandler.resultAvailable(1, result);
			}
		}
	}

	private class BackgroundTask extends AsyncTask<Integer, Void, AbstractDataResult<BaseEntity>> {

		private AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> mResponseHandler;

		private BackgroundTask(AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> h) {
			mResponseHandler = h;
		}

		@Override
		protected AbstractDataResult<BaseEntity> doInBackground(Integer... v) {
			AbstractDataResult<BaseEntity> result = null;
			try {
				pageNo++;

				HctResult ret = new HctResult();
				// getRecentMessages takes no page number, so every load fetches the same list
				// whatever pageNo holds.
				ret = mController.getRecentMessages();
				
				// Later loads have no database fallback. A status other than 2, or any exception,
				// returns null, which is reported as 4.
				if (ret.status == 2) {
					ArrayList<BaseEntity> values = (ArrayList<BaseEntity>) ret.data;
					result = new AbstractDataResult<BaseEntity>();

					// A total equal to Integer.MAX_VALUE keeps the earlier mMaxItems.
					if (ret.totalSize < Integer.MAX_VALUE) {
						mMaxItems = ret.totalSize;
					}

					result.maxItems = mMaxItems;
					result.values = values;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(AbstractDataResult<BaseEntity> result) {
			if (result == null) {
				mResponseHandler.resultAvailable(4, result);
			} else {
				mResponseHandler.resultAvailable(2, result);
			}
		}
	}

	private class TopBackgroundTask extends AsyncTask<Long, Void, AbstractDataResult<BaseEntity>> {

		private AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> mResponseHandler;

		private TopBackgroundTask(AbstractDataResponseHandler<AbstractDataResult<BaseEntity>> h) {
			mResponseHandler = h;
		}

		@Override
		protected AbstractDataResult<BaseEntity> doInBackground(Long... v) {
			AbstractDataResult<BaseEntity> result = null;
			try {
				// A failed top refresh skips the database and reports 4, so resultTopAvailable
				// passes null to refreshTop.
				pageNo = 1;

				HctResult ret = new HctResult();
				ret = mController.getRecentMessages();
				
				if (ret.status == 2) {
					mMaxItems = ret.totalSize;
					ArrayList<BaseEntity> values = (ArrayList<BaseEntity>) ret.data;
					result = new AbstractDataResult<BaseEntity>();
					result.maxItems = mMaxItems;
					result.values = values;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(AbstractDataResult<BaseEntity> result) {
			if (result == null) {
				mResponseHandler.resultTopAvailable(4, result);
			} else {
				mResponseHandler.resultTopAvailable(2, result);
			}
		}
	}
}
