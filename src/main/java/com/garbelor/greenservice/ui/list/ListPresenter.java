/*
 * Runs a paged list of BaseEntity rows fetched through HctController.getRecentStudyData, keeps
 * them in items and switches the root view between its loading, list, empty and reload layouts.
 * setCallback launches an InitialLoadTask when nothing is held, and loadMore launches a
 * LoadMoreTask while fewer than total rows are held. Both tasks call the data source off the UI
 * thread and answer through onItemLongClick from onPostExecute: 1 or 3 after the first page, 2 or
 * 4 after later ones, with the odd-numbered failure codes carrying null. The tasks write total and
 * pageNumber, which the presenter reads.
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

public class ListPresenter implements PageLoader<BaseEntity>, ItemListener<PageData<BaseEntity>>{

	/**
	 * True from a loadMore request until its page result is handled; isLoading returns it.
	 */
	private boolean loading;
	private PageCallback<BaseEntity> listView;
	/**
	 * Count reported by the data source; it caps loadMore and shrinks to the rows held when a page
	 * comes back empty.
	 */
	private int total;
	private int pageNumber;
	private HctController dataSource = null;
	/**
	 * Every row already appended to the view; it lets setCallback refill a new callback without a
	 * request.
	 */
	private ArrayList<BaseEntity> items = new ArrayList<BaseEntity>();;
	private View rootView;
	private Activity activity;
	
	public ListPresenter(Activity activity,View rootView) {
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
		// Code 2 swaps in a refreshed page: items and the view are cleared first. A null list only
		// hides the footer, and an empty one also sets total to 0 because items was just cleared.
		// Code 4 calls showRefreshed with null.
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
		// When nothing is held, the loading layout appears, the callback is kept for the task's
		// result, and the first fetch begins; otherwise the held rows are appended to the callback
		// directly.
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
		// 1 and 2 carry loaded pages, 3 and 4 follow a null result from the first or a later
		// fetch; each call comes on the UI thread.
		switch(activeWhat) {
		case 1:
			// With total below 1, only the empty layout stays visible and the footer is hidden.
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
			// A null list ends the first page with the footer hidden and nothing added.
			if (data.items == null) {
				listView.setFooterVisible(false);
				return ;
			}
			// An empty page makes total equal the rows held, so later loadMore calls return at
			// once.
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
			// The reload button shows the loading layout again and repeats the first-page fetch;
			// its listener is replaced on every failure.
			final View reloadView = rootView.findViewById(R.id.lyt_default_list_reload);
			reloadView.setVisibility(View.VISIBLE);
			Button reload = (Button)reloadView.findViewById(R.id.btn_default_list_reload);
			reload.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);
					//重新加载数据
					new InitialLoadTask(ListPresenter.this).execute();
				}
			});
			break;
		case 4:
			//加载更多时的失败情况，与重试按钮相对应
			listView.setFooterVisible(false);
			listView.setLoadingVisible(true);
			// The retry button asks for the next page with the current row count, the same
			// argument loadMore passes.
			Button btn = (Button)listView.getLoadingView().findViewById(R.id.btn_reloading);
			btn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.setFooterVisible(true);
					listView.setLoadingVisible(false);
					new LoadMoreTask(ListPresenter.this).execute(items.size());
				}
			});
			break;
		} 
		
	}

	@Override
	public void loadMore(PageCallback<BaseEntity> callback) {
		// Requests wait until the first page has added rows and stop once items reaches total; 30
		// held rows of 90 go on, 90 of 90 stop.
		if (items.size() >= total || items.size() == 0) {
			return ;
		}
		// The footer shown here is on the previously stored view; callback replaces it on the next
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
	 * Runs the first-page request in the background and reports code 1, or code 3 when the result
	 * is null.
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
				// pageNumber is reset to 1, and total is filled in before the UI-thread handler
				// compares it with 1.
				pageNumber = 1;
                ResultHolder holder = new ResultHolder();
                holder = dataSource.getRecentStudyData();
                // Status 2 is the only value that produces a page; every other outcome, thrown
                // exceptions included, returns null.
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
	 * Runs a later-page request in the background and reports code 2, or code 4 for null.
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
			// The page counter moves on whether or not the request succeeds.
			pageNumber ++;
			try {
                ResultHolder holder = new ResultHolder();
                holder = dataSource.getRecentStudyData();
                if (holder.status == 2) {
                	ArrayList<BaseEntity> list = (ArrayList<BaseEntity>) holder.extra;
                	PageData<BaseEntity> data = new PageData<BaseEntity>();
                	// A count of Integer.MAX_VALUE leaves total unchanged; any other count
                	// replaces it, so 75 sets total to 75.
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
