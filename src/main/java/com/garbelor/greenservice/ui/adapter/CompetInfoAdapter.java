/*
 * Binds competitor-info entries into list rows, each with brand, date, labelled content and topic,
 * up to six picture slots, and video and attachment links. The constructor makes the adapter the
 * ListView's adapter, item-click listener and scroll listener, and casts the page loader to
 * TextPagedLoader. getView reuses rows through CompetInfoHolder and fills the picture slots
 * through bindPics. bindPics builds each picture URL and hands it to loadPicInto, which loads the
 * image asynchronously and makes a tap open the full-size image screen.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ShowMegaImageActivity;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.CompetInfoListEntity.CompetInfo;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.ui.list.TextPagedLoader;
import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.ImageLoader;
import com.garbelor.greenservice.utils.ImageLoader.ImageCallback;

/**
 * 竞品信息适配器
 * 
 */
public class CompetInfoAdapter extends PagedListAdapter<BaseEntity> implements OnItemClickListener{
    
	private Activity activity;
	private ListView listView;
    private TextPagedLoader feedbackHost;
    private View header;
    
	public CompetInfoAdapter(ListView listView,
			Activity activity,View header,int layoutId,int loadMoreLayoutId,
			PageLoader<BaseEntity> pageLoader) {
		super(listView,activity,layoutId,loadMoreLayoutId,pageLoader);
		this.listView = listView;
		this.activity = activity;
		this.header = header;
		// The cast throws ClassCastException unless the given loader is a TextPagedLoader.
		feedbackHost = (TextPagedLoader)pageLoader;
		
		// Because the adapter registers itself here, creating it is enough to attach it; the
		// scroll listener it passes is the adapter itself, inherited from the paged base class.
		this.listView.setAdapter(this);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);
		this.listView.setDivider(this.activity.getResources().getDrawable(R.drawable.ic_driver));
	}
	
	/**
	 * Appends the record id and the picture name at the given index to the fixed endpoint, so the
	 * index must be below picNames.size().
	 */
	private String buildPicUrl(CompetInfo info, int index){ 
		return "http://aftersales.example:7002/app/vieinfo-mobile!getVieinfoPicByName.do?id=" + info.id + "&picName="
				+ info.picNames.get(index);
	}
	
	private void bindPics(CompetInfoHolder holder, final CompetInfo info){ 
		// The six slot frames are created only once per row view. A reused row keeps them, so
		// later binds only toggle their visibility.
		if(holder.getPicParent().getChildCount() == 0){ //第一次添加 
			for(int i = 0;i < 6; i++){ 
				final FrameLayout layout = (FrameLayout)activity.getLayoutInflater().inflate(R.layout.layout_pic, null);  
				// These ids, 0 to 5, are what findViewById(i) later uses to find each slot within
				// the parent.
				layout.setId(i+0);//注此处id不能为同一值，所以由0开始 
				
				holder.getPicParent().addView(layout, i);
			}
		}
		
		//隐藏无用的
		int gap = 6 - info.picNames.size();
		// Unused slots must be hidden because a reused row may have shown more pictures before.
		// Example: with 2 names, gap is 4, so slots 5, 4, 3 and 2 are hidden and slots 0 and 1 are
		// set by the loop below. With six names nothing is hidden here.
		if(gap > 0){ 
			//计算差距，按需隐藏显示
			for(int i = 5; i > (info.picNames.size()-1); i--){
				//隐藏
				FrameLayout layout = (FrameLayout)holder.getPicParent().findViewById(i+0);
				layout.setVisibility(View.GONE);
			}
		}
		// Only slots with a non-blank name are made visible and loaded. A blank name hides its
		// slot.
		for(int i = 0;i < info.picNames.size();i++){
			String picName = info.picNames.get(i);
			// Each name must be non-null, since trim is called on it.
			if(!"".equals(picName.trim())){
				String url = buildPicUrl(info, i); 
				FrameLayout layout = (FrameLayout)holder.getPicParent().findViewById(i+0);
				layout.setVisibility(View.VISIBLE);//显示
				loadPicInto(url, layout);
			}else{
				holder.getPicParent().findViewById(i+0).setVisibility(View.GONE);
			}
		}
	}
	
	private void loadPicInto(final String url, final FrameLayout layout){
		// The view's tag is set to the hash of the URL. The callback updates only a view whose tag
		// equals the string it receives, so a slot already reused for another picture is left
		// alone.
		final ImageView imageButton = (ImageView)layout.findViewById(R.id.iv_choice);
		imageButton.setTag(HashUtil.hash(url));
		// 使用图片工具类，加载图片
		Drawable drawable = new ImageLoader().loadImage(url, activity, true, new ImageCallback() {
			@Override
			public void onImageLoaded(Drawable drawable, String url) {
				final ImageView ivImg = (ImageView)layout.findViewWithTag(url);
				if (ivImg != null) {
					if(drawable != null){
						ivImg.setImageDrawable(drawable); 
					}else{
						// A null drawable from the loader falls back to the default picture.
						ivImg.setImageResource(R.drawable.ic_default_pic); 
					}
				}
			}
		}); 
		if (drawable != null) { 
			imageButton.setImageDrawable(drawable);
		} else { 
			//默认图片
			imageButton.setImageResource(R.drawable.ic_default_pic);
		}
		
		//添加点击事件 
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				final Intent intent = new Intent();  
				intent.putExtra("image", url);
				intent.setClass(activity, ShowMegaImageActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing viewer instance
				// in the task, so repeated taps do not stack viewers.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompetInfoHolder holder = null;
		// Items arrive typed as BaseEntity, so every item here must be a CompetInfo or the cast
		// fails.
		final CompetInfo info = (CompetInfo)getItem(position);
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_compet_info_lst, null);
			holder = new CompetInfoHolder(convertView); 
			convertView.setTag(holder);
		} else {
			holder = (CompetInfoHolder) convertView.getTag();
		}

		holder.getBrandView().setText(info.brand);
		holder.getDateView().setText(info.submitDate);
		// Content and topic get a label prefix taken from string resources.
		holder.getContentView().setText(activity.getString(R.string.feedback_adapter_content_tag)+info.content);
		holder.getTitleView().setText(activity.getString(R.string.feedback_adapter_theme_tag)+info.topic);
		
		bindPics(holder, info);//图片
		
		//视频
		if(TextUtils.isEmpty(info.videoPath)){
			holder.getVideoView().setVisibility(View.GONE);
		}else{
			holder.getVideoView().setVisibility(View.VISIBLE);
		}
		holder.getVideoView().setText("    播放视频");
		// The listener is set again on every bind, so it captures this row's info rather than the
		// info a reused view was last bound to.
		holder.getVideoView().setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				try{
					final Intent intent = new Intent("android.intent.action.VIEW");
					intent.setDataAndType(Uri.parse(info.videoPath), "video/*");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    activity.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		//附件
		if(TextUtils.isEmpty(info.attachmentPath)){
			holder.getAttachView().setVisibility(View.GONE);
		}else{
			holder.getAttachView().setVisibility(View.VISIBLE);
		}
		holder.getAttachView().setText("    查看资料");
		holder.getAttachView().setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				try{
					final Intent intent = new Intent("android.intent.action.VIEW");
					// No MIME type is set, so the system picks a handler from the URI alone.
					intent.setData(Uri.parse(info.attachmentPath));
				    activity.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		return convertView;
	}
	

	/**
	 * Each child view is looked up on first use and then cached, so a reused row skips repeated
	 * findViewById calls.
	 */
	class CompetInfoHolder {
		private TextView brand;
		private TextView video;
		private TextView attach;
		private TextView submitDate;
 
		private TextView title;
		private TextView content;
		
		private LinearLayout picParent;
		
		private View root;
		
		public CompetInfoHolder(View convertView){
			this.root = convertView;
		}

		public TextView getAttachView(){
			if(attach == null){
				attach = (TextView)root.findViewById(R.id.tv_attach);
			}
			return attach;
		}
		public TextView getVideoView(){
			if(video == null){
				video = (TextView)root.findViewById(R.id.tv_video);
			}
			return video;
		}
		public TextView getDateView(){
			if(submitDate == null){
				submitDate = (TextView)root.findViewById(R.id.tv_submit_date);
			}
			return submitDate;
		}
		public TextView getTitleView(){
			if(title == null){
				title = (TextView)root.findViewById(R.id.tv_title);
			}
			return title;
		}
		public TextView getContentView(){
			if(content == null){
				content = (TextView)root.findViewById(R.id.tv_content);
			}
			return content;
		}
		public TextView getBrandView(){
			if(brand == null){
				brand = (TextView)root.findViewById(R.id.tv_series_name);
			}
			return brand;
		}
		public LinearLayout getPicParent(){
			if(picParent == null){
				picParent = (LinearLayout)root.findViewById(R.id.lyt_pic_parent);
			}
			return picParent;
		}
	}

	/**
	 * Row clicks do nothing; taps are handled by the picture, video and attachment views.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
}
