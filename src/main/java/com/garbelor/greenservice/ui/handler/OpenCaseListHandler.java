/*
 * Drives a paged list of open-case feedback entries fetched through HctController, and is both the
 * list's page loader and the receiver of its own background results. setCallback starts a
 * first-page fetch or replays cached items, loadMore fetches the next page, refersh reloads from
 * page one, and refreshTop performs a pull-to-refresh. Each fetch runs in an AsyncTask whose
 * onPostExecute reports back with a numeric code: FirstBackgroundTask and BackgroundTask call
 * onItemLongClick, and TopBackgroundTask calls onItemClick. The tasks write pageNo, mMaxItems and
 * dialPhone from doInBackground, while mValues and the callback are updated when results are
 * delivered. setCallback must run before loadMore or refersh, since both use mCallback.
 */
package com.garbelor.greenservice.ui.handler;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.FeedBackDao;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.FeedBackListEntity;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.ItemListener;
import com.garbelor.greenservice.ui.adapter2.PageData;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表线程
 */
public class OpenCaseListHandler  implements
        PageLoader<BaseEntity>,
        ItemListener<PageData<BaseEntity>> {

	public static final int GET_DIALPHONE_SUCCESS = 0x1111;
    private HctController mController = null;
    
    /**
     * Page number of the last request. The first and top loads reset it to 1, and each
     * BackgroundTask raises it by one, then lowers it again if that fetch fails.
     */
    private int pageNo;
    
    /**
     * Every item loaded so far, in display order. setCallback replays it to a new callback instead
     * of fetching again.
     */
    private ArrayList<BaseEntity> mValues = new ArrayList<BaseEntity>();
    /**
     * Total item count reported by the server. loadMore stops once mValues reaches it, and a value
     * below 1 after the first load shows the empty layout.
     */
    private int mMaxItems;
    
    /**
     * True from loadMore until the next-page result arrives, and returned by isLoading.
     */
    private boolean mLoading;
    
    private String mPersonId="";
    
	/**
	 * Replaced with ret.message on each successful fetch, so getDialPhone returns the value from
	 * the latest response.
	 */
	private String dialPhone;
	private Activity mActivity;
	/**
	 * Holds the load, reload, empty and list layouts whose visibility the handler switches.
	 */
	private View mConvertView;
    
    /**
     * Only stores its arguments; no loading starts until setCallback is called.
     */
    public OpenCaseListHandler(Activity activity,View convertView,String personId,String dialPhone) {
        mController = new HctController(activity);
        this.mActivity=activity;
        this.mConvertView=convertView;
        this.mPersonId=personId;
        this.dialPhone=dialPhone;
    }
    
    public String getDialPhone() {
		return dialPhone;
	}

	/**
	 * Returns the handler's own list rather than a copy, so changes made through it also change
	 * what setCallback replays.
	 */
	public ArrayList<BaseEntity> getValues() {
        return mValues;
    }
    
	/**
	 * Receives TopBackgroundTask results. Code 2 replaces the whole list with the fresh first
	 * page, and code 4 reports a failed refresh by passing null to showRefreshed.
	 */
	@Override
	public void onItemClick(int code,
			PageData<BaseEntity> result) {
		if (code == 2) {
            mValues.clear();
            mCallback.clearItems();
            mLoading = false;
            if (mMaxItems == 0) {
                mMaxItems = result.total;
            }
            if( result.items == null ) {
                mCallback.setFooterVisible(false);
                return;
            }
            else if( result.items.size() == 0 ) {
                // After the clear, mValues.size() is 0, so an empty refreshed page sets the total
                // to 0 and loadMore will not fire.
                mMaxItems = mValues.size();
                mCallback.setFooterVisible(false);
                return;
            }
            mValues.addAll(result.items);
            mCallback.showRefreshed(result.items);
        }
        else if (code == 4) {
            mCallback.showRefreshed(null);
        }


	}

	    /**
	     * Receives FirstBackgroundTask results (1 for success, 3 for failure) and BackgroundTask
	     * results (2 for success, 4 for failure), and updates both the adapter callback and the
	     * surrounding layouts.
	     */
	    @Override
	    public void onItemLongClick(int code, PageData<BaseEntity> result) {

	        if (code == 2) { // for next result
	            mLoading = false;
	            if (mMaxItems == 0) {
	                mMaxItems = result.total;
	            }
	            if( result.items == null ) {
	                mCallback.setFooterVisible(false);
	                return;
	            }
	            else if( result.items.size() == 0 ) {
	                // With no more items, pinning the total to the current count makes loadMore's
	                // size check fail. For example, 20 loaded with a total of 30 followed by an
	                // empty page gives a total of 20, so no further fetch is made.
	                mMaxItems = mValues.size();
	                mCallback.setFooterVisible(false);
	                return;
	            }
	            mValues.addAll(result.items);
	            mCallback.appendItems(result.items);
	        }
	        else if (code == 1) { // for first result
	            // mMaxItems was already set from ret.count in doInBackground. A count under 1
	            // means there is nothing to show, so the empty layout replaces the list.
	            if (mMaxItems < 1) {

	                mLoading = false;
	                mCallback.setFooterVisible(false);
	                
	                mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
				    mConvertView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
				    mConvertView.findViewById(R.id.lst_default_list).setVisibility(View.GONE);
				    mConvertView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.VISIBLE);
				         
	            }else{
				    mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
				    mConvertView.findViewById(R.id.lst_default_list).setVisibility(View.VISIBLE);
				    mConvertView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
                    mConvertView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
	                    mLoading = false;
	                    if (mMaxItems == 0) {
	                        mMaxItems = result.total;
	                    }
	                    if( result.items.size() == 0 ) {
	                        mMaxItems = mValues.size();
	                        mCallback.setFooterVisible(false);
	                    }
	                    else {
	                        mValues.addAll(result.items);
	                        mCallback.appendItems(result.items);
	                    }


	            }
	             
	        }
	         else if (code == 3) { // load fail at first
	            	mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
				    // The first load failed, so the reload panel is shown. Its button shows the
				    // loading layout again and restarts a page-one fetch.
				    final View reloadView=mConvertView.findViewById(R.id.lyt_default_list_reload);
				    reloadView.setVisibility(View.VISIBLE);
				    Button btnReload=(Button)reloadView.findViewById(R.id.btn_default_list_reload);
				    btnReload.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
					    	 mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
						    	 reloadView.setVisibility(View.GONE);
						    		new FirstBackgroundTask(OpenCaseListHandler.this).execute();
						}
					});
	        }else if(code == 4 ){
	        		 // A next-page fetch failed, so the footer is hidden and the loading view's
	        		 // retry button is shown. Pressing it re-runs BackgroundTask, and since the
	        		 // failed task already lowered pageNo, the retry asks for the same page.
	        		 mCallback.setFooterVisible(false);
	                 mCallback.setLoadingVisible(true);
	                 Button btnReload=(Button)mCallback.getLoadingView().findViewById(R.id.btn_reloading);
	     			 btnReload.setOnClickListener(new View.OnClickListener() {
							
								@Override
								public void onClick(View v) {
						    	 mCallback.setFooterVisible(true);
		                    	 mCallback.setLoadingVisible(false);
		                    	 new BackgroundTask(OpenCaseListHandler.this).execute(mValues.size());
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
        // With nothing cached, the loading layout is shown and page one is fetched; the null
        // checks allow these layouts to be absent from mConvertView. Otherwise the cached items go
        // to the new callback without a network call.
        if (mValues.isEmpty()) {
        	if(mConvertView.findViewById(R.id.lyt_default_list_load) != null){
        		mConvertView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
        	}
            if(mConvertView.findViewById(R.id.lyt_default_list_empty) != null){
        	mConvertView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
            }
            // mCallback must be set before the task starts, because its result is delivered
            // through it.
            mCallback=callback;
        	new FirstBackgroundTask(this).execute();
        }
        else {
            mCallback = callback;
            callback.appendItems(mValues);
        }
    }


    private PageCallback<BaseEntity> mCallback;
    @Override
    public void loadMore(PageCallback<BaseEntity> callback) {
        // Fetches only when some items are loaded and fewer than the total. For example, 10 of 25
        // loaded requests the next page, while 25 of 25 does nothing. setFooterVisible is called
        // on the previously stored callback before the new one replaces it.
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
    /**
     * Clears the list and adapter, shows the loading layout and reloads from page one. The result
     * arrives at onItemLongClick with code 1 or 3.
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
	 * Reloads page one through TopBackgroundTask, and onItemClick then replaces the list with the
	 * result.
	 */
	public void refreshTop(long lastUpdateTime) {
		new TopBackgroundTask(this).execute();
	}
	
    
    /**
     * Fetches page one for the initial load and for refersh, then reports to onItemLongClick with
     * code 1 on success or 3 on failure.
     */
    private class FirstBackgroundTask extends AsyncTask<Void,Void,PageData<BaseEntity>> {
    	private ItemListener<PageData<BaseEntity>> mResponseHandler;

        private FirstBackgroundTask(
                ItemListener<PageData<BaseEntity>> responseHandler) {
            this.mResponseHandler = responseHandler;
        }

        @Override
        protected PageData<BaseEntity> doInBackground(Void... params) {
            PageData<BaseEntity> result;
            try {
              // Runs on the background thread and resets paging, so later loadMore calls request
              // page 2 onwards.
              pageNo=1;
        	  ResultHolder ret = new ResultHolder();
              ret = mController.getOpencaseFeedbacks(mPersonId,String.valueOf(pageNo));
              // Only status 2 yields a page. Any other status, or an exception, produces null,
              // which onPostExecute turns into the failure code.
              if(ret.status==2){//获取成功
              dialPhone = ret.message;
              mMaxItems = ret.count;
              // If ret.extra is not an ArrayList, the cast throws, and the catch below treats that
              // as a failed load.
              ArrayList<BaseEntity> values = (ArrayList<BaseEntity>)ret.extra;
              result = new PageData<BaseEntity>();
              result.total = mMaxItems;
              result.items = values;
              }else{
            	  result = null;
              }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
        
        /**
         * Builds a page from feedback rows in the local FeedBackDao. It returns null when there
         * are no rows; otherwise it sets both the page total and mMaxItems to the row count.
         */
        private PageData<BaseEntity> getDbFeedBackListResult(){
        	   FeedBackDao dbFeedBackController = new FeedBackDao(mActivity);
        	   List<FeedBackListEntity.FeedBackEntity> reData = dbFeedBackController.queryFeedBacks();
               ResultHolder ret = new ResultHolder();
               ret.extra = reData;
               ret.count = reData.size();
               ArrayList<BaseEntity> values = (ArrayList<BaseEntity>)ret.extra;
               PageData<BaseEntity> result = new PageData<BaseEntity>();
               if(reData != null){
            	   if(reData.size() > 0){
	            	   mMaxItems = ret.count;
	                   result.total = mMaxItems;
	                   result.items = values;      
            	   }else{
            		   result = null;
            	   }
               }else{
            	   result = null;
               }
        	return result;
        }
        
      /**
       * Works like getDbFeedBackListResult, but reads all rows through the FeedBackDao in the
       * database package.
       */
      private PageData<BaseEntity> getHistoryFeedBackListResult(){
      	   com.garbelor.greenservice.database.FeedBackDao dbFeedBackController = new com.garbelor.greenservice.database.FeedBackDao(mActivity);
      	   List<FeedBackListEntity.FeedBackEntity> reData = dbFeedBackController.queryAll();
             ResultHolder ret = new ResultHolder();
             ret.extra = reData;
             ret.count = reData.size();
             ArrayList<BaseEntity> values = (ArrayList<BaseEntity>)ret.extra;
             PageData<BaseEntity> result = new PageData<BaseEntity>();
             if(reData != null){
          	   if(reData.size() > 0){
	            	   mMaxItems = ret.count;
	                   result.total = mMaxItems;
	                   result.items = values;      
          	   }else{
          		   result = null;
          	   }
             }else{
          	   result = null;
             }
      	return result;
      }

        @Override
        protected void onPostExecute(PageData<BaseEntity> result) {
            if (result == null) {
                mResponseHandler.onItemLongClick(3, result);
            }
            else {
                mResponseHandler.onItemLongClick(1, result);
            }
        }  	
    }
    



    
    /**
     * Fetches page 1 again for a pull-to-refresh and reports through onItemClick with code
     * 2 or 4.
     */
    private class TopBackgroundTask extends AsyncTask<Long,Void,PageData<BaseEntity>> {
    	private ItemListener<PageData<BaseEntity>> mResponseHandler;

        private TopBackgroundTask(
                ItemListener<PageData<BaseEntity>> responseHandler) {
            this.mResponseHandler = responseHandler;
        }

        /**
         * Sends the same request as the first load. mMaxItems is overwritten here before
         * onItemClick runs, so result.total carries the freshly reported count.
         */
        @Override
        protected PageData<BaseEntity> doInBackground(Long... params) {
            PageData<BaseEntity> result;
            try {
                pageNo=1;
            	ResultHolder ret = new ResultHolder();
                ret = mController.getOpencaseFeedbacks(mPersonId,String.valueOf(pageNo));
                if(ret.status==2){//获取成功
                dialPhone = ret.message;
                mMaxItems = ret.count;
                ArrayList<BaseEntity> values = (ArrayList<BaseEntity>)ret.extra;
                result = new PageData<BaseEntity>();
                result.total = mMaxItems;
                result.items = values;
                }else{
              	  result = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(PageData<BaseEntity> result) {
            if (result == null) {
                mResponseHandler.onItemClick(4, result);
            }
            else {
                mResponseHandler.onItemClick(2, result);
            }
        }
    }
    

    /**
     * Fetches the page after pageNo for loadMore and for the retry button, then reports to
     * onItemLongClick with code 2 on success or 4 on failure.
     */
    private class BackgroundTask extends AsyncTask<Integer,Void,PageData<BaseEntity>> {
          private ItemListener<PageData<BaseEntity>> mResponseHandler;

         private BackgroundTask(
                 ItemListener<PageData<BaseEntity>> responseHandler) {
             this.mResponseHandler = responseHandler;
         }

         @Override
         protected PageData<BaseEntity> doInBackground(Integer... param) {
             PageData<BaseEntity> result;
             try {
            	 // pageNo is raised before the request, so with page 1 loaded this asks for page
            	 // 2.
            	 pageNo++;
            	 ResultHolder ret = new ResultHolder();
            	 ret = mController.getOpencaseFeedbacks(mPersonId,String.valueOf(pageNo));
                 if(ret.status==2){//获取成功
                  dialPhone = ret.message;
                  ArrayList<BaseEntity> values = (ArrayList<BaseEntity>)ret.extra;
                  result = new PageData<BaseEntity>();
                  // A count equal to Integer.MAX_VALUE leaves the previous total in place.
                  if(ret.count < Integer.MAX_VALUE) {
                     mMaxItems = ret.count;
                  }
                  result.total = mMaxItems;
                  result.items = values;
                 } else{
              	  result = null;
                  }
             } catch (Exception e) {
                 e.printStackTrace();
                 result = null;
             }

             return result;
         }

         @Override
         protected void onPostExecute(PageData<BaseEntity> result) {
             if (result == null) {
                 // Undoes the increment so a retry asks for the same page. For example, from page
                 // 2 the failed fetch of page 3 brings pageNo back to 2, and the retry requests
                 // page 3 again.
                 pageNo--;
                 mResponseHandler.onItemLongClick(4, result);
             }
             else {
                 mResponseHandler.onItemLongClick(2, result);
             }
         }
     }

}
