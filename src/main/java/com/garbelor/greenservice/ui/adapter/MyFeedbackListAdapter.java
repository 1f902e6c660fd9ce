/*
 * Binds paged feedback entities to list rows. getView fills the text fields, calls showPictures
 * for the six-frame picture strip, and restores an open thread from expandedPosition through
 * showMessages, which adds one view per message and then the footer from buildReplyFooter. The
 * footer's praise and stamp buttons call submitScore, and its reply text posts a message. Both run
 * the HctController call on a new thread and pass the ResultHolder to a Handler on the UI thread.
 * A successful score updates the entity in getData(), and a successful reply makes
 * MyFeedbackActivity reload the list.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.FeedBackListEntity.FeedBackEntity;
import com.garbelor.greenservice.model.FeedBackMessageEntity;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.ui.list.FeedBackListPresenter;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.ImageLoader;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

/**
 * Paged feedback list with expandable rows. Each row shows up to six pictures and, when expanded,
 * the message thread followed by a reply footer for scoring and replying. Only one expanded
 * position is remembered; -1 means none.
 */
public class MyFeedbackListAdapter extends PagedListAdapter<BaseEntity> implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private Activity activity;
	private FeedBackListPresenter host;

	private View rootView;
	/**
	 * Holds a list position, not an entity. ToggleClickListener writes it and getView reads it on
	 * every bind, so after the data changes it refers to whichever entity now sits at that index.
	 */
	private int expandedPosition = -1;

	/**
	 * The adapter wires itself into the list: it becomes the list's adapter, item click listener
	 * and scroll listener, so callers must not call setAdapter again.
	 */
	public MyFeedbackListAdapter(ListView listView, Activity activity,
			View headerView, int itemViewId, int footerViewId,
			PageLoader<BaseEntity> host) {
		super(listView, activity, itemViewId, footerViewId, host);
		this.listView = listView;
		this.activity = activity;
		rootView = headerView;
		// The PageLoader must be a FeedBackListPresenter or this cast throws.
		this.host = (FeedBackListPresenter) host;
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setDivider(activity.getResources().getDrawable(R.drawable.ic_driver));
	}

	/**
	 * Builds the footer shown under a thread. score is compared as text: "0" marks praise, "1"
	 * marks stamp, and an empty score means not yet scored. The reply area starts hidden.
	 */
	private View buildReplyFooter(final FeedBackEntity entity, final int position) {
		// The footer is inflated with no parent, so showMessages adds it with its own layout
		// params.
		View view = activity.getLayoutInflater().inflate(R.layout.feed_back_message_footer, null);

		final View replyLayout = view.findViewById(R.id.layout_reply);
		replyLayout.setVisibility(View.GONE);

		final EditText messageEdit = (EditText) view.findViewById(R.id.edt_message);
		
		final TextView replyText = (TextView) view.findViewById(R.id.text_reply);
		final ImageView praiseImage = (ImageView) view.findViewById(R.id.img_praise);
		final ImageView stampImage = (ImageView) view.findViewById(R.id.img_stamp);
		ImageView replyImage = (ImageView) view.findViewById(R.id.img_reply);
		
		// Only the icon for the stored score is switched to its pressed drawable. Any other value
		// leaves both icons as the layout defines them.
		if ("0".equals(entity.score))
			praiseImage.setBackgroundResource(R.drawable.feedback_praise_pressed);
		
		if ("1".equals(entity.score))
			stampImage.setBackgroundResource(R.drawable.feedback_stamp_pressed);

		// Toggles the reply area. Hiding it also hides the keyboard. Showing it asks the window to
		// show the keyboard and focuses the edit box, so typing goes there.
		replyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (replyLayout.getVisibility() == View.VISIBLE) {
					replyLayout.setVisibility(View.GONE);
					
					// Any exception from the keyboard call is swallowed, and the visibility change
					// above has already taken effect.
					try {
						KeyboardUtils.hideSoftInput(activity);
					} catch (Exception e) {
					}
				} else {
					replyLayout.setVisibility(View.VISIBLE);
					
					try {
						activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					} catch (Exception e) {
					}
					messageEdit.requestFocus();
				}
			}
		});

		praiseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scoring is allowed only while score is empty. Once it is set, both buttons only
				// show the already-scored toast.
				if ("".equals(entity.score))
					submitScore(entity, "0", praiseImage, position);
				else
					Toast.makeText(activity, activity.getString(R.string.feedback_have_score), Toast.LENGTH_SHORT).show();
			}
		});

		// Follows the same rule as praise but submits "1". position is passed through because
		// submitScore uses it to index getData().
		stampImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(entity.score))
					submitScore(entity, "1", stampImage, position);
				else
					Toast.makeText(activity, activity.getString(R.string.feedback_have_score), Toast.LENGTH_SHORT).show();
			}
		});

		// Posts the typed text to this feedback through addFeedbackMessage and reports the outcome
		// with a toast.
		replyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the check below trims the text. The untrimmed text is what gets sent.
				final String message = messageEdit.getText().toString();

				if (message.trim().equals("")) {
					Toast.makeText(activity,
							activity.getString(R.string.feedback_message_hint),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Stays disabled until the handler runs, so a second tap cannot post the same
				// reply twice.
				replyText.setClickable(false);

				// Created on the UI thread inside the click, so handleMessage runs there and may
				// touch views. The worker thread below only posts to it.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The button is re-enabled before the switch, so it works again after
						// success and after failure alike.
						replyText.setClickable(true);
						Toast toast = null;
						ResultHolder holder = new ResultHolder();

						// The worker below only ever sends what 0 or 2, so no other case is
						// needed.
						switch (msg.what) {
						case 0:
							toast = Toast.makeText(activity, activity
									.getString(R.string.net_error_hint),
									Toast.LENGTH_SHORT);
							toast.show();
							break;

						case 2:
							// Runs for any status 2 response, before statusCode is checked.
							AppUtil.fetchAddPoints(activity,
								1, "",false);

							// The received holder replaces the empty one created above, and its
							// extra must be a ResultEntity or the cast throws.
							holder = (ResultHolder) msg.obj;
							ResultEntity result = (ResultEntity) holder.extra;

							// statusCode "0" means success. The keyboard is hidden and the whole
							// list is reloaded through MyFeedbackActivity; the thread is not
							// updated locally.
							if (result.statusCode.equals("0")) {
								
								try {
									KeyboardUtils.hideSoftInput(activity);
								} catch (Exception e) {
								}
								
								// This cast assumes the adapter's activity is a
								// MyFeedbackActivity.
								MyFeedbackActivity myFeedbackActivity = (MyFeedbackActivity) activity;
								if (myFeedbackActivity != null) {
									myFeedbackActivity.loadUserFeedbackList();
								}
								return;
							}

							if (result.statusCode.equals("0"))
								return;

							// Any other status code shows the server's msg text as the toast.
							toast = Toast.makeText(activity, result.msg,	Toast.LENGTH_SHORT);
							toast.show();
							break;
						}
					}
				};

				// The network call runs off the UI thread, and its result reaches the views only
				// through handler.
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();

						// If the call throws, msg.what keeps its default of 0 and the network
						// error toast is shown.
						try {
							HctController feedbackHandler = new HctController(activity);
							// The personId from the stored login result is sent with the feedback
							// id and the text.
							String lduid = LoginResultStore.getLoginResult((Context) activity).personId;
							ResultHolder resultHolder = feedbackHandler.addFeedbackMessage(lduid, entity.id,message);

							// Only status 2 carries a result to read. Any other status is reported
							// as a network error.
							if (resultHolder.status == 2) {
								msg.what = resultHolder.status;
								msg.obj = resultHolder;
							} else {
								msg.what = 0;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						handler.sendMessage(msg);
					}
				}.start();
			}
		});

		return view;
	}

	/**
	 * Loads one message's messagePicPath into a newly inflated layout_pic frame. The path is
	 * passed to loadPicture exactly as given, and no URL is built with buildPictureUrl.
	 */
	private void addMessagePicture(LinearLayout picParent, final FeedBackMessageEntity entity) {
		final FrameLayout frame = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.layout_pic,null);
		// 334 lies outside the 0 to 5 ids used by the picture row frames.
		frame.setId(334);
		
		// A parent that already has children gets no new frame.
		if (picParent.getChildCount() == 0)
			picParent.addView(frame, 0);

		frame.setVisibility(View.VISIBLE);
		
		loadPicture(entity.messagePicPath, frame);
	}

	/**
	 * Sends score "0" or "1" for the feedback. On success it stores the score on entity, so from
	 * then on both buttons in the footer only show the already-scored toast.
	 */
	private void submitScore(final FeedBackEntity entity, final String score, final ImageView imageView, final int position) {
		// Blocks repeat taps on this button until the response arrives.
		imageView.setClickable(false);
		// The Handler is created on the UI thread because submitScore is called from a click, so
		// handleMessage can touch the views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageView.setClickable(true);
				Toast toast = null;
				ResultHolder holder = new ResultHolder();

				// Uses the same protocol as the reply: what 0 shows the network-error toast, and
				// what 2 carries a ResultHolder whose extra is a ResultEntity.
				switch (msg.what) {
				case 0:
					toast = Toast.makeText(activity, activity
							.getString(R.string.net_error_hint),
							Toast.LENGTH_SHORT);
					toast.show();
					break;

				case 2:
					holder = (ResultHolder) msg.obj;
					ResultEntity result = (ResultEntity) holder.extra;

					if (result.statusCode.equals("0")) {
						Toast.makeText(activity, activity.getString(R.string.feedback_score_success), Toast.LENGTH_SHORT).show();
						
						// The entity is updated in place and written back at its position, so
						// later rebinding shows the pressed icon.
						entity.score = score;
						// The pressed drawable is chosen from the view id, so one handler serves
						// both buttons.
						if (imageView.getId() == R.id.img_praise)
							imageView.setBackgroundResource(R.drawable.feedback_praise_pressed);
						else if (imageView.getId() == R.id.img_stamp)
							imageView.setBackgroundResource(R.drawable.feedback_stamp_pressed);
						
						// position must still index this entity in getData(). set replaces that
						// slot, and notifyDataSetChanged rebinds the visible rows.
						getData().set(position, entity);
						notifyDataSetChanged();
						return;
					}

					if (result.statusCode.equals("0"))
						return;

					toast = Toast.makeText(activity, result.msg,Toast.LENGTH_SHORT);
					toast.show();
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				// If the call throws, msg.what keeps its default of 0 and the network error toast
				// is shown.
				Message msg = new Message();

				try {
					HctController feedbackHandler = new HctController(activity);
					// The feedback id and the chosen score are the only values sent.
					ResultHolder resultHolder = feedbackHandler.submitScore(entity.id, score);

					// Any status other than 2 is sent as what 0 and ends as the network-error
					// toast.
					if (resultHolder.status == 2) {
						msg.what = resultHolder.status;
						msg.obj = resultHolder;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Fills the row's picture strip from entity.picNames. The six frames are inflated once per
	 * holder, reused on later binds and found again by their index id.
	 */
	private void showPictures(FeedbackViewHolder holder, FeedBackEntity entity) {
		// the six picture frames use their index as view id
		if (holder.getPicParent().getChildCount() == 0)
			for (int i=0; i<6; i++) {
				FrameLayout frame = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.layout_pic, null);
				frame.setId(i);
				holder.getPicParent().addView(frame, i);
			}

		// Frames past the last picture are hidden, counting down from the end. With 2 names,
		// frames 5, 4, 3 and 2 go GONE, and 0 and 1 are left for loading.
		int hideNum = 6 - entity.picNames.size();
		// With exactly six names, hideNum is 0 and the loop below handles every frame.
		if (hideNum > 0) {
			for (int i = 5; i > entity.picNames.size() - 1; i--) {
				((FrameLayout) holder.getPicParent().findViewById(i)).setVisibility(View.GONE);
			}
		}
		
		// Frames that have a name are set VISIBLE again, because a recycled holder may have hidden
		// them for an earlier entity with fewer pictures.
		for (int i = 0; i < entity.picNames.size(); i++) {
			String picName = entity.picNames.get(i);
			// A blank name is skipped and its frame is hidden.
			if ("".equals(picName.trim())) {
				holder.getPicParent().findViewById(i).setVisibility(View.GONE);
				continue;
			}
			
			// The index i selects both the name and the frame, so picture i always lands in frame
			// i.
			String picUrl = buildPictureUrl(entity, i);

			FrameLayout frame = (FrameLayout) holder.getPicParent().findViewById(i);
			frame.setVisibility(View.VISIBLE);
			loadPicture(picUrl, frame);
		}
	}

	/**
	 * Rebuilds the open thread from scratch on each call: one item_feed_back_message view per
	 * message in list order, then the reply footer.
	 */
	private void showMessages(FeedbackViewHolder holder, FeedBackEntity entity, final int position) {
		// With no messages the container is only emptied and no reply footer is added.
		if (entity.msgs.isEmpty()) {
			holder.getMessageList().removeAllViews();
			return;
		}

		// The container belongs to a recycled holder, so old message views are removed before
		// refilling.
		holder.getMessageList().removeAllViews();

		// The same LayoutParams object is shared by every message view and by the footer.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for (FeedBackMessageEntity messageEntity : entity.msgs) {
			View view = View.inflate(activity,R.layout.item_feed_back_message, null);
			TextView nameView = (TextView) view.findViewById(R.id.tv_answer_name);
			TextView answerView = (TextView) view.findViewById(R.id.tv_answer_content);
			LinearLayout picParent = (LinearLayout) view.findViewById(R.id.lyt_pic_parent);
			
			int color;
			// messageType "0" is labelled as a system reply in blue. Any other value, including
			// null, is labelled as the user's own reply in orange.
			if ("0".equals(messageEntity.messageType)) {
				nameView.setText(activity.getString(R.string.feedback_message_system_reply));
				color = Color.BLUE;
			} else {
				nameView.setText(activity.getString(R.string.feedback_message_self_reply));
				color = Color.rgb(0xFF, 0x73, 0x15);		//橙色
			}
			nameView.setTextColor(color);
			answerView.setText(messageEntity.messageContent);
			
			// Only a non-null path that is not blank after trimming gets a picture.
			if (messageEntity.messagePicPath != null && !"".equals(messageEntity.messagePicPath.trim()))
				addMessagePicture(picParent, messageEntity);
			
			holder.getMessageList().addView(view, layoutParams);
		}

		// The footer is added last, after every message.
		View footerView = buildReplyFooter(entity, position);
		holder.getMessageList().addView(footerView, layoutParams);
		// The message list is made visible here, and the callers also make the surrounding
		// messageLayout visible.
		holder.getMessageList().setVisibility(View.VISIBLE);
	}

	/**
	 * Shows url in the frame's iv_choice image, and a tap on it opens ShowMegaImageActivity with
	 * url as the "image" extra.
	 */
	private void loadPicture(final String url, final FrameLayout frame) {
		final ImageView imageView = (ImageView) frame.findViewById(R.id.iv_choice);
		// The callback looks the image view up again by tag instead of keeping this reference.
		// Only a view whose tag matches the callback's key receives the result, and a null image
		// falls back to the default picture.
		imageView.setTag(HashUtil.hash(url));
		
		ImageLoader.ImageCallback callback = new ImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Drawable image, String imageUrl) {
					// findViewWithTag searches only inside this frame. If the frame has since been
					// retagged for another URL, a late result finds no view and is dropped.
					ImageView imageView = (ImageView) frame.findViewWithTag(imageUrl);
					if (imageView != null) {
						if (image != null)
							imageView.setImageDrawable(image);
						else 
							imageView.setImageResource(R.drawable.ic_default_pic);
					}
				}
		};
		
		ImageLoader imageLoader = new ImageLoader();
		// A non-null return is shown at once. Otherwise the default picture shows until the
		// callback fires.
		Drawable drawable = imageLoader.loadImage(url, activity, true, callback);
		if (drawable != null)
			imageView.setImageDrawable(drawable);
		else
			imageView.setImageResource(R.drawable.ic_default_pic);
		
		// The listener captures url, so it is replaced on every load and always opens the picture
		// currently shown.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("image", url);
				intent.setClass(activity, ShowMegaImageActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if that activity is already in the task, the
				// activities above it are closed and it is brought to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Here position is the picture index, not the list position. For example, id 7 with the name
	 * a.jpg makes the URL end in ?id=7&picName=a.jpg.
	 */
	private String buildPictureUrl(FeedBackEntity entity, int position) {
		return "http://aftersales.example:7002/app/feedback-mobile!getFeedbackPicByName.do?id="
				+ entity.id + "&picName=" + entity.picNames.get(position);
	}

	/**
	 * A new row view gets a FeedbackViewHolder stored as its tag, and a recycled view reuses its
	 * holder. Every field below is therefore set again on each bind.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		FeedbackViewHolder holder = null;
		// Every item must be a FeedBackEntity or this cast throws.
		final FeedBackEntity entity = (FeedBackEntity) getItem(position);
		if (view == null) {
			view = View
					.inflate(activity, R.layout.item_feed_back_lst, null);
			holder = new FeedbackViewHolder(view);
			view.setTag(holder);
		} else 
			holder = (FeedbackViewHolder) view.getTag();
		
		holder.getSeriesNameView().setText(entity.seriesName);
		holder.getSubmitDateView().setText(entity.submitDate);
		holder.getContentView().setText(activity.getString(R.string.feedback_adapter_content_tag) + entity.content);
		holder.getTitleView().setText(activity.getString(R.string.feedback_adapter_theme_tag) + entity.title);

		// The toggle is shown only when there are messages to expand.
		if (entity.msgs.size() > 0)
			holder.getHideShowLayout().setVisibility(View.VISIBLE);
		else
			holder.getHideShowLayout().setVisibility(View.GONE);

		// Pictures are bound before the expansion state, so they show whether or not the row is
		// open.
		showPictures(holder, entity);

		// Expanded state is restored from expandedPosition on every bind, since the row view may
		// be reused for another position.
		if (expandedPosition == position) {
			showMessages(holder, entity, position);
			holder.getMessageLayout().setVisibility(View.VISIBLE);
			holder.getHideShowIcon().setImageResource(R.drawable.msg_state_show);
		} else {
			holder.getMessageLayout().setVisibility(View.GONE);
			holder.getHideShowIcon().setImageResource(R.drawable.msg_state_hide);
		}

		// A new listener is attached on each bind and captures this bind's position and entity, so
		// a recycled row never toggles the entity it showed before.
		holder.getHideShowLayout().setOnClickListener(new ToggleClickListener(holder, position, entity));

		return view;
	}

	/**
	 * Row taps do nothing. Only the hide/show layout's listener opens or closes a thread.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// do nothing
	}

	/**
	 * Opens or closes one row's thread and keeps expandedPosition in step, so getView restores the
	 * same state after the row scrolls away and back.
	 */
	class ToggleClickListener implements View.OnClickListener {
		
		private int position;
		private FeedbackViewHolder holder;
		private FeedBackEntity entity;
		
		public ToggleClickListener(FeedbackViewHolder root, int position, FeedBackEntity entity) {
			holder = root;
			this.position = position;
			this.entity = entity;
		}
		
		@Override
		public void onClick(View v) {
			// Collapsing hides the layout and clears expandedPosition when it is this row's.
			if (holder.getMessageLayout().getVisibility() == View.VISIBLE) {
				if (expandedPosition == position) {
					expandedPosition = -1;
				}
				holder.getMessageLayout().setVisibility(View.GONE);
				holder.getHideShowIcon().setImageResource(R.drawable.msg_state_hide);
			} else {
				// Expanding rebuilds the thread each time so it matches the current entity.
				expandedPosition = position;
				// A different row that was open keeps its thread visible until its next bind, when
				// expandedPosition no longer matches it and getView hides it.
				showMessages(holder, entity, position);
				holder.getMessageLayout().setVisibility(View.VISIBLE);
				holder.getHideShowIcon().setImageResource(R.drawable.msg_state_show);
			}
		}
		
	}
	
	/**
	 * Looks each child view up on first use and caches it, so findViewById runs at most once per
	 * child per holder.
	 */
	class FeedbackViewHolder {

		private View itemView;

		private TextView submitDateView;
		private TextView titleView;
		private TextView contentView;
		private TextView seriesNameView;
		private LinearLayout picParent;
		private LinearLayout messageList;
		private ImageView hideShowIcon;
		private View messageLayout;
		private View hideShowLayout;

		public FeedbackViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public View getMessageLayout() {
			if (messageLayout == null)
				messageLayout = itemView.findViewById(R.id.layout_message);
			return messageLayout;
		}

		public View getHideShowLayout() {
			if (hideShowLayout == null)
				hideShowLayout = itemView.findViewById(R.id.hide_show_layout);
			return hideShowLayout;
		}

		public ImageView getHideShowIcon() {
			if (hideShowIcon == null)
				hideShowIcon = (ImageView) itemView.findViewById(R.id.img_hide_show);
			return hideShowIcon;
		}

		public LinearLayout getMessageList() {
			if (messageList == null)
				messageList = (LinearLayout) itemView.findViewById(R.id.msg_list);
			return messageList;
		}

		public TextView getSubmitDateView() {
			if (submitDateView == null)
				submitDateView = (TextView) itemView.findViewById(R.id.tv_submit_date);
			return submitDateView;
		}

		public TextView getTitleView() {
			if (titleView == null)
				titleView = (TextView) itemView.findViewById(R.id.tv_title);
			return titleView;
		}

		public TextView getContentView() {
			if (contentView == null)
				contentView = (TextView) itemView.findViewById(R.id.tv_content);
			return contentView;
		}

		public TextView getSeriesNameView() {
			if (seriesNameView == null)
				seriesNameView = (TextView) itemView.findViewById(R.id.tv_series_name);
			return seriesNameView;
		}

		public LinearLayout getPicParent() {
			if (picParent == null)
				picParent = (LinearLayout) itemView.findViewById(R.id.lyt_pic_parent);
			return picParent;
		}
	}
}
