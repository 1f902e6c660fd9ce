/*
 * Shows recent messages from HctController.getRecentMessages in a PageCallback list view, falling
 * back to the local MessagesDao when the first load fails. setCallback starts the first load,
 * loadMore starts NextPageTask, and refresh starts RefreshTask, which replaces the whole list. The
 * tasks set pageNumber and totalCount on the worker thread. items, loadingMore and the panel
 * visibility change only in the two handlers, which run on the main thread. listView is stored by
 * setCallback and must be set before any task result arrives.
 */
package com.garbelor.greenservice.ui.list;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.database.MessagesDao;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.MessagesListEntity;
import com.garbelor.greenservice.ui.adapter2.ItemListener;
import com.garbelor.greenservice.ui.adapter2.PageData;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PageLoader.PageCallback;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages recent messages into a PageCallback list view. Initial loads report state 1 or 3 and next
 * pages report 2 or 4 through onItemLongClick; RefreshTask reports 2 or 4 through onItemClick.
 */
public class MessagesListPresenter implements PageLoader<BaseEntity>,ItemListener<PageData<BaseEntity>> {
	
	/**
	 * Every task calls getRecentMessages through this client, with no paging argument.
	 */
	private HctController apiClient=null;
	private ArrayList<BaseEntity> items;
	private Activity activity;
	private View rootView;
	/**
	 * Set to 1 by the initial and refresh loads and incremented by each NextPageTask before its
	 * request.
	 */
	private int pageNumber;
	/**
	 * loadMore stops once items.size() reaches this count; an empty page lowers it to
	 * items.size().
	 */
	private int totalCount;
	/**
	 * Stored by setCallback and loadMore and called by every handler branch.
	 */
	private PageCallback<BaseEntity> listView;
	/**
	 * Set by loadMore and reset by the state 1 and state 2 handlers; isLoading returns it.
	 */
	private boolean loadingMore;
	
	public MessagesListPresenter(Activity activity,View rootView){
		apiClient=new HctController(activity);
		items=new ArrayList<BaseEntity>();
		this.activity=activity;
		this.rootView=rootView;
	}
	
	
	
	
	@Override
	public int getTotal() {
		return totalCount;
	}


