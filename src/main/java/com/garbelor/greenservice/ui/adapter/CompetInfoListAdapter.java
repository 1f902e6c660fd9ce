/*
 * Shows a paged list of competitor-information records, each row with brand, date, topic, content,
 * up to six picture thumbnails and optional video and attachment links. Paging and the loading and
 * reload views come from PagedListAdapter, which the constructor wires to the ListView as adapter,
 * item-click and scroll listener. getView binds a recycled row through ViewCache, renderPicLayout
 * fills the six picture slots, buildPicUrl forms each picture's server address and renderPicIv
 * loads it asynchronously and opens it full-screen on tap.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.garbelor.greenservice.model.FeedBackMessageEntity;
import com.garbelor.greenservice.ui.list.TextPagedLoader;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.utils.ImageLoader;
import com.garbelor.greenservice.utils.HashUtil;

public class CompetInfoListAdapter extends PagedListAdapter<BaseEntity> implements OnItemClickListener {

	/* 变量定义 */
	private Activity mActivity;
	private ListView mListView;
	private View mConvertView;
	private TextPagedLoader mHandler;

	/* 构造函数 */
	public CompetInfoListAdapter(ListView listView, Activity activity, View convertView, int loadingViewResourceId,
			int reloadViewResourceId, PageLoader<BaseEntity> handler) {
		// The superclass receives the handler typed as a PageLoader; this class also keeps it as a
		// TextPagedLoader in mHandler.
		super(listView, activity, loadingViewResourceId, reloadViewResourceId, handler);
		// 初始化变量
		this.mListView = listView;
		this.mActivity = activity;
		this.mConvertView = convertView;
		// The handler must be a TextPagedLoader, or this cast throws.
		this.mHandler = (TextPagedLoader) handler;

		// 设置adapter、监听器及自定义的divider
		mListView.setAdapter(this);
		mListView.setOnItemClickListener(this);
		// The scroll listener comes from PagedListAdapter, since this class itself declares only
		// OnItemClickListener.
		mListView.setOnScrollListener(this);
		mListView.setDivider(mActivity.getResources().getDrawable(R.drawable.ic_driver));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every item must be a CompetInfo; any other BaseEntity in the paged data makes this cast
		// throw.
		final CompetInfo entity = (CompetInfo) getItem(position);
		ViewCache viewCache = null;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_compet_info_lst, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		viewCache.getSeriesNameTv().setText(entity.brand);
		viewCache.getSubmitDateTv().setText(entity.submitDate);
		// Content and topic each get a localized label string placed in front of them.
		viewCache.getContentTv().setText(
				new StringBuilder(mActivity.getString(R.string.feedback_adapter_content_tag)).append(entity.content)
						.toString());
		viewCache.getTitleTv().setText(
				new StringBuilder(mActivity.getString(R.string.feedback_adapter_theme_tag)).append(entity.topic)
						.toString());

		// 初始化图片
		renderPicLayout(viewCache, entity);
		
		// Visibility is set both ways because a recycled row may still show the link of another
		// record.
		if (TextUtils.isEmpty(entity.videoPath)) {
			viewCache.getTvVideo().setVisibility(View.GONE);
		} else {
			viewCache.getTvVideo().setVisibility(View.VISIBLE);
		}

		viewCache.getTvVideo().setText("    播放视频");
		// A new listener is attached on every bind, capturing this row's entity, so a recycled
		// view never opens the previous record's video.
		viewCache.getTvVideo().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(entity.videoPath);
					intent.setDataAndType(uri, "video/*");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		if (TextUtils.isEmpty(entity.attachmentPath)) {
			viewCache.getTvAttach().setVisibility(View.GONE);
		} else {
			viewCache.getTvAttach().setVisibility(View.VISIBLE);
		}

		viewCache.getTvAttach().setText("    查看资料");
		viewCache.getTvAttach().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Unlike the video link, no MIME type is given, so the system picks a viewer
					// from the URI alone.
					intent.setData(Uri.parse(entity.attachmentPath));
					mActivity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Row taps are received but ignored; the pictures, video and attachment views carry their own
	 * click listeners.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

	/**
	 * Holds one row's child views, each found with findViewById on first use and reused
	 * afterwards, so recycled rows avoid repeated lookups.
	 */
	class ViewCache {
		/* 条目布局定义 */
		private View baseView;

		private TextView seriesName;
		private TextView submitDate;
		private TextView title;
		private TextView content;
		private LinearLayout picParent;
		private TextView tvVideo;
		private TextView tvAttach;

		private View msgView;
		private View hideOrShowImgs;
		private ImageView imgState;
		private LinearLayout subListView;

		public ViewCache(View view) {
			super();
			this.baseView = view;
		}

		public View getMsgView() {
			if (msgView == null) {
				msgView = baseView.findViewById(R.id.layout_message);
			}
			return msgView;
		}

		public View getHideOrShowImgs() {
			if (hideOrShowImgs == null) {
				hideOrShowImgs = baseView.findViewById(R.id.hide_show_layout);
			}
			return hideOrShowImgs;
		}

		public ImageView getImgState() {
			if (imgState == null) {
				imgState = (ImageView) baseView.findViewById(R.id.img_hide_show);
			}
			return imgState;
		}

		public LinearLayout getSubListView() {
			if (subListView == null) {
				subListView = (LinearLayout) baseView.findViewById(R.id.msg_list);
			}
			return subListView;
		}

		public TextView getTvAttach() {
			if (tvAttach == null) {
				tvAttach = (TextView) baseView.findViewById(R.id.tv_attach);
			}
			return tvAttach;
		}

		public TextView getTvVideo() {
			if (tvVideo == null) {
				tvVideo = (TextView) baseView.findViewById(R.id.tv_video);
			}
			return tvVideo;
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

		public LinearLayout getPicParentTv() {
			if (picParent == null) {
				picParent = (LinearLayout) baseView.findViewById(R.id.lyt_pic_parent);
			}
			return picParent;
		}

	}

	private void renderPicLayout(LinearLayout picLayout, FeedBackMessageEntity entity) {
		FrameLayout choiceLyt = (FrameLayout) mActivity.getLayoutInflater().inflate(R.layout.layout_pic, null);
		choiceLyt.setId(1);
		/* 如果为第一次显示图片列表,则将choiceLyt添加到父布局 */
		if (picLayout.getChildCount() == 0) {
			picLayout.addView(choiceLyt, 0);
		}
		choiceLyt.setVisibility(View.VISIBLE);
		renderPicIv(entity.messagePicPath, choiceLyt);
	}

	/**
	 * 渲染图片
	 * 
	 */
	private void renderPicLayout(ViewCache viewCache, final CompetInfo entity) {
		/* 如果为第一次显示图片列表,则将choiceLyt添加到父布局 */
		if (viewCache.getPicParentTv().getChildCount() == 0) {
			for (int i = 0; i < 6; i++) {
				FrameLayout choiceLyt = (FrameLayout) mActivity.getLayoutInflater().inflate(R.layout.layout_pic, null);
				choiceLyt.setId(i);
				viewCache.getPicParentTv().addView(choiceLyt, i);
			}
		}

		// Slots past the last picture are hidden; with 2 names, for example, iFreeSize is 4 and
		// the loop hides slots 5, 4, 3 and 2, leaving 0 and 1 for the loop below.
		int iFreeSize = 6 - entity.picNames.size();
		if (iFreeSize > 0) {
			for (int i = 5; i > entity.picNames.size() - 1; i--) {
				FrameLayout choiceLyt = (FrameLayout) viewCache.getPicParentTv().findViewById(i);
				choiceLyt.setVisibility(View.GONE);
			}
		}

		for (int i = 0; i < entity.picNames.size(); i++) {
			// A blank name, checked after trimming, hides its slot instead of requesting a
			// picture.
			if ("".equals(entity.picNames.get(i).trim())) {
				viewCache.getPicParentTv().findViewById(i).setVisibility(View.GONE);
				continue;
			}
			final String sPicName = buildPicUrl(entity, i);
			FrameLayout choiceLyt = (FrameLayout) viewCache.getPicParentTv().findViewById(i);
			choiceLyt.setVisibility(View.VISIBLE);
			renderPicIv(sPicName, choiceLyt);
		}
	}

	/**
	 * 组装图片路径
	 * 
	 * @param entity
	 *            竞品信息实体类
	 * @param i
	 *            <code>picNames</code>索引
	 * @return
	 */
	private String buildPicUrl(final CompetInfo entity, int i) {
		// The address is a fixed endpoint with the record id and the picture name appended as
		// query parameters, exactly as they are.
		final String sPicName = new StringBuilder(
				"http://aftersales.example:7002/app/vieinfo-mobile!getVieinfoPicByName.do?")
				.append("id=").append(entity.id).append("&").append("picName=").append(entity.picNames.get(i))
				.toString();
		return sPicName;
	}

	/**
	 * 渲染并显示图片
	 * 
	 * @param sPicName
	 *            图片路径
	 */
	private void renderPicIv(final String sPicName, final FrameLayout choiceLyt) {
		ImageView choiceIv = (ImageView) choiceLyt.findViewById(R.id.iv_choice);
		// The callback below draws only into a view under choiceLyt whose tag equals the string it
		// receives; if none matches, for instance after the slot was rebound to another picture,
		// the result is dropped.
		choiceIv.setTag(HashUtil.hash(sPicName));

		ImageLoader imageLoader = new ImageLoader();
		// A cached drawable is returned at once and shown; otherwise the default picture stands in
		// until the callback supplies the download, or the default again when the drawable it gets
		// is null.
		Drawable cacheDrawable = imageLoader.loadImage(sPicName, mActivity, true,
				new ImageLoader.ImageCallback() {
					public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView tagImage = (ImageView) choiceLyt.findViewWithTag(imageUrl);
						if (tagImage != null) {
							if (imageDrawable != null) {
								tagImage.setImageDrawable(imageDrawable);
							} else {
								tagImage.setImageResource(R.drawable.ic_default_pic);
							}
						}
					}
				});
		if (cacheDrawable != null) {
			choiceIv.setImageDrawable(cacheDrawable);
		} else {
			choiceIv.setImageResource(R.drawable.ic_default_pic);
		}

		choiceIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("image", sPicName);
				intent.setClass(mActivity, ShowMegaImageActivity.class);
				// Tapping a thumbnail opens ShowMegaImageActivity with the full address as the
				// "image" extra; CLEAR_TOP closes activities above an existing instance in the
				// task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent);
				
			}
		});
	}
}
