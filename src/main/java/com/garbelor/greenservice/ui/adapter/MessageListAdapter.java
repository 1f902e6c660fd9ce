/*
 * Shows a paged list of messages with date, title and a box reflecting read status, marks a tapped
 * message read before opening it, and keeps read marks in step with broadcasts. The constructor
 * wires the ListView to this adapter as adapter, item-click and scroll listener, and registers
 * MessageStatusReceiver for the "fresh_msg_data" action; unregister must be called once to undo
 * that registration. Taps run on a background thread that updates the entity and the database,
 * then hop to the UI thread to refresh the row and start MessageDetailActivity. Both the tap path
 * and the receiver change entities in the inherited data list, then call notifyDataSetChanged.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.MessageDetailActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.database.MessagesDao;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.MessagesListEntity.MessagesEntity;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.ui.list.MessageListLoader;
import com.garbelor.greenservice.utils.AppUtil;

public class MessageListAdapter extends PagedListAdapter<BaseEntity> implements OnItemClickListener{
	private ListView listView4;	
	private Activity activity;
	private View rootView;
	private MessageListLoader callback;
	private MessageStatusReceiver statusReceiver;
	
	public MessageListAdapter(ListView listView, Activity activity, View rootView,
			 int resource, int footerLayout,PageLoader<BaseEntity> callback) {
		super(listView, activity, resource,footerLayout, callback);
		this.listView4 = listView;
		this.activity = activity;
		this.rootView = rootView;
		// Throws ClassCastException unless the loader passed in is a MessageListLoader.
		this.callback = (MessageListLoader) callback;
		
		this.listView4.setAdapter(this);
		this.listView4.setOnItemClickListener(this);
		this.listView4.setOnScrollListener(this);
		
		Drawable driver = activity.getResources().getDrawable(R.drawable.ic_driver);
		this.listView4.setDivider(driver);
		
		statusReceiver = new MessageStatusReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garbelor.greenservice.fresh_msg_data");
		// Registered against the activity, so the receiver stays live until unregister is called;
		// calling unregister a second time makes unregisterReceiver throw
		// IllegalArgumentException.
		activity.registerReceiver(statusReceiver, intentFilter);
	}

	public void unregister(){
		activity.unregisterReceiver(statusReceiver);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessagesEntity entity = (MessagesEntity) getItem(position);
		
		MessageViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.item_recent_message_lst, null);
			holder = new MessageViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		holder.getDateView().setText(entity.date);
		holder.getTitleView().setText(entity.msgTitle);
		// Only readStatus 0 shows unchecked; any other value, including the 1 set on tap, shows
		// checked. Both branches are needed because a recycled row keeps the previous row's
		// checked state.
		if(entity.readStatus == 0 ){
			holder.getCheckBox().setChecked(false);
		}else{
			holder.getCheckBox().setChecked(true);
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final MessagesEntity market = (MessagesEntity) getItem(position);
		 // The work sits in run() of a new thread, off the UI thread, so the points call and
		 // database write do not block the list.
		 HandlerThread saveStatus = new HandlerThread("update_status"){
			 @Override
			public void run() {
				 // Already-read messages skip the points award and the database write; only the
				 // first open of an unread message does them, e.g. readStatus 0 becomes 1 and
				 // later taps go straight to the detail screen.
				 if (market.readStatus != 1) {
						AppUtil.fetchAddPoints(activity,1,"", false);
						market.readStatus = 1;
						MessagesDao dao = new MessagesDao(activity);
						dao.markRead(market);
					}
				 // Changing the adapter's data and starting an activity must happen on the UI
				 // thread, hence runOnUiThread after the background work.
				 activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// Writes the updated entity back at its position and redraws, so the row's
						// box shows it as read before the detail screen opens.
						getData().set(position, market);
						notifyDataSetChanged();
						
						Intent intent = new Intent();
						intent.setClass(activity, MessageDetailActivity.class);
						intent.putExtra("MessagesEntity", market);
						activity.startActivity(intent);

					}
				});
					
					
			}
		 };
		 
		 
		 saveStatus.start();

	}
	
	 /*finding widgets to prevent repeatedly finding view by id, improving list's scrolling performance*/
	class MessageViewHolder {
		private View itemView;
		private TextView dateView;
		private TextView titleView;
		private CheckBox checkBox;
		
		public MessageViewHolder(View itemView) {
			this.itemView = itemView;
		}

		
		public TextView getDateView() {
			if(dateView == null){
				dateView = (TextView) itemView.findViewById(R.id.tv_date);
			}
			return dateView;
		}
		public TextView getTitleView() {
			if(titleView == null){
				titleView = (TextView) itemView.findViewById(R.id.tv_msg_title);
			}
			return titleView;
		}
		public CheckBox getCheckBox() {
			if(checkBox == null){
				checkBox = (CheckBox) itemView.findViewById(R.id.cb_message_readed_status);
			}
			return checkBox;
		}
		
		
	}
	
	 class MessageStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without a "msg" extra are ignored.
			if(intent==null||intent.getSerializableExtra("msg")==null){
				return;
			}
			MessagesEntity msg = (MessagesEntity) intent.getSerializableExtra("msg");
			if(msg==null) return;
			

			// Every entry whose id equals the broadcast message's id takes its readStatus; other
			// entries, or every entry when the broadcast id is null, are left alone, and the list
			// is redrawn either way.
			for(int i=0;i<getData().size();i++){
				MessagesEntity temp = (MessagesEntity) getData().get(i);
				
				if(msg.id!= null&&msg.id.equals(temp.id)){
					temp.readStatus = msg.readStatus;
					getData().set(i, temp);
				}
				
			}
			notifyDataSetChanged();

		}
		 
	 }

}
