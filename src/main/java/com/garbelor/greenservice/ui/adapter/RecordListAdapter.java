/*
 * Lists machine search records from a caller-supplied list, one row each with date, remark,
 * project name, owner name, machine model and installation industry. getView builds a
 * RecordViewHolder with all lookups when it inflates a row and stores it in the tag; on every bind
 * it hides the delete button, password and owner phone views, then fills the text fields from
 * records.get(position). getCount follows the list's size, so changes made to the caller's list
 * appear after notifyDataSetChanged.
 */
package com.garbelor.greenservice.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.MachineSearchEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class RecordListAdapter extends BaseAdapter {  
    private Context context;  
    private  List<MachineSearchEntity> records = new ArrayList<MachineSearchEntity>();
    private LayoutInflater inflater;  
    public boolean selectable = false;
    
    public RecordListAdapter(Context context,List<MachineSearchEntity> records) {  
    	this.context = context;
    	inflater = LayoutInflater.from(context);
    	// Stores the given list itself, not a copy, replacing the empty list from the field
    	// initializer; passing null makes getCount throw NullPointerException.
    	this.records = records;
    }  
  
    public int getCount() {  
        return records.size();  
    }  
  
    public Object getItem(int position) {  
        return position;  
    }  
  
    public long getItemId(int position) {  
        return position;  
    }  
  
    /**
     * Reuses a recycled row when the list supplies one, taking the holder from its tag instead of
     * searching the views again.
     */
    public View getView(final int position, View convertView,  
            ViewGroup parent) {  
        final RecordViewHolder holder;  
        if (convertView == null) {  
            holder = new RecordViewHolder();  
            convertView = inflater.inflate(R.layout.item_his_list_view, null);  
            holder.dateText = (TextView) convertView  
                    .findViewById(R.id.date_txt);  
            holder.deleteButton = (Button) convertView  
                    .findViewById(R.id.del_btn);  
            holder.markText = (TextView) convertView  
                    .findViewById(R.id.mark_txt);  
            holder.projectNameText = (TextView) convertView  
                    .findViewById(R.id.pro_name_txt);  
            holder.ownerNameText = (TextView) convertView  
                    .findViewById(R.id.owner_name_txt);  
            holder.qrCodeText = (TextView) convertView  
                    .findViewById(R.id.qr_code_txt);  
            holder.passwordText = (TextView) convertView  
                    .findViewById(R.id.pwd_txt);  
            holder.ownerPhoneText = (TextView)  convertView  
                    .findViewById(R.id.tv_owner_phone);
            holder.industryText = (TextView)  convertView  
                    .findViewById(R.id.tv_industry);
            convertView.setTag(holder);  
        } else {  
            holder = (RecordViewHolder) convertView.getTag();  
            
        }  
    	// These hide calls run on every bind, not only on inflate, so no row in this list ever
    	// shows the delete button, password or phone.
    	holder.deleteButton.setVisibility(View.GONE);
        MachineSearchEntity record = records.get(position);
        
        holder.dateText.setText(record.searchDate);
        // Each label is prepended by string concatenation, so a null field shows as the label
        // followed by "null".
        holder.markText.setText("备注："+record.remark);
        holder.projectNameText.setText("工程名："+record.projectName);
        holder.ownerNameText.setText("业主姓名："+record.owner);
        holder.qrCodeText.setText("机型："+record.machine);
        holder.passwordText.setVisibility(View.GONE);
        holder.ownerPhoneText.setVisibility(View.GONE);
        holder.industryText.setText("安装行业："+record.industry);
        
        return convertView;  
    }  
    
    /**
     * Filled once per inflated row and kept in that row's tag.
     */
    static class RecordViewHolder {  
        TextView dateText;
        Button deleteButton;
        TextView markText;
        TextView projectNameText;
        TextView ownerNameText;
        TextView qrCodeText;
        TextView passwordText;
        TextView ownerPhoneText;
        TextView industryText;
    }  
}
