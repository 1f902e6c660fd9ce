/*
 * Binds a list of exam paper records to list rows, showing each paper's name and creation time
 * plus either a cached marker or a pass/fail icon with the score. Rows are recycled through a
 * holder kept in each row's tag, so every bind must reset the views whose state differs between
 * the two kinds of paper.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.ExamPaperEntity;

import java.util.List;

public class ExamHistoryListAdapter extends BaseAdapter{
    private Activity context;
    private List<ExamPaperEntity> myList;
    private ListView mListView;
    
    /**
     * Holds a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {
      TextView tvName;
      TextView tvCache;
      TextView tvScore;
      TextView tvDate;
      ImageView imgStatus;
    }
    
    public ExamHistoryListAdapter(Activity context, List<ExamPaperEntity> myList, ListView listView){
        this.context = context;
        this.myList  = myList;
        this.mListView = listView;
    }
    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it follows the row's place in the list rather than the
        // paper itself.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null) {
          holder = new ViewHolder();
          // Inflating with a null parent leaves the row unattached; the ListView attaches the
          // returned view itself.
          convertView = LayoutInflater.from(context).inflate(R.layout.item_exam_history_lst, null);
          
          holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
          holder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
          holder.tvCache = (TextView)convertView.findViewById(R.id.tv_cache);
          holder.tvScore = (TextView)convertView.findViewById(R.id.tv_score);
          holder.imgStatus = (ImageView)convertView.findViewById(R.id.img_pass_status);
          //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
          convertView.setTag(holder); 
        } else {
          holder = (ViewHolder) convertView.getTag();
        }
        ExamPaperEntity api = myList.get(position);
        holder.tvName.setText(api.name);
        holder.tvDate.setText(api.createTime);
        // Both branches set the visibility of tvCache and imgStatus because a row may be recycled
        // from the other kind; a row last used for a cached paper would otherwise keep its cache
        // label when it is bound to a graded one.
        if(api.paperType == ExamPaperEntity.PAPER_TYPE.TYPE_CACHE){
            holder.tvCache.setVisibility(View.VISIBLE);
            holder.imgStatus.setVisibility(View.GONE);
            holder.tvScore.setText("-");
        }else{
            // An isPass of 0 shows the failed icon, and any other value shows the passed icon.
            if(api.isPass == 0){
                holder.imgStatus.setImageResource(R.drawable.ic_exam_his_unpass);
            }else{
                holder.imgStatus.setImageResource(R.drawable.ic_exam_his_pass);
            }
            holder.imgStatus.setVisibility(View.VISIBLE);
            // The score line is the hint string followed directly by the number, with no separator
            // added here.
            holder.tvScore.setText(context.getString(R.string.exam_history_score_hint) + api.score);
            holder.tvCache.setVisibility(View.GONE);
        }
        return convertView;
    }


}
