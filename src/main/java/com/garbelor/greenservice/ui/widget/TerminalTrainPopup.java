/*
 * Shows a full-width popup of three fixed time-range filters for
 * TerminalLearningMaterialsActivity, starting 7, 30 and 365 days back. Each entry gets its start
 * date and a dateType code at construction, and the list is filled before initialize binds it. A
 * pick is passed to the activity's setTime and then to updateTimeButton.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TerminalLearningMaterialsActivity;
import com.garbelor.greenservice.model.MessageTopThirdEntity;
import com.garbelor.greenservice.ui.adapter.TopThirdAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 终端培训学习资料筛选公告
 *
 */
public class TerminalTrainPopup extends PopupWindow {
	
    private Activity activity;  
    private View contentView;  
    private ArrayList<MessageTopThirdEntity> entities = new ArrayList<MessageTopThirdEntity>();
    private MessageTopThirdEntity selected;
    private TerminalLearningMaterialsActivity materialsActivity;
    
    /**
     * addDefaultEntries must run before initialize, because bindList reads entities.
     */
    public TerminalTrainPopup(Activity activity,MessageTopThirdEntity selected,TerminalLearningMaterialsActivity materialsActivity) {  
        super(activity);  
        this.activity = activity;  
        this.selected = selected ;
        this.materialsActivity = materialsActivity ;
        addDefaultEntries();
        initialize();  
    }  
    
    /**
     * Subtracts whole days, counted in seconds, from now and formats the day as yyyy-MM-dd in the
     * default zone. 0 gives 7 days (604,800 s), 1 gives 30 days (2,592,000 s), 2 gives 365 days
     * (31,536,000 s), and any other value returns an empty string.
     */
    private String formatDateFrom(int addDay){
    	Date date = new Date();
    	// No Locale is given, so the default locale's formatting applies.
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    	switch (addDay) {
		case 0:
			date.setTime((date.getTime()/1000-7*24*3600)*1000);
			break;
		case 1:
			date.setTime((date.getTime()/1000-30*24*3600)*1000);
			break;
		case 2:
			date.setTime((date.getTime()/1000-365*24*3600)*1000);
			break;
		default:
			return "";
		}
    	return sdf.format(date);
    }
    
	private void addDefaultEntries() {
		MessageTopThirdEntity entryOne = new MessageTopThirdEntity();
		entryOne.name = this.activity.getResources().getString(R.string.terminal_train_one_week);
		entryOne.dateFrom = formatDateFrom(0);
		// Each dateType matches the argument passed to formatDateFrom for the same entry: "0", "1"
		// and "2".
		entryOne.dateType = "0" ;
		entities.add(entryOne);
		MessageTopThirdEntity entryTwo = new MessageTopThirdEntity();
		entryTwo.name = this.activity.getResources().getString(R.string.terminal_train_one_meonth);
		entryTwo.dateFrom = formatDateFrom(1);
		entryTwo.dateType = "1" ;
		entities.add(entryTwo);
		MessageTopThirdEntity entryThree = new MessageTopThirdEntity();
		entryThree.name = this.activity.getResources().getString(R.string.terminal_train_one_year);
		entryThree.dateFrom = formatDateFrom(2);
		entryThree.dateType = "2" ;
		entities.add(entryThree);
	}
	
    private void loadList(ListView lstDefault, List<MessageTopThirdEntity> list){
    	// With the three fixed entries in place, this guard never returns early.
    	if(list == null || list.size() == 0)return ;
    	new TopThirdAdapter(lstDefault, this.activity, list, selected, this);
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
    
    private void bindList() {
        final ListView lstDefault = (ListView) this.contentView.findViewById(R.id.lst_default_list);
    	this.loadList(lstDefault,entities);
    }

    private View createContentView() {  
    	View view = this.activity.getLayoutInflater().inflate(R.layout.popup_message_top_list,null);  
        return view;  
    }  
    
    /**
     * Stores the chosen range on the activity first, then updates its time button.
     */
    public void onDateSelected(MessageTopThirdEntity _date) {  
        this.materialsActivity.setTime(_date);
        this.materialsActivity.updateTimeButton(_date);
    }  
}
