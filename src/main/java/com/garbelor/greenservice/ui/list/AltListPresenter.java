/*
 * Runs a paged list of BaseEntity rows fetched through HctController.getRecentExamPages, keeps the
 * fetched rows in items and switches the root view between its loading, list, empty and reload
 * layouts. setCallback starts the first fetch on an InitialLoadTask, and loadMore starts a
 * LoadMoreTask once rows are held but fewer than total. Each task fetches off the UI thread and
 * then, from onPostExecute, calls onItemLongClick: code 1 or 3 for the first page, code 2 or 4 for
 * later pages, where the higher code means the result was null. The presenter and both tasks share
 * total, pageNumber and items.
 */
package com.garbelor.greenservice.ui.list;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.ui.adapter2.ItemListener;
import com.garbelor.greenservice.ui.adapter2.PageData;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;

public class AltListPresenter implements PageLoader<BaseEntity>, ItemListener<PageData<BaseEntity>>{

	/**
	 * Set by loadMore while a later page is being fetched and cleared when a page result is
	 * handled; isLoading returns it.
	 */
	private boolean loading;
	private PageCallback<BaseEntity> listView;
	/**
	 * Row count from the data source; loadMore stops once items reaches it, and an empty page
	 * lowers it to the rows already held.
	 */
	private int total;
	private int pageNumber;
	private HctController dataSource = null;
	/**
	 * Rows appended to the view so far, in order; setCallback passes them to a new callback
	 * instead of fetching again.
	 */
	private ArrayList<BaseEntity> items = new ArrayList<BaseEntity>();;
	private View rootView;
	private Activity activity;
	
	public AltListPresenter(Activity activity,View rootView) {
		dataSource = new HctController(activity);
		this.activity = activity;
		this.rootView = rootView;
	}
	
	@Override
	public int getTotal() {
		return total;
	}
	
	@Override
	public void onItemClick(int activeWhat, PageData<BaseEntity> data) {
		// Code 2 replaces the list with a refreshed page, so held rows and view rows are cleared
		// before anything is added. After an empty refresh, total drops to 0 and loadMore stays
		// idle. Code 4 passes null to showRefreshed, and other codes are ignored.
		switch(activeWhat) {
		case 2:
			items.clear();
			listView.clearItems();
			loading = false;
			if (total == 0) {
				total = data.total;
			}
			if (data.items == null) {
				listView.setFooterVisible(false);
				return ;
			}
			if (data.items.size() == 0) {
				total = items.size();
				listView.setFooterVisible(false);
				return ;
			}
			items.addAll(data.items);
			listView.showRefreshed(data.items);
			break;
		case 4:
			listView.showRefreshed(null);
			break;
		}
	}
	
	@Override
	public void setCallback(PageCallback<BaseEntity> callback) {
		// With no rows held, the loading layout is shown and a first fetch starts; the callback is
		// stored before the task runs so the result has a view to report to. Otherwise the cached
		// rows go to the callback with no request.
		if (items.isEmpty()) {
			if(rootView.findViewById(R.id.lyt_default_list_load) != null){
				rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
			}
			if(rootView.findViewById(R.id.lyt_default_list_empty) != null){
				rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
			}
			
			this.listView = callback;
			new InitialLoadTask(this).execute();
		} else {
			callback.appendItems(items);
		}
	}
	