	@Override
	public void onItemClick(int state, PageData<BaseEntity> result) {
		switch (state) {
		case 2:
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
	
	/**
	 * The start argument is not read; the refresh always fetches the same recent list.
	 */
	public void refresh(long start){
		new RefreshTask(this).execute();
	}

	@Override
	public void onItemLongClick(int state, PageData<BaseEntity> result) {
		switch (state) {
		case 2:
			loadingMore = false;
			// The task normally set totalCount before delivery; this only covers a count still at
			// 0.
			if (this.totalCount == 0) {
				this.totalCount = result.total;
			}
			if (result.items == null) {
				listView.setFooterVisible(false);
				break;
			}
			// For example, with 30 items held and totalCount 50, an empty page sets totalCount to
			// 30, so the next loadMore returns immediately.
			if (result.items.size() == 0) {
				this.totalCount=items.size();
				listView.setFooterVisible(false);
				break;
			}
			this.items.addAll(result.items);
			listView.appendItems(result.items);
			break;
		case 1:
			// totalCount below 1 means neither the server nor the local list had any messages, so
			// the empty panel replaces the list.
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
			// A null or empty item list also lowers totalCount to items.size() and hides the
			// footer, so paging does not start.
			if(result.items==null||result.items.size()==0){
				this.totalCount=items.size();
				listView.setFooterVisible(false);
				break;
			}
			
		
		}
			this.items.addAll(result.items);
			listView.appendItems(result.items);
			break;
		case 3:
			// 加载失败
			rootView.findViewById(R.id.lyt_default_list_load).setVisibility(
					View.GONE);
			// The reload button gets a fresh listener on each failure; it shows the loading panel
			// and reruns InitialLoadTask.
			final View reloadView=rootView.findViewById(R.id.lyt_default_list_reload);
			reloadView.setVisibility(View.VISIBLE);
			
			final Button reload=(Button) reloadView.findViewById(R.id.btn_default_list_reload);
			reload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);
					new InitialLoadTask(MessagesListPresenter.this).execute();
				}
			});
			break;
		case 4:
			// 加载下一页数据失败
			listView.setFooterVisible(false);
			// The retry view replaces the footer. Its button hides the view again and restarts
			// NextPageTask.
			listView.setLoadingVisible(true);
			Button reloading = (Button) listView.getLoadingView().findViewById(
					R.id.btn_reloading);
			reloading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.setFooterVisible(true);
					listView.setLoadingVisible(false);
					new NextPageTask(MessagesListPresenter.this).execute(items.size());
				}
			});
			break;
	}
	}

	@Override
	public void loadMore(PageCallback<BaseEntity> callback) {
		// For example, with 20 of 50 items held a page is requested. An empty list means the
		// initial load has not delivered yet, so nothing is fetched.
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
	
	
	/**
	 * Fetches recent messages on the worker thread and sets pageNumber to 1 and totalCount to the
	 * server count before onItemClick runs.
	 */
	private class RefreshTask extends AsyncTask<Long, Void, PageData<BaseEntity>> {
		private ItemListener<PageData<BaseEntity>> callback;

		private RefreshTask(ItemListener<PageData<BaseEntity>> callback) {
			this.callback = callback;
		}

		protected PageData<BaseEntity> loadRefreshPage(Long... params) {
			try {
				pageNumber = 1;
				ResultHolder holder = new ResultHolder();
				holder = apiClient.getRecentMessages();
				// Only status 2 yields data; any other status or an exception returns null, which
				// deliverResult turns into state 4.
				if (holder.status == 2) {
					totalCount = holder.count;
					ArrayList<BaseEntity> items = holder.extra == null ? null
							: (ArrayList<BaseEntity>) holder.extra;
					PageData<BaseEntity> data = new PageData<BaseEntity>();
					data.total = totalCount;
					data.items = items;
					return data;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void deliverResult(PageData<BaseEntity> data) {
			if (data == null) {
				callback.onItemClick(4, data);
				return;

			}
			callback.onItemClick(2, data);

		}

		@Override
		protected PageData<BaseEntity> doInBackground(Long... params) {
			return loadRefreshPage(params);
		}

		@Override
		protected void onPostExecute(PageData<BaseEntity> result) {
			deliverResult(result);
		}
	}
	
	
	
	private class InitialLoadTask extends AsyncTask<Void, Void, PageData<BaseEntity>> {
		private ItemListener<PageData<BaseEntity>> callback;

		private InitialLoadTask(ItemListener<PageData<BaseEntity>> callback) {
			this.callback = callback;
		}
		/**
		 * Fallback for the first load. It reads queryRecentList and returns null for an empty
		 * list, so the reload panel appears; otherwise totalCount becomes the list size.
		 */
		private PageData<BaseEntity> loadFromDao(){
			 MessagesDao MDao=new MessagesDao(activity);
			 List<MessagesListEntity.MessagesEntity> list=MDao.queryRecentList();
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
		 * Runs on the worker thread. When the server answers with a status other than 2 or throws,
		 * the local list is used instead.
		 */
		protected PageData<BaseEntity> loadInitialPage(Void... params) {
			try {
				pageNumber = 1;
				ResultHolder holder = new ResultHolder();
				holder = apiClient.getRecentMessages();
				if (holder.status == 2) {
					totalCount = holder.count;
					ArrayList<BaseEntity> items = holder.extra == null ? null
							: (ArrayList<BaseEntity>) holder.extra;
					PageData<BaseEntity> data = new PageData<BaseEntity>();
					data.total = totalCount;
					data.items = items;
					return data;
				}else{
					return loadFromDao();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return loadFromDao();
		}

		/**
		 * null maps to state 3 and data to state 1, both handled by onItemLongClick.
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
				pageNumber++;
				ResultHolder holder = new ResultHolder();
				holder = apiClient.getRecentMessages();
				if (holder.status == 2) {
					ArrayList<BaseEntity> items = holder.extra == null ? null
							: (ArrayList<BaseEntity>) holder.extra;
					PageData<BaseEntity> data = new PageData<BaseEntity>();
					// totalCount is updated from holder.count unless that count equals
					// Integer.MAX_VALUE.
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
		 * null maps to state 4, which shows the retry view; data maps to state 2, which appends
		 * the rows.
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
