/*
 * Renders paged feedback cases in a ListView. Each row shows a series name, a submit date,
 * labelled content and title, a list of reply messages and up to six picture slots. Rows reuse
 * their views through a holder that looks up child views once and keeps them. Pictures go through
 * ImageLoader, which may return a drawable at once or deliver it later through a callback. The
 * callback searches the picture's slot by tag, and tapping a picture opens it full screen.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ShowMegaImageActivity;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.FeedBackListEntity.FeedBackEntity;
import com.garbelor.greenservice.model.FeedBackMessageEntity;
import com.garbelor.greenservice.ui.list.PagedListLoader;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.ImageLoader;

public class FeedBackListAdapter extends PagedListAdapter<BaseEntity> implements AdapterView.OnItemClickListener {

	private ListView listView2;
	private Activity activity;
	private PagedListLoader feedBackCallback;
	private View headerView;

	public FeedBackListAdapter(ListView listView, Activity activity, View headerView, int contentRes, int footerRes,
			PageLoader<BaseEntity> feedBackCallback) {
		super(listView, activity, contentRes, footerRes, feedBackCallback);

		this.listView2 = listView;
		this.activity = activity;
		this.headerView = headerView;
		// The loader passed in must be a PagedListLoader, otherwise this cast throws
		// ClassCastException during construction.
		this.feedBackCallback = (PagedListLoader) feedBackCallback;

		// The adapter registers itself as the list's adapter, item-click listener and scroll
		// listener, so callers only need to construct it.
		this.listView2.setAdapter(this);
		this.listView2.setOnItemClickListener(this);
		this.listView2.setOnScrollListener(this);

		this.listView2.setDivider(this.activity.getResources().getDrawable(R.drawable.ic_driver));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Items reaching this method must be FeedBackEntity instances, or the cast fails.
		FeedBackEntity entity = (FeedBackEntity) getItem(position);

		FeedBackViewHolder holder = null;

		// A recycled row already carries its holder in its tag, so only new rows build one.
		if (view == null) {
			view = View.inflate(activity, R.layout.item_open_case_lst, null);
			holder = new FeedBackViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (FeedBackViewHolder) view.getTag();
		}
		holder.getSeriesNameView().setText(entity.seriesName);
		holder.getSubmitDateView().setText(entity.submitDate);
		holder.getContentView().setText(activity.getString(R.string.feedback_adapter_content_tag) + entity.content);
		holder.getTitleView().setText(activity.getString(R.string.feedback_adapter_theme_tag) + entity.title);
		// Messages are bound before pictures; both methods reset whatever an earlier entity left
		// in a recycled row.
		bindMessages(holder, entity);
		bindPics(holder, entity);
		return view;
	}

	/**
	 * The six picture slots are inflated once per row view and given ids 0 to 5. Later binds find
	 * the slots by those ids instead of adding more.
	 */
	private void bindPics(FeedBackViewHolder holder, FeedBackEntity entity) {

		// add layout_View
		if (holder.getPicParentView().getChildCount() == 0) {
			for (int x = 0; x < 6; x++) {
				FrameLayout layout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.layout_pic, null);
				layout.setId(x + 0);
				holder.getPicParentView().addView(layout, x);
			}
		}

		// set visibity
		int HowManyGone = 6 - entity.picNames.size();
		// Slots from index picNames.size() up to 5 are hidden, counting down from 5. For example,
		// two names hide slots 5, 4, 3 and 2, and the loop below handles slots 0 and 1.
		if (HowManyGone > 0) {
			for (int x = (6 - 1); x > entity.picNames.size() - 1; x--) {
				FrameLayout showLayout = (FrameLayout) holder.getPicParentView().findViewById(x + 0);
				showLayout.setVisibility(View.GONE);
			}
		}

		// bind ImageView
		for (int v = 0; v < entity.picNames.size(); v++) {
			// A blank name hides its slot and no image is loaded.
			if (!"".equals((entity.picNames.get(v)).trim())) {
				String url = buildPicUrl(entity, v);
				FrameLayout showLayout = (FrameLayout) holder.getPicParentView().findViewById(v + 0);
				// VISIBLE is set again because a recycled row may have hidden this slot for an
				// earlier entity.
				showLayout.setVisibility(View.VISIBLE);
				loadPicInto(url, showLayout);
			} else {
				holder.getPicParentView().findViewById(v + 0).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Builds the image request from the entity id and the picture name at index v. Both values are
	 * appended to the query as they are.
	 */
	private String buildPicUrl(FeedBackEntity entity, int v) {
		return new StringBuilder()
				.append("http://aftersales.example:7002/service/opencase-mobile!getOpencasePicByName.do?id=")
				.append(entity.id).append("&picName=").append((entity.picNames.get(v))).toString();
	}

	/**
	 * Finds iv_choice inside the given slot and tags it with a hash of the URL. It then asks
	 * ImageLoader for the image. The callback looks the view up in the slot by tag and sets the
	 * drawable, or the default picture when none arrived, only if a view is found.
	 */
	private void loadPicInto(final String url, final FrameLayout parent) {
		ImageView imageView = (ImageView) parent.findViewById(R.id.iv_choice);
		imageView.setTag(HashUtil.hash(url));
		Drawable drawable = new ImageLoader().loadImage(url, activity, true, new ImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Drawable drawable, String imageUrl) {
				ImageView iv = (ImageView) parent.findViewWithTag(imageUrl);
				if (iv != null) {
					if (drawable != null) {
						iv.setImageDrawable(drawable);
					} else {
						iv.setImageResource(R.drawable.ic_default_pic);
					}
				}
			}
		});

		// Shows a drawable that is returned at once; otherwise the placeholder stays until the
		// callback runs.
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		} else {
			imageView.setImageResource(R.drawable.ic_default_pic);
		}

		// Tapping the picture opens ShowMegaImageActivity with the URL under "image".
		// FLAG_ACTIVITY_CLEAR_TOP is set on the intent.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent();
				intent.putExtra("image", url);
				intent.setClass(activity, ShowMegaImageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * The message list is always emptied first, because a recycled row would otherwise keep the
	 * previous entity's messages. With no messages, the whole message area is hidden.
	 */
	private void bindMessages(FeedBackViewHolder holder, FeedBackEntity entity) {

		if (entity.msgs.isEmpty()) {

			holder.getMessageList().removeAllViews();

			holder.getMessageLayout().setVisibility(View.GONE);
		} else {
			holder.getMessageList().removeAllViews();

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			for (FeedBackMessageEntity me : entity.msgs) {

				// Each message gets its own freshly inflated view, which is added to the row's
				// message list.
				View view = View.inflate(activity, R.layout.item_feed_back_message, null);

				TextView tv_answerName = (TextView) view.findViewById(R.id.tv_answer_name);
				TextView tv_answerContent = (TextView) view.findViewById(R.id.tv_answer_content);

				LinearLayout lyt_pic_parent = (LinearLayout) view.findViewById(R.id.lyt_pic_parent);

				// A messageType of "0" shows the system-reply label in blue. Any other value, null
				// included, shows the self-reply label in orange (255, 115, 21).
				if ("0".equals(me.messageType)) {
					tv_answerName.setText(activity.getString(R.string.feedback_message_system_reply));
					tv_answerName.setTextColor(Color.BLUE);
				} else {
					tv_answerName.setText(activity.getString(R.string.feedback_message_self_reply));
					tv_answerName.setTextColor(Color.rgb(255, 115, 21));
				}
				tv_answerContent.setText(me.messageContent);

				// A picture is added only when the path is non-null and not blank after trimming.
				if (me.messagePicPath != null && !"".equals(me.messagePicPath.trim())) {
					addMessagePic(lyt_pic_parent, me);
				}

				holder.getMessageList().addView(view, params);
			}

			holder.getMessageList().setVisibility(View.VISIBLE);

			holder.getMessageLayout().setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Inflates one picture slot with id 334. The slot is added to the message's container only
	 * when that container has no children. The image is then loaded into the slot.
	 */
	private void addMessagePic(LinearLayout lyt_pic_parent, FeedBackMessageEntity me) {

		FrameLayout layout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.layout_pic, null);
		layout.setId(334);

		if (lyt_pic_parent.getChildCount() == 0) {

			lyt_pic_parent.addView(layout, 0);
		}

		layout.setVisibility(View.VISIBLE);

		loadPicInto(me.messagePicPath, layout);

	}

	/**
	 * Each getter calls findViewById on first use and keeps the result, so each lookup runs once
	 * per row view.
	 */
	class FeedBackViewHolder {

		private View itemView;

		private View messageLayoutView;
		private LinearLayout messageListView;
		private TextView submitDateView;
		private TextView titleView;
		private TextView contentView;
		private TextView seriesNameView;
		private LinearLayout picParentView;

		public FeedBackViewHolder(View convertView) {
			this.itemView = convertView;
		}

		public View getMessageLayout() {
			if (messageLayoutView == null) {
				messageLayoutView = itemView.findViewById(R.id.layout_message);
			}
			return messageLayoutView;
		}

		public LinearLayout getMessageList() {
			if (messageListView == null) {
				messageListView = (LinearLayout) itemView.findViewById(R.id.msg_list);
			}
			return messageListView;
		}

		public TextView getSubmitDateView() {
			if (submitDateView == null) {
				submitDateView = (TextView) itemView.findViewById(R.id.tv_submit_date);
			}
			return submitDateView;
		}

		public TextView getTitleView() {
			if (titleView == null) {
				titleView = (TextView) itemView.findViewById(R.id.tv_title);
			}
			return titleView;
		}

		public TextView getContentView() {
			if (contentView == null) {
				contentView = (TextView) itemView.findViewById(R.id.tv_content);
			}
			return contentView;
		}

		public TextView getSeriesNameView() {
			if (seriesNameView == null) {
				seriesNameView = (TextView) itemView.findViewById(R.id.tv_series_name);
			}
			return seriesNameView;
		}

		public LinearLayout getPicParentView() {
			if (picParentView == null) {
				picParentView = (LinearLayout) itemView.findViewById(R.id.lyt_pic_parent);
			}
			return picParentView;
		}

	}

}
