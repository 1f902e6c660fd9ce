/*
 * Fetches open-case feedback pages through HctController.getOpencaseFeedbacks, keyed by keyword
 * and page number, and feeds them to a PageCallback while switching the loading, empty, reload and
 * list views under rootView. setCallback starts the first load and loadMore asks for the next
 * page. Both tasks call the service in the background and return a PageData (or null on failure)
 * to onItemLongClick on the UI thread. refresh clears the held items and list rows before
 * rerunning the first-page task. The fields page, total, cursor, items and loading are shared by
 * tasks and handlers, and setCallback must run before loadMore or refresh.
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

/**
 * Loads feedback pages through HctController and drives the list, loading, empty and reload views
 * under rootView. Its tasks report back through onItemLongClick: 1 or 3 for the first page, 2 or 4
 * for later pages.
 */
public class PagedListLoader implements PageLoader<BaseEntity>, ItemListener<PageData<BaseEntity>> {
	
	/**
	 * total bounds loadMore and selects the empty layout when below 1; page is the last page
	 * fetched with status 2.
	 */
	private int total, page;
	private HctController service = null;
	private ArrayList<BaseEntity> items;
	private PageCallback<BaseEntity> listView;
	private String keyword = "";
	/**
	 * Replaced by holder.message after each successful load.
	 */
	private String cursor = "";
	private boolean loading;
	private Activity activity;
	private View rootView;
		
	public PagedListLoader(Activity activity, View rootView, String keyword, String cursor) {
		service = new HctController(activity);
		items = new ArrayList<BaseEntity>();
		this.activity = activity;
		this.rootView = rootView;
		this.keyword = keyword;
		this.cursor = cursor;
	}
	
	@Override
	public int getTotal() {
		return total;
	}
	
	@Override
	public void setCallback(final PageCallback<BaseEntity> listView) {
		// With nothing held, starts the first-page fetch under the loading layout. Otherwise it
		// only replays the held items into the given callback and does not store it.
		if (items.isEmpty()) {
			if (rootView.findViewById(R.id.lyt_default_list_load) != null) {
				rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
			}
			if (rootView.findViewById(R.id.lyt_default_list_empty) != null) {
				rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
			}
			this.listView = listView;
			new LoadFirstPageTask(this).execute();
		} else {
			listView.appendItems(items);
		}
	}
	
	@Override
	public void loadMore(PageCallback<BaseEntity> listView) {
		// Runs only when 0 < items.size() < total. For example, 20 held with total 45 fires, while
		// 45 held does not.
		if (items.size() < total && items.size() != 0) {
			// Uses the callback stored earlier, so a prior setCallback is required.
			this.listView.setFooterVisible(true);
			loading = true;
			this.listView = listView;
			new LoadMoreTask(this).execute(items.size());
		}
	}
	
	private class LoadFirstPageTask extends AsyncTask<Void, Void, PageData<BaseEntity>> {
		private ItemListener<PageData<BaseEntity>> listener;
		private LoadFirstPageTask(ItemListener<PageData<BaseEntity>> listener) {
			this.listener = listener;
		}
		
		@Override
		protected PageData<BaseEntity> doInBackground(Void... params) {
			return loadFirstPage();
		}
		@Override
		protected void onPostExecute(PageData<BaseEntity> result) {
			deliverResult(result);
		}
		protected void deliverResult(PageData<BaseEntity> result) {
			// A non-success status and a caught exception both produce null, which is reported as
			// 3.
			listener.onItemLongClick(result != null ? 1 : 3, result);
		}
		protected PageData<BaseEntity> loadFirstPage(Void... v) {
			PageData<BaseEntity> pageData = null;
			try {
				// Page numbering restarts here, so the next LoadMoreTask requests page 2.
				page = 1;
				ResultHolder holder = new ResultHolder();
				holder = service.getOpencaseFeedbacks(keyword, String.valueOf(page));
				// status 2 means the request succeeded
				if(holder.status == 2) {
					cursor = holder.message;
					// Written off the UI thread; onItemLongClick case 1 reads it afterwards to
					// decide between the empty and the list layout.
					total = holder.count;
					ArrayList<BaseEntity> result = (ArrayList<BaseEntity>)holder.extra;
					pageData = new PageData<BaseEntity>();
					pageData.total = total;
					pageData.items = (ArrayList<BaseEntity>)result;
				}
			} catch (Exception e) {
				e.printStackTrace();
				pageData = null;
			}
			return pageData;
		}
	}
	
	private class LoadMoreTask extends AsyncTask<Integer, Void, PageData<BaseEntity>> {
		private ItemListener<PageData<BaseEntity>> listener;
		private LoadMoreTask(ItemListener<PageData<BaseEntity>> listener) {
			this.listener = listener;
		}
		
