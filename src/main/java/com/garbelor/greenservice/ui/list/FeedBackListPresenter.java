/*
 * Loads the user's feedback list into a PageCallback list view, taking pages from
 * HctController.getMyFeedbacks and falling back to a local store when the server call fails or
 * when localOnly is set. setCallback starts InitialLoadTask, which reports state 1 (data) or 3
 * (null) through onItemLongClick; loadMore starts NextPageTask, which reports state 2 or 4 the
 * same way. The tasks write pageNumber, totalCount and token on the worker thread. items,
 * loadingMore and the panel visibility change only in the handlers, which run on the main thread
 * from onPostExecute. setCallback must run first because it is what stores listView.
 */
package com.garbelor.greenservice.ui.list;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.FeedBackDao;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.FeedBackListEntity;
import com.garbelor.greenservice.ui.adapter2.ItemListener;
import com.garbelor.greenservice.ui.adapter2.PageData;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PageLoader.PageCallback;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

public class FeedBackListPresenter implements PageLoader<BaseEntity>,ItemListener<PageData<BaseEntity>> {
	
	/**
	 * Every server request made by both tasks goes through this client.
	 */
	private HctController apiClient=null;
	private ArrayList<BaseEntity> items;
	private Activity activity;
	private View rootView;
	/**
	 * Last server page fetched: InitialLoadTask resets it to 1 and NextPageTask advances it only
	 * when a page arrives.
	 */
	private int pageNumber;
	private String keyword="";
	/**
	 * Size the list is expected to reach. loadMore stops requesting once items.size() reaches it,
	 * and the handlers lower it to items.size() when a page comes back empty.
	 */
	private int totalCount;
	/**
	 * Replaced by holder.message after each successful server page and exposed through getToken.
	 */
	private String token="";
	/**
	 * Assigned by setCallback and loadMore; every handler branch calls into it, so it must be set
	 * before any task finishes.
	 */
	private PageCallback<BaseEntity> listView;
	/**
	 * Set by loadMore and cleared when a state 1 or state 2 result is handled; isLoading returns
	 * it.
	 */
	private boolean loadingMore;
	/**
	 * When true, the initial load reads only from the database FeedBackDao and never calls the
	 * server.
	 */
	private boolean localOnly;
	
	public FeedBackListPresenter(Activity activity,View rootView,String t,String tk,boolean loc){
		apiClient=new HctController(activity);
		items=new ArrayList<BaseEntity>();
		this.activity=activity;
		this.rootView=rootView;
		this.keyword=t;
		this.token=tk;
		this.localOnly=loc;
	}
	
	
	
	
	@Override
	public int getTotal() {
		return totalCount;
	}


	@Override
	public void onItemClick(int state, PageData<BaseEntity> result) {
		switch (state) {
		case 2:
			// items is cleared first, so an empty result sets totalCount to 0, and loadMore then
			// fetches nothing.
			items.clear();
			listView.clearItems();
			loadingMore = false;
			if (this.totalCount == 0) {
				this.totalCount = result.total;
			}
			if (result.items == null) {
				listView.setFooterVisible(false);
				break;
			}
			if (result.items.size() == 0) {
				this.totalCount = items.size();
				listView.setFooterVisible(false);
				break;
			}
			this.items.addAll(result.items);
			listView.showRefreshed(result.items);
			break;
		case 4:
			listView.showRefreshed(null);
			break;
	}
	
		
	}
	
	

	@Override
	public void setCallback(final PageCallback<BaseEntity> callback) {
		if (items.isEmpty()) {
			// 加载第一页数据
			if (rootView.findViewById(R.id.lyt_default_list_load) != null) {
				rootView.findViewById(R.id.lyt_default_list_load).setVisibility(
						View.VISIBLE);
			}
			if (rootView.findViewById(R.id.lyt_default_list_empty) != null) {
				rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(
						View.GONE);
			}
			listView = callback;
			new InitialLoadTask(this).execute();
		} else {
			callback.appendItems(items);
		}
		
	}

