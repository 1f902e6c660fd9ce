/*
 * Shows a full-width popup of three fixed date-range filters and passes the picked one to
 * MessageFirstActivityV2. Each entry carries a start date computed once, at construction, from the
 * current clock. The three values are 90 days back, 365 days back, or an empty string for the
 * third entry. entities is filled before initialize so that bindList has rows to bind.
 */
package com.garbelor.greenservice.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.MessageFirstActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.MessageTopThirdEntity;
import com.garbelor.greenservice.ui.adapter.MessageSelectAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageTopThirdPopup extends PopupWindow {
	
    private Activity activity;  
    private View contentView;  
    private ArrayList<MessageTopThirdEntity> entities = new ArrayList<MessageTopThirdEntity>();
    private MessageTopThirdEntity selected;
    private MessageFirstActivityV2 messageActivity;
    
    public MessageTopThirdPopup(Activity activity,MessageTopThirdEntity selected,MessageFirstActivityV2 messageActivity) {  
        super(activity);  
        this.activity = activity;  
        this.selected = selected ;
        this.messageActivity = messageActivity ;
        addDefaultEntries();
        initialize();  
    }  
    
    /**
     * SimpleDateFormat is built without a Locale, the case this suppressed lint check reports.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDateFrom(int addDay){
    	Date date = new Date();
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    	switch (addDay) {
		case 0:
			// Works in whole seconds: 90*24*3600 = 7,776,000 s is subtracted and the millisecond
			// part of now is dropped, which does not change the formatted day.
			date.setTime((date.getTime()/1000-90*24*3600)*1000);
			break;
		case 1:
			// 365*24*3600 = 31,536,000 s is a flat 365 days, so when a leap day falls inside the
			// span the result is one calendar day later than the same date a year earlier.
			date.setTime((date.getTime()/1000-365*24*3600)*1000);
			break;
		default:
			return "";
		}
    	return sdf.format(date);
    }
    
	private void addDefaultEntries() {
		MessageTopThirdEntity entryOne = new MessageTopThirdEntity();
		entryOne.name = this.activity.getString(R.string.message_top_third_01_hint);
		entryOne.dateFrom = formatDateFrom(0);
		entities.add(entryOne);
		MessageTopThirdEntity entryTwo = new MessageTopThirdEntity();
		entryTwo.name = this.activity.getString(R.string.message_top_third_02_hint);
		entryTwo.dateFrom = formatDateFrom(1);
		entities.add(entryTwo);
		MessageTopThirdEntity entryThree = new MessageTopThirdEntity();
		entryThree.name = this.activity.getString(R.string.message_top_third_03_hint);
		// formatDateFrom(2) falls to the default branch, so this entry's dateFrom is empty.
		entryThree.dateFrom = formatDateFrom(2);
		entities.add(entryThree);
	}
	
    private void loadList(ListView lstDefault, List<MessageTopThirdEntity> list){
    	if(list == null || list.size() == 0)return ;
    	new MessageSelectAdapter(lstDefault, this.activity, list, selected, this);
    }

    private void initialize() {  
        this.contentView = this.createContentView();  
        this.setContentView(this.contentView);  
        this.setBackgroundDrawable(new BitmapDrawable());  
        this.setOutsideTouchable(true);  
        this.setFocusable(true);  
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);  
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        this.bindList();  
    }  

    private View createContentView() {  
    	View view = this.activity.getLayoutInflater().inflate(R.layout.popup_message_top_list,null);  
        return view;  
    }  
    
    private void bindList() {
        final ListView lstDefault = (ListView) this.contentView.findViewById(R.id.lst_default_list);
    	this.loadList(lstDefault,entities);
    }
    
    /**
     * Reports the pick to the activity, then has it show the entry's name.
     */
    public void onDateSelected(MessageTopThirdEntity _date) {  
    	//设置选中的第三级分类（日期）
        this.messageActivity.onTopThirdSelected(_date);
        //显示选中的第三级名称
        this.messageActivity.showTopThirdName(_date);
    }  
}