		@Override
		protected PageData<BaseEntity> doInBackground(Integer... params) {
			return loadMore(params);
		}
		@Override
		protected void onPostExecute(PageData<BaseEntity> result) {
			deliverResult(result);
		}
		protected PageData<BaseEntity> loadMore(Integer... params) {
			PageData<BaseEntity> pageData = null;
			try {
				// page advances only on status 2, so the retry after a failure requests the same
				// page again.
				int nextPage = page+1;
				ResultHolder holder = new ResultHolder();
				holder = service.getOpencaseFeedbacks(keyword, String.valueOf(nextPage));
				if(holder.status == 2) {
					page = nextPage;
					cursor = holder.message;
					ArrayList<BaseEntity> result = (ArrayList<BaseEntity>) holder.extra;					
					pageData = new PageData<BaseEntity>();
					// Integer.MAX_VALUE leaves the earlier total unchanged; any other count
					// replaces it.
					if (holder.count < Integer.MAX_VALUE) {
						total = holder.count;
					}
					pageData.total = total;
					pageData.items = (ArrayList<BaseEntity>)result;
				}
			} catch (Exception e) {
				e.printStackTrace();
				pageData = null;
			}
			return pageData;
		}
		protected void deliverResult(PageData<BaseEntity> result) {
			listener.onItemLongClick(result != null ? 2 : 4, result);
		}
	}
	
	// what: 2 = page loaded, 4 = loading failed
	@Override
	public void onItemClick(int what, PageData<BaseEntity> item) {
		switch (what) {
		case 2 :
			// Clears held items and rows before adding the page, so the page replaces the list. An
			// empty page then sets total to 0.
			items.clear();
			listView.clearItems();
			loading = false;
			if (total == 0)	total = item.total;
			if (item.items == null) { listView.setFooterVisible(false); return; }
			if (item.items.size() == 0) { total = items.size(); listView.setFooterVisible(false); return; }
			items.addAll(item.items);
			listView.showRefreshed((ArrayList<BaseEntity>)item.items);
			break;
		case 4 :				
			listView.showRefreshed(null);
			break;
		}		
	}

	// what: 1 = first page loaded, 2 = next page loaded, 3 = first page failed, 4 = next page failed
	@Override
	public void onItemLongClick(int what, PageData<BaseEntity> item) {
		switch (what) {
		case 2 :
			loading = false;
			if (total == 0)	total = item.total;
			if (item.items == null) { listView.setFooterVisible(false); return; }
			// An empty page pins total to the held count, e.g. 40 held and total 45 gives total
			// 40, which ends paging.
			if (item.items.size() == 0) { total = items.size(); listView.setFooterVisible(false); return; }
			items.addAll(item.items);
			listView.appendItems((ArrayList<BaseEntity>)item.items);
			break;
		case 1 :
			// A server count below 1 shows the empty layout and hides the list, reload and loading
			// views.
			if (total < 1) {
				loading = false;
				listView.setFooterVisible(false);
				rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
				rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
				rootView.findViewById(R.id.lst_default_list).setVisibility(View.GONE);
				rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.VISIBLE);
				return;
			} else {
				rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
				rootView.findViewById(R.id.lst_default_list).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
				rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
			}
			loading = false;
			if (total == 0)	total = item.total;
			// Appends to the held list, which is empty on a first load because setCallback and
			// refresh only start this task after nothing is held.
			if (item.items.size() == 0) { total = items.size(); listView.setFooterVisible(false); return; }
			items.addAll(item.items);
			listView.appendItems((ArrayList<BaseEntity>)item.items);
			break;
		case 3 :
			rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
			// Each failure attaches a fresh listener that shows the loading layout and restarts
			// LoadFirstPageTask with this loader.
			final View reloadView = rootView.findViewById(R.id.lyt_default_list_reload);
			reloadView.setVisibility(View.VISIBLE);
			Button button = (Button)reloadView.findViewById(R.id.btn_default_list_reload);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);
					new LoadFirstPageTask(PagedListLoader.this).execute();
				}
			});
			break;
		case 4 :
			// Replaces the footer with the callback's loading view, whose retry button reruns
			// LoadMoreTask for the same page.
			listView.setFooterVisible(false);
			listView.setLoadingVisible(true);
			Button reloading = (Button)listView.getLoadingView().findViewById(R.id.btn_reloading);
			reloading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					listView.setFooterVisible(true);
					listView.setLoadingVisible(false);
					new LoadMoreTask(PagedListLoader.this).execute(items.size());
				}
			});
			break;
		}
	}
	
	@Override
	public boolean isLoading() { return loading;	}
	
	/**
	 * Clears the held items and the callback before reloading, so the first page arrives through
	 * onItemLongClick case 1 into an empty list.
	 */
	public void refresh() {
		items.clear();
		listView.clearItems();
		// Puts the layouts back into the same state that setCallback shows for a first load, and
		// hides the footer.
		rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
		rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
		listView.setFooterVisible(false);
		new LoadFirstPageTask(this).execute();
	}
}