	@Override
	public void onItemLongClick(int state, PageData<BaseEntity> result) {
		LogUtils.log("33333","到这里了1");
		switch (state) {
		case 2:
			LogUtils.log("33333","到这里了2");
			loadingMore = false;
			// The task has normally set totalCount already; this fills it only while it is still
			// 0.
			if (this.totalCount == 0) {
				this.totalCount = result.total;
			}
			if (result.items == null) {
				listView.setFooterVisible(false);
				break;
			}
			// An empty page ends paging. For example, with 40 items held and totalCount 45,
			// totalCount becomes 40 and loadMore's guard stops further requests.
			if (result.items.size() == 0) {
				this.totalCount=items.size();
				listView.setFooterVisible(false);
				break;
			}
			this.items.addAll(result.items);
			listView.appendItems(result.items);
			break;
		case 1:
			LogUtils.log("33333","到这里了3");
			// totalCount was set by the task to the server count or the local list size; below 1
			// the empty panel is shown instead of the list.
			if(this.totalCount<1){
				loadingMore=false;
				listView.setFooterVisible(false);
				
				rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
				rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
				rootView.findViewById(R.id.lst_default_list).setVisibility(View.GONE);
				rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.VISIBLE);
				break;
				
			}else{
			rootView.findViewById(R.id.lyt_default_list_load).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.lst_default_list).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
			rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
			
			
			loadingMore=false;
			if(this.totalCount==0){
			this.totalCount=result.total;
			}
			if(result.items.size()==0){
				this.totalCount=items.size();
				listView.setFooterVisible(false);
				break;
			}
			
			
			
			
		
		}
			// Only the branch where the list is shown reaches these lines; the empty-panel branch
			// has already broken out.
			this.items.addAll(result.items);
			listView.appendItems(result.items);
			break;
		case 3:
			LogUtils.log("33333","到这里了4");
			// 加载失败
		
			rootView.findViewById(R.id.lyt_default_list_load).setVisibility(
					View.GONE);
			// Each failure installs a new click listener on the reload button, replacing the old
			// one. The button hides the panel and reruns the whole initial load.
			final View reloadView=rootView.findViewById(R.id.lyt_default_list_reload);
			reloadView.setVisibility(View.VISIBLE);
			
