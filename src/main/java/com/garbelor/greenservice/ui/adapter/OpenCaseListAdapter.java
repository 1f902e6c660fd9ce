/*
 * Binds a paged list of feedback cases to a ListView: each row shows series, date, content and
 * title, a nested list of reply messages, and up to six picture slots filled through ImageLoader.
 * The constructor attaches the adapter with its click and scroll listeners, so the paging
 * inherited from PagedListAdapter drives loading through the supplied PageLoader. getView reuses
 * rows through a ViewCache kept in each row's tag, then fills messages and pictures. Scoring and
 * replying run a server call on a background thread and hand the result to a Handler on the UI
 * thread, which re-enables the button and then updates the row or shows a toast.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.MyFeedbackActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ShowMegaImageActivity;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.FeedBackListEntity.FeedBackEntity;
import com.garbelor.greenservice.model.FeedBackMessageEntity;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.ui.handler.OpenCaseListHandler;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.utils.ImageLoader;
import com.garbelor.greenservice.utils.ImageLoader.ImageCallback;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.LoginResultStoreUtil;
import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.AppUtil;

/**
 * Items are held as BaseEntity, but getView and the scoring code cast every item to
 * FeedBackEntity, so the loader must supply only that subtype.
 */
public class OpenCaseListAdapter extends PagedListAdapter<BaseEntity>
		implements OnItemClickListener {
	private Activity mActivity;
	private OpenCaseListHandler mHandler;
	private View mConvertView;
	private ListView mListView;
	
	public OpenCaseListAdapter(ListView listView,Activity context,View convertView,int loadingViewResourceId,
			int reloadViewResourceId,PageLoader<BaseEntity> components) {
		super(listView, context, loadingViewResourceId, reloadViewResourceId,
				components);
		this.mListView = listView;
		this.mActivity = context;
		mConvertView = convertView;
		// The cast throws ClassCastException if the PageLoader passed in is not an
		// OpenCaseListHandler.
		mHandler = (OpenCaseListHandler) components;
		// Binding here means constructing the adapter is enough to make the list show it.
		mListView.setAdapter(this);
		mListView.setOnItemClickListener(this);
		// setOnScrollListener(this) compiles only because PagedListAdapter is a scroll
		// listener.
		mListView.setOnScrollListener(this);
		
		mListView.setDivider(mActivity.getResources().getDrawable(R.drawable.ic_driver));
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FeedBackEntity entity = (FeedBackEntity) getItem(position);
		ViewCache viewCache ;
		// A new row is inflated only when the list has none to recycle; its ViewCache goes into
		// the tag so recycled rows skip the view lookups.
		if(convertView == null){
			convertView = View.inflate(mActivity, R.layout.item_open_case_lst, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		}else{
			viewCache = (ViewCache) convertView.getTag();
		}

		viewCache.getSeriesNameTv().setText(entity.seriesName);
		viewCache.getSubmitDateTv().setText(entity.submitDate);
		// The label prefixes come from string resources and are joined directly to the entity
		// text.
		viewCache.getContentTv().setText(mActivity.getString(R.string.feedback_adapter_content_tag)+entity.content);
		viewCache.getTitleTv().setText(mActivity.getString(R.string.feedback_adapter_theme_tag)+entity.title);
		
		//初始化反馈留言
		initMsgList(viewCache,entity);
		
		//显示图片
        renderPicLayout(viewCache,entity);
		
		return convertView;
	}
    
    /**
     * Rebuilds the row's message container with one inflated view per message, and shows or hides
     * the message section depending on whether the entity has messages.
     */
    private void initMsgList(ViewCache cache,FeedBackEntity entity){
    	if(!entity.msgs.isEmpty()){
    		// A recycled row still holds the previous item's message views, so they are removed
    		// before adding new ones.
    		cache.getSubListView().removeAllViews();
    		LinearLayout.LayoutParams params = 
    				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		for(FeedBackMessageEntity messageEntity : entity.msgs){
    			View convertView = View.inflate(mActivity, R.layout.item_feed_back_message, null);
    			TextView name = (TextView) convertView.findViewById(R.id.tv_answer_name);
    			TextView content = (TextView) convertView.findViewById(R.id.tv_answer_content);
    			LinearLayout picLayout = (LinearLayout) convertView.findViewById(R.id.lyt_pic_parent);
    			// messageType "0" is shown as a system reply in blue; any other value, null
    			// included, is shown as the user's own reply in orange (0xFF7315).
    			if("0".equals(messageEntity.messageType)){
    				name.setText(mActivity.getString(R.string.feedback_message_system_reply));
    				name.setTextColor(Color.BLUE);
    			}else{
    				name.setText(mActivity.getString(R.string.feedback_message_self_reply));
    				name.setTextColor(Color.rgb(0xff, 0x73, 0x15));
    			}
    			content.setText(messageEntity.messageContent);
                //显示图片
                if(!(messageEntity.messagePicPath==null || "".equals(messageEntity.messagePicPath.trim()))){
                	// Only a non-blank picture path reaches here, so a message without a picture
                	// keeps its picture container as inflated.
                	renderPicLayout(picLayout,messageEntity);
                }
    			cache.getSubListView().addView(convertView,params);
    		}
    		cache.getSubListView().setVisibility(View.VISIBLE);
    		cache.getMsgView().setVisibility(View.VISIBLE);
    	}else{
    		// The container is cleared even though it is then hidden, so stale messages cannot
    		// show if the section becomes visible again.
    		cache.getSubListView().removeAllViews();
    		cache.getMsgView().setVisibility(View.GONE);
    	}
    }
    
    //动态设置图片
    private void renderPicLayout(LinearLayout picLayout,FeedBackMessageEntity entity){
    	// The frame is attached only when the container has no children yet, but the picture is
    	// loaded into this newly inflated frame either way.
    	FrameLayout choiceLyt = (FrameLayout)mActivity.getLayoutInflater().inflate(R.layout.layout_pic, null);
    	choiceLyt.setId(1);
		if(picLayout.getChildCount()==0){
			picLayout.addView(choiceLyt, 0);
		}
		choiceLyt.setVisibility(View.VISIBLE);
		renderPicIv(entity.messagePicPath, choiceLyt);
    }
    
    /**
     * Builds a footer with reply, praise and stamp buttons for one case; the reply editor starts
     * hidden and the buttons' pressed state reflects the current score.
     */
    private View initFooterView(final FeedBackEntity entity,int position) {
		View footView = mActivity.getLayoutInflater().inflate(R.layout.feed_back_message_footer, null);
		final View editView = footView.findViewById(R.id.layout_reply);
		editView.setVisibility(View.GONE);
		final EditText edtMsg = (EditText) footView.findViewById(R.id.edt_message);
		final TextView tvReply = (TextView) footView.findViewById(R.id.text_reply);
		final ImageView imgPraise = (ImageView) footView.findViewById(R.id.img_praise);
		final ImageView imgStamp = (ImageView) footView.findViewById(R.id.img_stamp);
		final ImageView imgReply = (ImageView) footView.findViewById(R.id.img_reply);
		// A score of "0" marks a praise and "1" a stamp; any other value leaves both buttons in
		// their default look.
		if("0".equals(entity.score)){
			imgPraise.setBackgroundResource(R.drawable.feedback_praise_pressed);
		}
		if("1".equals(entity.score)){
			imgStamp.setBackgroundResource(R.drawable.feedback_stamp_pressed);
		}
		imgReply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reply button toggles the editor: hiding it also hides the keyboard, showing
				// it asks for the keyboard and focuses the text field.
				if (editView.getVisibility() == View.VISIBLE) {
					editView.setVisibility(View.GONE);
					try {
						//隐藏软键盘
						KeyboardUtils.hideSoftInput(mActivity);
					} catch (Exception e) {
					}
				} else {
					editView.setVisibility(View.VISIBLE);
					// 弹出键盘
					try {
						// A failure to change the input mode is only printed, so the editor still
						// appears and takes focus.
						mActivity.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					edtMsg.requestFocus();
				}
			}
		});
		
		imgPraise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty score means the case has not been rated; any other value, including one
				// set by a successful submit, gives the already-scored toast instead.
				if("".equals(entity.score)){
					feedbackScore(entity,"0",imgPraise,position);
				}else{
					Toast.makeText(mActivity, mActivity.getString(R.string.feedback_have_score), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		imgStamp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("".equals(entity.score)){
					feedbackScore(entity,"1",imgStamp,position);
				}else{
					Toast.makeText(mActivity, mActivity.getString(R.string.feedback_have_score), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		tvReply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   String msg = edtMsg.getText().toString();
                   // A message that is empty after trimming is rejected with a hint toast and no
                   // request is sent.
                   if(msg.trim().equals("")){
                	 Toast.makeText(mActivity, mActivity.getString(
 							R.string.feedback_message_hint), 0).show();  
     				 return;
                   }
                   // The button stays disabled until the handler receives a result, which blocks
                   // duplicate submissions; every branch of handleMessage re-enables it.
                   tvReply.setClickable(false);
                   // The handler is created inside onClick, which runs on the main thread, so
                   // handleMessage runs on the UI thread and may touch views.
                   final Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						tvReply.setClickable(true);
						ResultHolder hctResult = new ResultHolder();
						switch(msg.what){
							case 0:
								Toast.makeText(mActivity, mActivity.getString(
		   								R.string.net_error_hint), 0).show();
								break;
							case 1:
							case 8:
								break;
							
							case 2:
								// Points are requested for every status-2 reply, before statusCode
								// is checked.
								AppUtil.fetchAddPoints(mActivity, 1, "", false);
								hctResult = (ResultHolder)msg.obj;
								ResultEntity resultEntity = (ResultEntity)hctResult.extra;
								// Only statusCode "0" counts as success; anything else shows the
								// server's own message.
								if(resultEntity.statusCode.equals("0")){	
								   try {
									 KeyboardUtils.hideSoftInput(mActivity);
								   } catch (Exception e) {
								   }
								   // Requires the adapter's activity to be a MyFeedbackActivity.
								   // loadUserFeedbackList is called only after a successful reply.
								   MyFeedbackActivity myfb = (MyFeedbackActivity)mActivity;
								   if(myfb != null){
								      myfb.loadUserFeedbackList();
								   }
								}else{
								   if(!resultEntity.statusCode.equals("0")){
									 Toast.makeText(mActivity, resultEntity.msg, Toast.LENGTH_SHORT).show();
								   }
								 }
								break;								
						}
					}
                   };
                   
                   Thread addFeedbackMessage = new Thread(){
   					@Override
   					public void run() {
   					    // A new Message has what 0, so if the call throws, the handler still
   					    // receives 0 and shows the network error toast.
   					    Message message = new Message();
   						try{
   							HctController controller = new HctController(mActivity);
   							ResultHolder hctResult = controller.addFeedbackMessage(LoginResultStoreUtil.get(mActivity).personId,entity.id,msg);
   							// Only status 2 carries the result to the handler; every other status
   							// is reported as 0, the network error case.
   							if(hctResult.status == 2){	
   							   message.what = hctResult.status;		
   			                   message.obj = hctResult;
   							}else{
   							   message.what = 0;
   							}
   						}
   						catch  (Exception e)
   						{
   							e.printStackTrace();
   						}
   						handler.sendMessage(message);
   					}
   				};
   				addFeedbackMessage.start();	 
			}
		});
		return footView;
	}
    
    /**
     * Sends a praise ("0") or stamp ("1") score for one case in the background; on success it
     * stores the score in the entity, marks the button pressed and redraws the list.
     */
    private void feedbackScore(final FeedBackEntity entity,final String score,final ImageView btn,final int position) {
    	// Disabling the button until the handler runs prevents a second request while one is still
    	// pending.
    	btn.setClickable(false);
    	final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				btn.setClickable(true);
				ResultHolder hctResult = new ResultHolder();
				switch(msg.what){
					case 0:
						Toast.makeText(mActivity, mActivity.getString(
   								R.string.net_error_hint), 0).show();
						break;
					case 1:
					case 8:
						break;
					
					case 2:
						hctResult = (ResultHolder)msg.obj;
						ResultEntity resultEntity = (ResultEntity)hctResult.extra;
						if(resultEntity.statusCode.equals("0")){	
						   Toast.makeText(mActivity, mActivity.getString(
	   								R.string.feedback_score_success), 0).show();
						   // Saving the score on the entity makes later clicks on either button
						   // show the already-scored toast.
						   entity.score = score;
                           // The button's view id decides which pressed drawable is used, so one
                           // handler serves both buttons.
                           if(btn.getId() == R.id.img_praise){
		                	  btn.setBackgroundResource(R.drawable.feedback_praise_pressed);	  
		                   }else if(btn.getId() == R.id.img_stamp){
		                	  btn.setBackgroundResource(R.drawable.feedback_stamp_pressed);
		                   }
                           // The entity is written back at its list position and the adapter
                           // notified so the row is drawn again with the new state.
                           getData().set(position, entity);
                           notifyDataSetChanged();
						}else{
						   if(!resultEntity.statusCode.equals("0")){
							  Toast.makeText(mActivity, resultEntity.msg, Toast.LENGTH_SHORT).show();
						   }
						}
						break;								
				}
			}
           };
           
           Thread submitScore = new Thread(){
			@Override
			public void run() {
			    Message message = new Message();
				try{
					HctController controller = new HctController(mActivity);
					ResultHolder hctResult = controller.submitScore(entity.id,score);
					if(hctResult.status == 2){	
					   message.what = hctResult.status;		
	                   message.obj = hctResult;
					}else{
					   message.what = 0;
					}
				}
				catch  (Exception e)
				{
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		submitScore.start();
    }

	/**
	 * Ensures the row has six picture slots, hides the slots past the entity's picture count and
	 * loads each named picture into its slot.
	 */
	private void renderPicLayout(ViewCache viewCache,FeedBackEntity entity){
		if(viewCache.getPicParentTv().getChildCount()==0){
			int i = 0;
	        // Each slot's id equals its index (0 to 5), which is how findViewById(i) below finds
	        // slot i; slots are created only once per inflated row.
	        for(i = 0;i < 6;i ++){
	    		FrameLayout choiceLyt = (FrameLayout)mActivity.getLayoutInflater().inflate(R.layout.layout_pic, null);
	    		choiceLyt.setId(i);
	    		viewCache.getPicParentTv().addView(choiceLyt, i);
	        	
	        }
		}
		
		//空余的图片位数
		int iFreeSize = 6 - entity.picNames.size();
		if(iFreeSize > 0){
			// With two pictures, iFreeSize is 4 and the loop runs i = 5, 4, 3, 2, hiding every
			// slot from index 2 upward.
			for(int i = 5;i > entity.picNames.size() -1;i --){
				FrameLayout selPic =(FrameLayout)viewCache.getPicParentTv().findViewById(i);
				selPic.setVisibility(View.GONE);
			}
		}
		
		//从网络取得图片
		for(int i = 0;i < entity.picNames.size();i ++){
			// A blank picture name is skipped, so its slot keeps whatever visibility and image it
			// had before.
			if(!"".equals(entity.picNames.get(i).trim())){
				String sPicName = buildPicUrl(entity,i);
				FrameLayout choiceLyt = (FrameLayout)viewCache.getPicParentTv().findViewById(i);
				choiceLyt.setVisibility(View.VISIBLE);
				renderPicIv(sPicName, choiceLyt);
			}
		}
		
	}
	
	//构建图片路径
	private String buildPicUrl(FeedBackEntity entity,int i){
    	// The case id and the picture name at index i are joined into the query without encoding;
    	// the resulting string is also the image cache key and the extra passed to the full-screen
    	// viewer.
    	return "http://aftersales.example:7002/service/opencase-mobile!getOpencasePicByName.do?id="+entity.id+"&picName="+entity.picNames.get(i);
	}
       
	//加载照片
	private void renderPicIv(String sPicName,FrameLayout choiceLyt){
		final ImageView choiceIv = (ImageView) choiceLyt.findViewById(R.id.iv_choice);
		// The image view is tagged with a hash of the picture address before loading starts.
		choiceIv.setTag(HashUtil.hash(sPicName));
		ImageLoader imageLoader = new ImageLoader();
		Drawable cacheDrawable = imageLoader.loadImage(sPicName, mActivity, true, new ImageCallback() {
			
			
			@Override
			public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
				// The callback applies the image only to a view in this frame whose tag equals
				// imageUrl; if none matches, the loaded image is dropped, and a null image falls
				// back to the default picture.
				ImageView tagImage = (ImageView) choiceLyt.findViewWithTag(imageUrl);
	    		if(tagImage != null){
		    		if(imageDrawable != null) {
		    			tagImage.setImageDrawable(imageDrawable);
		    		} else {
		    			tagImage.setImageResource(R.drawable.ic_default_pic);
		    		}
	    		}
			}
		});
		// loadImage can return a cached drawable at once; otherwise the default picture shows
		// until the callback fires.
		if(cacheDrawable != null) {
    		choiceIv.setImageDrawable(cacheDrawable);
    	} else {
    		choiceIv.setImageResource(R.drawable.ic_default_pic);
    	}
		 //show big picture
	    choiceIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("image", sPicName);
					intent.setClass(mActivity, ShowMegaImageActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP makes an existing viewer instance in the task be
					// reused, and the activities above it are closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivity(intent);
				}
		  });
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	/**
	 * Caches the child views of one inflated row; each getter looks its view up on first use and
	 * returns the stored reference after that.
	 */
	class ViewCache{
		private View baseView;
		private LinearLayout picParent;
		private TextView seriesName;
		private TextView content;
		private TextView title;
		private TextView submitDate;
		private ImageView imgState;
		private LinearLayout subListView;
		private View msgView;
		
		public ViewCache(View view){
			baseView = view;
		}
		
		public View getMsgView(){
			// findViewById runs only while the field is null, so the lookup happens once per row.
			if(msgView==null){
				  msgView = baseView.findViewById(R.id.layout_message);
			}
			  return msgView;
		}
		
		
		public ImageView getImgState() {
			if(imgState==null){
				imgState = (ImageView) baseView.findViewById(R.id.img_hide_show);
			}
			return imgState;
		}
		
		public LinearLayout getSubListView(){
			if(subListView==null){
				subListView = (LinearLayout) baseView.findViewById(R.id.msg_list);
			}
			return subListView;
		}

		public TextView getSubmitDateTv() {
			if(submitDate==null){
				submitDate = (TextView) baseView.findViewById(R.id.tv_submit_date);
			}
			return submitDate;
		}


		public TextView getTitleTv() {
			if(title==null){
				title = (TextView) baseView.findViewById(R.id.tv_title);
			}
			return title;
		}


		public TextView getContentTv() {
			if(content == null){
				content = (TextView) baseView.findViewById(R.id.tv_content);
			}
			return content;
		}

		public TextView getSeriesNameTv() {
			if(seriesName == null){
				seriesName = (TextView) baseView.findViewById(R.id.tv_series_name);
			}
			return seriesName;
		}

		public LinearLayout getPicParentTv() {
			if(picParent == null){
				picParent = (LinearLayout) baseView.findViewById(R.id.lyt_pic_parent);
			}
			return picParent;
		}
		
	}
	
}