	@Override
	public void onItemLongClick(int activeWhat, PageData<BaseEntity> data) {
		// Codes come from the tasks: 1 first page loaded, 2 later page loaded, 3 first page
		// failed, 4 later page failed. All of them run on the UI thread.
		switch(activeWhat) {
		case 1:
			// A first page with total below 1 shows only the empty layout and adds nothing to
			// items.
			if (total < 1) {
				loading = false;
				listView.setFooterVisible(false);
				rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
				rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
				rootView.findViewById(R.id.lst_default_list).setVisibility(View.GONE);
				rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.VISIBLE);
				return ;
			}
			rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
			rootView.findViewById(R.id.lst_default_list).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
			rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
			loading = false;
			if (total == 0) {
				total = data.total;
			}
			// An empty page sets total to the rows already held, so the items.size() >= total
			// check in loadMore blocks further requests.
			if (data.items.size() == 0) {
				total = items.size();
				listView.setFooterVisible(false);
				return ;
			}
			items.addAll(data.items);
			listView.appendItems(data.items);
			break;
		case 2:
			loading = false;
			if (total == 0) {
				total = data.total;
			}
			if (data.items == null) {
				listView.setFooterVisible(false);
				return ;
			}
			if (data.items.size() == 0) {
				total = items.size();
				listView.setFooterVisible(false);
				return ;
			}
			items.addAll(data.items);
			listView.appendItems(data.items);
			break;
		case 3: 
			rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
			// The reload button re-runs the first-page fetch and shows the loading layout again;
			// each failure sets a new click listener, replacing the earlier one.
			final View reloadView = rootView.findViewById(R.id.lyt_default_list_reload);
			reloadView.setVisibility(View.VISIBLE);
			Button reload = (Button)reloadView.findViewById(R.id.btn_default_list_reload);
			reload.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);
					//重新加载数据
					new InitialLoadTask(AltListPresenter.this).execute();
				}
			});
			break;
		case 4:
			//加载更多时的失败情况，与重试按钮相对应
			listView.setFooterVisible(false);
			listView.setLoadingVisible(true);
			// Retry restarts the later-page fetch with the current row count, as loadMore does.
			Button btn = (Button)listView.getLoadingView().findViewById(R.id.btn_reloading);
			btn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.setFooterVisible(true);
					listView.setLoadingVisible(false);
					new LoadMoreTask(AltListPresenter.this).execute(items.size());
				}
			});
			break;
		} 
		
	}

	@Override
	public void loadMore(PageCallback<BaseEntity> callback) {
		// Nothing is requested before the first page has added rows, or once all rows are held;
		// with total 50, 20 held rows go on and 50 stop.
		if (items.size() >= total || items.size() == 0) {
			return ;
		}
		// The footer is shown on the view stored earlier; the new callback replaces it on the next
		// line.
		listView.setFooterVisible(true);//显示正在加载
		loading = true;
		listView = callback;
		new LoadMoreTask(this).execute(items.size());
	}
	
	@Override
	public boolean isLoading() {
		return loading;
	}
	
	/**
	 * Fetches the first page off the UI thread and hands the listener code 1 with data, or code 3
	 * with null.
	 */
	private class InitialLoadTask extends AsyncTask<Void, Void, PageData<BaseEntity>> {

		private ItemListener<PageData<BaseEntity>> listener;
		
		private InitialLoadTask(ItemListener<PageData<BaseEntity>> listener) {
			this.listener = listener;
		}
		
		@Override
		protected PageData<BaseEntity> doInBackground(Void... args) {
			return requestFirstPage(args);
		}
		@Override
		protected void onPostExecute(PageData<BaseEntity> data) {
			deliverFirstPage(data);
		}
		protected PageData<BaseEntity> requestFirstPage(Void... args) {
			try {
				// pageNumber restarts at 1, and total is written here on the background thread
				// before onPostExecute reads it.
				pageNumber = 1;
                ResultHolder holder = new ResultHolder();
                holder = dataSource.getRecentExamPages();//数据请求
                // Only status 2 produces data; any other status, or an exception, returns null and
                // takes the failure path.
                if (holder.status == 2) {
                	total = holder.count;
                	ArrayList<BaseEntity> list = (ArrayList<BaseEntity>) holder.extra;
                	PageData<BaseEntity> data = new PageData<BaseEntity>();
                	data.total = total;
                	data.items = list;
                	return data;
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		protected void deliverFirstPage(PageData<BaseEntity> data) {
			if (data == null) {
				listener.onItemLongClick(3,data);
				return ;
			}
			listener.onItemLongClick(1,data);
		}
	}
	
	/**
	 * Fetches a later page and reports code 2 with data, or code 4 with null.
	 */
	private class LoadMoreTask extends AsyncTask<Integer, Void, PageData<BaseEntity>> {

		private ItemListener<PageData<BaseEntity>> listener;
		
		private LoadMoreTask(ItemListener<PageData<BaseEntity>> listener) {
			this.listener = listener;
		}
		
		@Override
		protected PageData<BaseEntity> doInBackground(Integer... args) {
			return requestMore(args);
		}
		@Override
		protected void onPostExecute(PageData<BaseEntity> data) {
			deliverMore(data);
		}
		protected PageData<BaseEntity> requestMore(Integer... args) {
			// pageNumber advances before the request, even if the request then fails.
			pageNumber ++;
			try {
                ResultHolder holder = new ResultHolder();
                holder = dataSource.getRecentExamPages();
                if (holder.status == 2) {
                	ArrayList<BaseEntity> list = (ArrayList<BaseEntity>) holder.extra;
                	PageData<BaseEntity> data = new PageData<BaseEntity>();
                	// total follows the returned count unless the count equals Integer.MAX_VALUE,
                	// in which case the earlier total is kept; a count of 60 sets total to 60.
                	if (holder.count < Integer.MAX_VALUE) {
                		total = holder.count;
                	}
                	data.total = total;
                	data.items = list;
                	return data;
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		protected void deliverMore(PageData<BaseEntity> data) {
			if (data == null) {
				listener.onItemLongClick(4,data);
				return ;
			}
			listener.onItemLongClick(2,data);
		}
	}

}
