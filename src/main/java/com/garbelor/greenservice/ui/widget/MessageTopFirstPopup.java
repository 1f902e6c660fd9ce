/*
 * Shows a full-width popup listing three fixed notice filter types built from string resources,
 * and passes the picked type back to MessageFirstActivityV2. The current selection and this popup
 * are handed to the adapter. The constructor fills entities before initialize, because bindList
 * reads that list to build the adapter; nothing is fetched.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.MessageFirstActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.MessageTopFirstEntity;
import com.garbelor.greenservice.ui.adapter.MessageTopAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告筛选条件弹窗
 */
public class MessageTopFirstPopup extends PopupWindow {
	
    private Activity activity;  
    private View contentView;  
    /**
     * Holds exactly the three entries added by addDefaultTypes, with type "1", "2" and "3".
     */
    private ArrayList<MessageTopFirstEntity> entities = new ArrayList<MessageTopFirstEntity>();
    private MessageTopFirstEntity selected;
    private MessageFirstActivityV2 messageActivity;
    
    public MessageTopFirstPopup(Activity activity,MessageTopFirstEntity selected,MessageFirstActivityV2 messageActivity) {  
        super(activity);  
        this.activity = activity;  
        this.selected = selected ;
        this.messageActivity = messageActivity ;
        // Must come before initialize; otherwise bindList would see an empty list and loadList
        // would return without creating an adapter.
        addDefaultTypes();
        initialize();  
    }  
    
    private void initialize() {  
        this.contentView = this.createContentView();  
        this.setContentView(this.contentView);  
        // PopupWindow needs a background set for outside touches to dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());  
        this.setOutsideTouchable(true);  
        this.setFocusable(true);  
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);  
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        this.bindList();  
    }  
    
    private void loadList(ListView lstDefault, List<MessageTopFirstEntity> list){
    	// A null or empty list leaves the ListView without an adapter.
    	if(list == null || list.size() == 0)return ;
    	new MessageTopAdapter(lstDefault, this.activity, list, selected, this);
    }
    
    //调用前端定义的默认键值
	private void addDefaultTypes() {
		MessageTopFirstEntity typeSystem = new MessageTopFirstEntity();
		// Names come from resources, so they follow the app's localized strings; the type codes
		// are fixed strings.
		typeSystem.name = this.activity.getString(R.string.message_top_first_01_hint);
		typeSystem.type = "1";
		entities.add(typeSystem);
		MessageTopFirstEntity typeCustom = new MessageTopFirstEntity();
		typeCustom.name = this.activity.getString(R.string.message_top_first_02_hint);
		typeCustom.type = "2";
		entities.add(typeCustom);
		MessageTopFirstEntity typeMore = new MessageTopFirstEntity();
		typeMore.name = this.activity.getString(R.string.message_top_first_03_hint);
		typeMore.type = "3";
		entities.add(typeMore);
	}
	
    private View createContentView() {  
    	View view = this.activity.getLayoutInflater().inflate(R.layout.popup_message_top_list,null);  
        return view;  
    }  
    
    private void bindList() {
    	ListView lstDefault = (ListView) this.contentView.findViewById(R.id.lst_default_list);
    	this.loadList(lstDefault,entities);
    }
    
    /**
     * Tells the activity about the new type first, then has it display the type's name.
     */
    public void onTypeSelected(MessageTopFirstEntity _type) {  
    	//设置选中的第一级分类
        this.messageActivity.onTopFirstSelected(_type);
        //显示选中的第一级名称
        this.messageActivity.showTopFirstName(_type);
    }  

}