			final Button reload=(Button) reloadView.findViewById(R.id.btn_default_list_reload);
			reload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);
					new InitialLoadTask(FeedBackListPresenter.this).execute();
				}
			});
			break;
		case 4:
			// 加载下一页数据失败
			listView.setFooterVisible(false);
			// The footer is swapped for the retry view. Retry restarts NextPageTask with
			// items.size(), and loadNextPage does not read that argument.
			listView.setLoadingVisible(true);
			Button reloading = (Button) listView.getLoadingView().findViewById(
					R.id.btn_reloading);
			reloading.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listView.setFooterVisible(true);
					listView.setLoadingVisible(false);
					new NextPageTask(FeedBackListPresenter.this).execute(items.size());
				}
			});
			break;
	}
	}

	@Override
	public void loadMore(PageCallback<BaseEntity> callback) {
		
		if (items.size() >= totalCount || items.size() == 0) {
			return;
		}
		listView.setFooterVisible(true);
		loadingMore=true;
		listView = callback;
		new NextPageTask(this).execute(items.size());
		
	}

	@Override
	public boolean isLoading() {
		return loadingMore;
	}
	
	public String getToken(){
		return token;
	}
	
	
	public void reload(){
		// Clearing items blocks loadMore until the new first page arrives. listView must already
		// have been set by setCallback.
		items.clear();
		listView.clearItems();
		rootView.findViewById(R.id.lyt_default_list_load).setVisibility(
				View.VISIBLE);
		rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(
				View.GONE);
		rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
		listView.setFooterVisible(false);
		new InitialLoadTask(this).execute();
			
	}
	
	
	
	
	private class InitialLoadTask extends AsyncTask<Void, Void, PageData<BaseEntity>> {
		private ItemListener<PageData<BaseEntity>> callback;

		private InitialLoadTask(ItemListener<PageData<BaseEntity>> callback) {
			this.callback = callback;
		}

		/**
		 * Fallback used when the server call throws or returns a status other than 2. It reads
		 * queryFeedBacks and sets totalCount to the list size, returning null for an empty list so
		 * that state 3 is reported.
		 */
		private PageData<BaseEntity> loadFromStore(){
			FeedBackDao Fdao=new FeedBackDao(activity);
			List<FeedBackListEntity.FeedBackEntity> list=Fdao.queryFeedBacks();
			ResultHolder holder=new ResultHolder();
			holder.extra=list;
			holder.count=list.size();
			ArrayList<BaseEntity> items = holder.extra == null ? null: (ArrayList<BaseEntity>) holder.extra;
			PageData<BaseEntity> data = new PageData<BaseEntity>();
			if (list == null || list.size() <= 0 ) {
				return null;
			}
			totalCount=holder.count;
			data.total = totalCount;
			data.items = items;
		  return data;
		}
		/**
		 * Source used when localOnly is set: it reads every row through the database FeedBackDao
		 * and records its size as totalCount.
		 */
		private PageData<BaseEntity> loadFromDao(){
			com.garbelor.greenservice.database.FeedBackDao Fdao=new com.garbelor.greenservice.database.FeedBackDao(activity);
			List<FeedBackListEntity.FeedBackEntity> list=Fdao.queryAll();
			ResultHolder holder=new ResultHolder();
			holder.extra=list;
			holder.count=list.size();
			ArrayList<BaseEntity> items = holder.extra == null ? null: (ArrayList<BaseEntity>) holder.extra;
			PageData<BaseEntity> data = new PageData<BaseEntity>();
			if (list == null ||list.size()<0) {
				return null;
			}
			totalCount=holder.count;
			data.total = totalCount;
			data.items = items;
		  return data;
		}

		/**
		 * Runs on the worker thread. Status 2 counts as success, and any other status or an
		 * exception falls back to loadFromStore.
		 */
		protected PageData<BaseEntity> loadInitialPage(Void... params) {
			if(localOnly){
				return loadFromDao();
			}
			try {
				pageNumber = 1;
				ResultHolder holder = new ResultHolder();
				holder = apiClient.getMyFeedbacks(keyword,
						String.valueOf(pageNumber));
				if (holder.status == 2) {
					token = holder.message;
					totalCount = holder.count;
					ArrayList<BaseEntity> items = holder.extra == null ? null
							: (ArrayList<BaseEntity>) holder.extra;
					PageData<BaseEntity> data = new PageData<BaseEntity>();
					data.total = totalCount;
					data.items = items;
					return data;
				}else{
					return loadFromStore();
						}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return loadFromStore();
		}

		/**
		 * A null result is reported as state 3, which shows the reload panel; any other result is
		 * reported as state 1.
		 */
		protected void deliverResult(PageData<BaseEntity> data) {
			if (data == null) {
				callback.onItemLongClick(3, data);
				return;

			}
			callback.onItemLongClick(1, data);

		}

		@Override
		protected PageData<BaseEntity> doInBackground(Void... params) {
			return loadInitialPage(params);
		}

		@Override
		protected void onPostExecute(PageData<BaseEntity> result) {
			deliverResult(result);
		}
	}

	private class NextPageTask extends AsyncTask<Integer, Void, PageData<BaseEntity>> {
		private ItemListener<PageData<BaseEntity>> callback;

		private NextPageTask(ItemListener<PageData<BaseEntity>> callback) {
			this.callback = callback;
		}

		protected PageData<BaseEntity> loadNextPage(Integer... params) {
			try {
				// The page after pageNumber is requested, so after the initial page 1 the calls ask
				// for 2, 3 and so on; pageNumber advances only when that page arrives.
				int nextPage = pageNumber + 1;
				ResultHolder holder = new ResultHolder();
				holder = apiClient.getMyFeedbacks(keyword,
						String.valueOf(nextPage));
				if (holder.status == 2) {
					pageNumber = nextPage;
					token = holder.message;
					ArrayList<BaseEntity> items = holder.extra == null ? null
							: (ArrayList<BaseEntity>) holder.extra;
					PageData<BaseEntity> data = new PageData<BaseEntity>();
					// A count of Integer.MAX_VALUE leaves totalCount as it was; any other count
					// replaces it.
					if (holder.count < Integer.MAX_VALUE) {
						totalCount = holder.count;
					}
					data.total = totalCount;
					data.items = items;
					return data;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return null;
		}

		/**
		 * A null result is reported as state 4, which shows the retry view; any other result is
		 * reported as state 2, which appends the rows.
		 */
		protected void deliverResult(PageData<BaseEntity> data) {
			if (data == null) {
				callback.onItemLongClick(4, data);
				return;

			}
			callback.onItemLongClick(2, data);

		}

		@Override
		protected PageData<BaseEntity> doInBackground(Integer... params) {
			return loadNextPage(params);
		}

		@Override
		protected void onPostExecute(PageData<BaseEntity> result) {
			deliverResult(result);
		}
	}
}
