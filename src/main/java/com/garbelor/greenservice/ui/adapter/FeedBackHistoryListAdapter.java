/*
 * Shows saved feedback records in a paged list built on PagedListAdapter, which supplies the items
 * and scroll handling while a FeedBackListPresenter loads the pages. Each row shows a series name,
 * a date, and content and title lines prefixed with label strings. Tapping a row opens the
 * feedback editor for a result, passing it the row's entity. A long press asks for confirmation,
 * deletes the entity through FeedBackDao and tells the presenter to reload. Both gestures are
 * handled by listeners attached to each row view.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.SubmitFeedBackActivityV3;
import com.garbelor.greenservice.database.FeedBackDao;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.FeedBackListEntity;
import com.garbelor.greenservice.ui.list.FeedBackListPresenter;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;

public class FeedBackHistoryListAdapter extends PagedListAdapter<BaseEntity> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    private ListView   mListView;
    private Activity   mActivity;
    private View       mConvertView;
    /**
     * This is the same loader passed to the superclass, kept under its concrete type so reload can
     * be called after a delete.
     */
    private FeedBackListPresenter mHandler;

    public FeedBackHistoryListAdapter(ListView listView, Activity activity, View convertView,
                                      int loadingViewResourceId, int reloadViewResourceId,
                                      PageLoader<BaseEntity> handler){
        super(listView, activity, loadingViewResourceId, reloadViewResourceId, handler);
        this.mListView = listView;
        this.mActivity = activity;
        this.mConvertView = convertView;
        // The handler must be a FeedBackListPresenter, or construction throws ClassCastException.
        this.mHandler = (FeedBackListPresenter) handler;
        
        // The adapter wires itself into the list inside the constructor, so building it is enough
        // to make the list live.
        mListView.setAdapter(this);
        // Scroll events go to the listener this adapter inherits from PagedListAdapter.
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setDivider(mActivity.getResources().getDrawable(R.drawable.ic_driver));
        
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every item is treated as a FeedBackEntity; any other BaseEntity returned by getItem
        // makes this cast throw ClassCastException.
        final FeedBackListEntity.FeedBackEntity entity = (FeedBackListEntity.FeedBackEntity) getItem(position);
        ViewCache viewCache;
        
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_feed_back_history_lst, null);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        viewCache.getSeriesNameTv().setText(entity.seriesName);
        viewCache.getSubmitDateTv().setText(entity.submitDate);
        // Label strings come from resources and are joined directly to the field text.
        viewCache.getContentTv().setText(mActivity.getString(R.string.feedback_adapter_content_tag) + entity.content);
        viewCache.getTitleTv().setText(mActivity.getString(R.string.feedback_adapter_theme_tag) + entity.title);
        // Listeners are set again on each bind, replacing those left from the row's previous
        // position; each closure captures this call's position and reads the item again when it
        // fires.
        viewCache.baseView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                FeedBackListEntity.FeedBackEntity feedBackEntity = (FeedBackListEntity.FeedBackEntity) getItem(position);
                Intent intent = new Intent(mActivity, SubmitFeedBackActivityV3.class);
                intent.putExtra("feedbackEntity", feedBackEntity);
                // Request code 10000 lets the activity tell the editor's result apart in
                // onActivityResult.
                mActivity.startActivityForResult(intent, 10000);
            }
        
        });
        viewCache.baseView.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                // The cancel button has no listener, so it only closes the dialog.
                builder.setMessage(mActivity.getString(R.string.feedback_delete_message))
                        .setTitle(mActivity.getString(R.string.dialog_default_title_hint))
                        .setNegativeButton(mActivity.getString(R.string.dialog_cancel_hint), null)
                        .setPositiveButton(mActivity.getString(R.string.dialog_confirm_hint),new DialogInterface.OnClickListener(){
            
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FeedBackDao dbFeedBackController = new FeedBackDao(mActivity);
                                        // The item is looked up again by the captured position
                                        // when the user confirms, and after the delete the
                                        // presenter is told to reload.
                                        dbFeedBackController.delete((FeedBackListEntity.FeedBackEntity)getItem(position));
                                        mHandler.reload();
                                    }
                        });
                builder.create().show();
                // Returning true consumes the long press, so no click is also performed on the
                // row.
                return true;
            }
        });
        
        
        return convertView;
    }
    
    /**
     * Finds each child view lazily on first request and keeps it, so a recycled row searches its
     * layout at most once per child.
     */
    class ViewCache {
        private View     baseView;
        private TextView submitDate;
        private TextView title;
        private TextView content;
        private TextView seriesName;
        
        public ViewCache(View view) {
            this.baseView = view;
        }

        public TextView getSubmitDateTv() {
            if (submitDate == null) {
                submitDate = (TextView) baseView.findViewById(R.id.tv_submit_date);
            }
            return submitDate;
        }
        public TextView getTitleTv() {
            if (title == null) {
                title = (TextView) baseView.findViewById(R.id.tv_title);
            }
            return title;
        }
        public TextView getContentTv() {
            if (content == null) {
                content = (TextView) baseView.findViewById(R.id.tv_content);
            }
            return content;
        }
        public TextView getSeriesNameTv() {
            if (seriesName == null) {
                seriesName = (TextView) baseView.findViewById(R.id.tv_series_name);
            }
            return seriesName;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    
}
