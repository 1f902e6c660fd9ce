/*
 * Drives an expandable download-manager list. Each group row is a series, and its children are a
 * summary row at position 0 followed by one row per book id. Book rows are rebuilt from records
 * read from DbController on every bind, and their buttons move a book's zip state through strings
 * such as download.ing, download.done and analisis.done, which switchButtons maps onto visible
 * widgets. The host activity is cast to DownloadManagerActivityV2 for the download connection and
 * for list reloads, so this adapter only works inside that activity. Database, file and network
 * work runs on plain threads, and results return to the UI through Handlers created on the main
 * thread.
 */
package com.garbelor.greenservice.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalrorix.reader.network.Util;

import com.garbelor.greenservice.DownloadManagerActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ctr.DbController;
import com.garbelor.greenservice.ctr.HctController;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.DataVersionCodeEntity;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.ui.handler.AllBooksWithDbAllSeriesListHandlerV3;
import com.garbelor.greenservice.ui.page.AbstractDataLoaderHandler;
import com.garbelor.greenservice.ui.page.AbstractPageableExpandableAdapter;
import com.garbelor.greenservice.utils.DataVersionCodeUtil;
import com.garbelor.greenservice.utils.EntryCatalogUtil;
import com.garbelor.greenservice.utils.FileCacheUtil;
import com.garbelor.greenservice.utils.HctResult;
import com.garbelor.greenservice.utils.ThemeStoreUtil;
import com.garbelor.greenservice.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AllBooksWithDbAllSeriesListAdapterV5 extends
		AbstractPageableExpandableAdapter<BaseEntity> implements
		AdapterView.OnItemClickListener {

	/**
	 * Static, so every instance shares one activity. Each constructor call overwrites it, and all
	 * adapters then use the activity of the one created last.
	 */
	private static Activity mActivity;
	private ExpandableListView mListView;
	/**
	 * Holds the group expanded most recently, or -1 before any expansion. onGroupExpand reads it
	 * and then replaces it.
	 */
	private int mLastExpandPosition = -1;
	/**
	 * Mode flag. 0 gives the summary row a download-all button and any other value gives it a
	 * delete-all button. The flag also picks the order of freshAdapter and initDataLst, and
	 * notifyDataSetChanged(int) can change it later.
	 */
	private int type;
	/**
	 * The cast in the constructor requires the handler passed in to be an
	 * AllBooksWithDbAllSeriesListHandlerV3, or construction throws ClassCastException.
	 */
	private AllBooksWithDbAllSeriesListHandlerV3 mHandler;

	/**
	 * Registers this object as the list's adapter, item-click listener and scroll listener, so the
	 * list must not be given another adapter afterwards.
	 */
	public AllBooksWithDbAllSeriesListAdapterV5(ExpandableListView listView,
			Activity activity, View contentFooterLyt,
			int loadingViewResourceId, int reoladViewResourceId,
			AbstractDataLoaderHandler<BaseEntity> handler,int type) {
		super(listView, activity, loadingViewResourceId, reoladViewResourceId, handler);
		this.mListView = listView;
		this.mActivity = activity;
		this.type = type;
		this.mHandler = (AllBooksWithDbAllSeriesListHandlerV3) handler;
		this.mListView.setAdapter(this);
		this.mListView.setOnItemClickListener(this);
		this.mListView.setOnScrollListener(this);
		// The default group arrow is removed because initSwitchTv draws the on/off state itself.
		this.mListView.setGroupIndicator(null);
		initGroupExpand();
		// The activity layout must contain R.id.btn_right, because the button is looked up and
		// given a listener without a null check.
		initRefreshBtn();
	}

	/**
	 * Visits only the row views currently on screen. range is last minus first visible position,
	 * so i runs over every attached child; for example, first 5 and last 9 give range 4 and
	 * children 0 to 4. Group and summary rows have no lyt_book or no tag and are skipped.
	 */
	public void updateBooksLayout(String downloadUrl) {
		int firstVisPos = mListView.getFirstVisiblePosition();
		int lastVisPos = mListView.getLastVisiblePosition();
		int range = lastVisPos - firstVisPos;
		for (int i = 0; i <= range; i++) {
			View child = mListView.getChildAt(i);
			if (child != null) {
				LinearLayout bookLyt = (LinearLayout) child.findViewById(R.id.lyt_book);
				if (bookLyt != null) {
					Object tagObj = bookLyt.getTag();
					if (tagObj != null) {
						BookEntity tagBook = (BookEntity) tagObj;
						// The tag is the BookEntity that getChildView stored on the row, so the
						// row for a download is found by comparing URLs.
						if (tagBook.download_url
								.equals(downloadUrl)) {
							// The record is read again by bookName because the tag holds the state
							// from the last bind, not the state the download has just written.
							// Once the fresh state is download.done, or analisis.done with an
							// empty bCanUpdate, the activity reloads its list; type only decides
							// whether freshAdapter or initDataLst runs first.
							DbController dbctr = new DbController(mActivity);
							BookEntity inDbEntity = dbctr
									.getBookEntityUseBookName(tagBook.bookName);
							// 首先改变按钮的显示状态
							switchButtons(bookLyt, inDbEntity);
							// 其次改变进度条的显示
							initProgressBar(bookLyt, inDbEntity);
							// 更新完文件后更新UI
							if ("book.zip.state.download.done".equals(inDbEntity.bookZipState)
									|| ("book.zip.state.analisis.done"
											.equals(inDbEntity.bookZipState) && inDbEntity.bCanUpdate
											.equals("")))
							if(type == 1){
								((DownloadManagerActivityV2) mActivity).freshAdapter();
								((DownloadManagerActivityV2) mActivity).initDataLst(1);
							}else{
								((DownloadManagerActivityV2) mActivity).initDataLst(1);
								((DownloadManagerActivityV2) mActivity).freshAdapter();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps at most one group open, except when the same group is expanded again, and scrolls the
	 * newly opened group to the top of the list.
	 */
	private void initGroupExpand() {
		this.mListView.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(final int groupPosition) {
				// This is the first expansion, so nothing needs collapsing.
				if (mLastExpandPosition == -1) {
					// 当前最后为-1,则置顶展开的项
					mListView.setSelectedGroup(groupPosition);
				} else if(mLastExpandPosition >= 0 && groupPosition < mLastExpandPosition){
					// 将上一个展开的项，关闭
					mListView.collapseGroup(mLastExpandPosition);
					// The previous group sits below the new one, so collapsing it does not shift
					// the new group's position and it can be selected at once.
					mListView.setSelectedGroup(groupPosition);// 置顶展开的项
				} else if(groupPosition == mLastExpandPosition){
						// The same group was expanded again, so nothing is collapsed.
						mListView.setSelectedGroup(groupPosition);// 置顶展开的项
				}else if(mLastExpandPosition >= 0 && groupPosition > mLastExpandPosition) {
					// 将上一个展开的项，关闭（因为在上面）
					mListView.collapseGroup(mLastExpandPosition);
					// 这里不能直接置顶，要延时置顶
					// （延时时间要大于这里关闭与下面setSelectedGroup的执行时间，否则无效）
					Handler handler = new Handler() {
						// The Handler is created on the UI thread, so this selection runs on the
						// main thread after the delay.
						public void handleMessage(Message msg) {
							mListView.setSelectedGroup(groupPosition);// 置顶展开的项
						}
					};
					// Collapsing a group above the new one shifts the new group's row upward. The
					// selection therefore waits 1000 ms on a separate thread before it is posted.
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0);
						}
					}.start();
				}
				// Updated on every expansion, including repeats of the same group.
				mLastExpandPosition = groupPosition;
			}

		});
	}


	/**
	 * Called from the constructor and again from notifyDataSetChanged(int), and each call replaces
	 * the button's listener.
	 */
	private void initRefreshBtn() {
		Button refreshBtn = (Button) mActivity.findViewById(R.id.btn_right);
		refreshBtn.setBackgroundResource(R.drawable.update_all_books);
		refreshBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View loadLyt = mActivity
						.findViewById(R.id.lyt_default_list_load);
				// The refresh runs only when the service reports no active download and the list's
				// loading layout is not showing, so a reload cannot start during a transfer or an
				// earlier load.
				if (((DownloadManagerActivityV2)mActivity).getConnection()
						.hasDownloadingUrl() == false
						&& loadLyt.getVisibility() != View.VISIBLE) {
					checkDataVersionCodeToRefres();
				}
			}

		});
	}

	/**
	 * Changes the caller's entity in memory as well as the stored row, so both agree after the
	 * call.
	 */
	private void updateBookZipState(BookEntity bookEntity, String zipState) {
		DbController dbctr = new DbController(mActivity);
		bookEntity.bookZipState = zipState;
		dbctr.updateBookZipState(bookEntity);
	}

	/**
	 * Rolls back a book whose download stops. An update download returns to analisis.done, keeping
	 * the already unpacked book, and any other download becomes already.cancel. The stored record
	 * is read by bookName, so the doWhatClick checked here is the persisted value.
	 */
	private void cancelWhenServiceUnConnection(View bookLyt,
			BookEntity bookEntity, DbController dbctr) {
		BookEntity inDbEntity = dbctr.getBookEntityUseBookName(bookEntity.bookName);
		if (!inDbEntity.doWhatClick.equals("click.update.btn")) {
			updateBookZipState(inDbEntity, "book.zip.state.already.cancel");
			// 首先改变按钮的显示状态
			switchButtons(bookLyt, inDbEntity);
		} else if (inDbEntity.doWhatClick.equals("click.update.btn")) {
			updateBookZipState(inDbEntity, "book.zip.state.analisis.done");
			switchButtons(bookLyt, inDbEntity);
		}
	}

	/**
	 * A childSeriesCount of -1 marks a series without sub-series and is shown as 0. The format
	 * string must take one integer argument.
	 */
	private void initSeriesNameTitle(ViewGroupCache viewGroupCache,
			ChildSerieEntity entity) {
		// 系列名
		viewGroupCache.getNameTv().setText(entity.seriesName);
		// 显示系列下的二级系列个数
		String sCount = mActivity.getString(R.string.child_series_count_hint);
		sCount = String.format(
				sCount,
				entity.childSeriesCount == -1 ? 0
						: entity.childSeriesCount);
		viewGroupCache.getChildSeriesCountTv().setText(sCount);
	}

	/**
	 * An empty seriesName hides the series header, and any other name shows it with the skin
	 * background chosen by ThemeStoreUtil.
	 */
	private void inSkinLayout(ViewGroupCache viewGroupCache,
			ChildSerieEntity seriesEntity) {
		// 如果系列存在，就给它显示
		if (!seriesEntity.seriesName.equals("")) {
			int skinId = ThemeStoreUtil.getItemLayoutSkinId(mActivity);
			viewGroupCache.getSerieLyt().setBackgroundResource(skinId);
			viewGroupCache.getSerieLyt().setVisibility(View.VISIBLE);
		} else if (seriesEntity.seriesName.equals("")) {
			// 如果系列不存在，就不要显示
			viewGroupCache.getSerieLyt().setVisibility(View.GONE);
		}
		// Setting a listener makes the header clickable, so taps on it are consumed here and do
		// nothing.
		viewGroupCache.getSerieLyt().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
	}

	/**
	 * Fills a book row's name and formatted size. An empty bookFileLongSize leaves the size text
	 * as it is, and non-numeric text makes Long.valueOf throw NumberFormatException.
	 */
	private void initDisplayName(View bookLyt, BookEntity bookEntity) {
		TextView nameTv = (TextView) bookLyt.findViewById(R.id.tv_name);
		nameTv.setText(bookEntity.displayName);
		// 文件总大小
		TextView sizeTv = (TextView) bookLyt.findViewById(R.id.tv_size);
		if (!bookEntity.bookFileLongSize.equals("")) {
			long lBookFileLongSize = Long
					.valueOf(bookEntity.bookFileLongSize);
			sizeTv.setText(FileCacheUtil
					.FormetFileSize(lBookFileLongSize));
		}
	}

	/**
	 * Builds the summary row of a series. The download or delete button depends on type, and the
	 * update button and total size act on every book id in the series.
	 */
	private void initTotalBookLayout(View totalBookLyt,
			final ChildSerieEntity cEntity) {
		final DbController dbController = new DbController(mActivity);
		// 找到下载按钮
		Button downloadBtn = (Button) totalBookLyt
				.findViewById(R.id.btn_download);
		// 找到更新按钮
		Button updateBtn = (Button) totalBookLyt.findViewById(R.id.btn_update);
		//下载按钮
		if (type == 0) {
			downloadBtn.setBackgroundResource(R.drawable.btn_download);
			downloadBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// On Wi-Fi the whole series downloads at once. On other networks a dialog asks
					// first, and its cancel button does nothing.
					if(Utils.isWifiNetworkConnected(mActivity)){ 
						downLoad(cEntity);
					}else{
						new AlertDialog.Builder(mActivity).setTitle(
								mActivity.getString(R.string.dialog_default_title_hint))
										.setMessage(
												mActivity.getString(R.string.dialog_network_3g_wran))
										.setPositiveButton(mActivity.getString(R.string.dialog_confirm_hint), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												downLoad(cEntity);
											}
										})
										.setNegativeButton(mActivity.getString(R.string.dialog_cancel_hint), null)
										.create().show();
					}

				}
			});
		} else {
			downloadBtn.setBackgroundResource(R.drawable.btn_delete);
			downloadBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Deletion runs off the UI thread because it touches the database and files
					// for every book. The list reload is sent back with runOnUiThread because view
					// updates must run on the main thread.
					new Thread() {
						public void run() {
							for (int i = 0; i < cEntity.childSeriesBookIdList
									.size(); i++) {
								String bookId = cEntity.childSeriesBookIdList
										.get(i);
								// Each book is marked already.delete and saved before its files
								// are removed, so the stored state shows the deletion even if file
								// removal fails.
								BookEntity entity = dbController.getBookEntity(bookId);
								// 将状态下原为已删除
								entity.bookZipState = "book.zip.state.already.delete";
								// 更新数据库中状态
								DbController dbController = new DbController(
										mActivity);
								dbController
										.updateBookZipState(entity);
								// 执行删除
								Util.tryToDeleteBook(entity, mActivity);
							}
							//更新界面上的列表
							mActivity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if(type == 1){
										((DownloadManagerActivityV2) mActivity).freshAdapter();
										((DownloadManagerActivityV2) mActivity).initDataLst(1);
									}else{
										((DownloadManagerActivityV2) mActivity).initDataLst(1);
										((DownloadManagerActivityV2) mActivity).freshAdapter();
									}
								}
								
							});
							super.run();
						}
					}.start();
				}
			});
		}
		// Updates only the books whose bCanUpdate is "true", marking each one as an update click
		// so that a cancel rolls it back to analisis.done.
		updateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				for (int i = 0; i < cEntity.childSeriesBookIdList.size(); i++) {
					String bookId = cEntity.childSeriesBookIdList.get(i);
					BookEntity entity = dbController.getBookEntity(bookId);
					if (entity.bCanUpdate.equals("true")) {
						// 标记按更新按钮
						MobclickAgent.onEvent(mActivity, "Account_update_download");
						entity.doWhatClick = "click.update.btn";
						dbController.updateBookOnWhatClick(entity);
						// 开始下载
						Util.doDownloadBook(mActivity, entity);
					}
				}
			}
		});
		// 更新totalBookLyt的文件总大小
		updateTotalBookSize(totalBookLyt, cEntity, dbController);
	}

	/**
	 * 下载总图书
	 * @param cEntity
	 */
	private void downLoad(ChildSerieEntity cEntity){
		// Queues downloads for the whole series and skips any book whose state is not listed
		// below, such as one that is downloading, waiting or done. Empty, fail, cancel and delete
		// states start a plain download. analisis.done with bCanUpdate "true" starts an update.
		DbController dbController = new DbController(mActivity);
		for (int i = 0; i < cEntity.childSeriesBookIdList.size(); i++) {
			String bookId = cEntity.childSeriesBookIdList.get(i);
			BookEntity entity = dbController.getBookEntity(bookId);
			if (entity.bookZipState.equals("")
					|| entity.bookZipState
							.equals("book.zip.state.download.fail")
							|| entity.bookZipState
									.equals("book.zip.state.already.cancel")
							|| entity.bookZipState
									.equals("book.zip.state.already.delete")) {
				// 标记按下载按钮
				MobclickAgent.onEvent(mActivity, "Account_download");
				// An empty doWhatClick marks a plain download. cancelWhenServiceUnConnection and
				// the analysis button read it to choose already.cancel rather than analisis.done.
				entity.doWhatClick = "";
				dbController.updateBookOnWhatClick(entity);
				Util.doDownload(mActivity, entity);
			} else if (entity.bookZipState
					.equals("book.zip.state.analisis.done")
					&& entity.bCanUpdate.equals("true")) {
				// 标记按更新按钮
				MobclickAgent.onEvent(mActivity, "Account_update_download");
				// Marked as an update so that stopping it falls back to the unpacked book instead
				// of a cancelled state.
				entity.doWhatClick = "click.update.btn";
				dbController.updateBookOnWhatClick(entity);
				Util.doDownload(mActivity, entity);
			}
		}
	}
	
	/**
	 * updateTotalBookSize:更新totalBookLyt的文件总大小. <br/>
	 * 
	 * @param totalBookLyt
	 * @param cEntity
	 * @param dbController
	 */
	private void updateTotalBookSize(View totalBookLyt,
			final ChildSerieEntity cEntity, final DbController dbController) {
		// Hides the size text and shows a spinner while a thread adds up every book's
		// bookFileLongSize. For example, "1024", "" and "2048" give 3072, because empty sizes are
		// skipped.
		final TextView sizeTv = (TextView) totalBookLyt
				.findViewById(R.id.tv_size);
		final ProgressBar sizePb = (ProgressBar) totalBookLyt
				.findViewById(R.id.pb_size);
		sizeTv.setVisibility(View.INVISIBLE);
		sizePb.setVisibility(View.VISIBLE);
		// Created on the UI thread, so the total is written and the spinner hidden on the main
		// thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				long lBookFileLongSize = (Long) msg.obj;
				sizeTv.setText(FileCacheUtil
						.FormetFileSize(lBookFileLongSize));
				sizeTv.setVisibility(View.VISIBLE);
				sizePb.setVisibility(View.GONE);
			};
		};
		new Thread() {
			public void run() {
				long lBookFileLongSize = 0;
				try {
					for (int i = 0; i < cEntity.childSeriesBookIdList.size(); i++) {
						String bookId = cEntity.childSeriesBookIdList
								.get(i);
						BookEntity inDbEntity = dbController
								.getBookEntity(bookId);
						if (!inDbEntity.bookFileLongSize.equals("")) {
							lBookFileLongSize += Long
									.valueOf(inDbEntity.bookFileLongSize);
						}
					}
				} catch (Exception e1) {// 元数据错了，会导致这里解析异常
					e1.printStackTrace();
				}
				// Sent on every path, so the spinner is always replaced by a size even when
				// reading fails.
				Message message = new Message();
				message.obj = lBookFileLongSize;
				handler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * The book count is shown only when the id list exists, so a null list leaves the previous
	 * count on a recycled view.
	 */
	private void initChildSerieLayout(View convertView,final ChildSerieEntity entity,int position) {
		// 系列名
		TextView nameTv = (TextView) convertView.findViewById(R.id.tv_child_series_name);
		nameTv.setText(entity.childSeriesName);
		// 显示书的本数
		if(entity.childSeriesBookIdList!=null){
			TextView countTv = (TextView) convertView.findViewById(R.id.tv_child_series_books_count);
			String sCount = mActivity.getString(R.string.child_series_books_count_hint);
			sCount = String.format(sCount, entity.childSeriesBookIdList.size());
			countTv.setText(sCount);
		}
		renderIsOff(convertView,entity,position);
	}
	
	/**
	 * Shows the new badge when any book in the series is analisis.done with bCanUpdate "true". The
	 * database is checked on a new thread every time the group row is bound.
	 */
	private void initIsNewVisible(final View convertView,final ChildSerieEntity entity) {
		final ImageView newIv = (ImageView) convertView.findViewById(R.id.iv_new);
		if(entity.childSeriesBookIdList==null){
			newIv.setVisibility(View.GONE);
		}else{
			final Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						newIv.setVisibility(View.GONE);
						break;
					case 1:
						newIv.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				};
			};
			new Thread(){
				public void run() {
					try {
						if(entity.childSeriesBookIdList!=null){
							for(String bookId:entity.childSeriesBookIdList){
								DbController dbController = new DbController(mActivity);
								BookEntity inDbEntity = dbController.getBookEntity(bookId);
								if(inDbEntity.bookZipState.equals("book.zip.state.analisis.done") && inDbEntity.bCanUpdate.equals("true")){
									// The return stops after the first match so that the hiding
									// message 0 is not sent afterwards.
									handler.sendEmptyMessage(1);
									return;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached when no book qualifies or reading failed, and it hides the badge.
					handler.sendEmptyMessage(0);
				};
			}.start();
		}
	}
	
	/**
	 * A childSeriesCount of -1 hides the sub-series header, and any other value shows it.
	 */
	private void renderIsOff(View convertView,ChildSerieEntity entity,int position){
		FrameLayout childSerieHeaderLyt = (FrameLayout) convertView.findViewById(R.id.lyt_child_serie_header);
		if(entity.childSeriesCount==-1){//没有子系列时隐藏
			childSerieHeaderLyt.setVisibility(View.GONE);
		}else if(entity.childSeriesCount!=-1){//有子系列显示
			childSerieHeaderLyt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * initButtons:每本书对应按钮. <br/>
	 * @param bookLyt
	 * @param entity
	 */
	private void initButtons(final View bookLyt, final BookEntity entity) {
		// Replaces every button listener on each bind. The listeners capture this bind's entity,
		// so a recycled row acts on the book currently shown.
		final DbController dbController = new DbController(mActivity);
		// 找到下载按钮
		Button downloadBtn = (Button) bookLyt.findViewById(R.id.btn_download);
		downloadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 标记按下载按钮
				MobclickAgent.onEvent(mActivity, "Account_download");
				// An empty doWhatClick marks a plain download, and the mark is saved before the
				// download starts.
				entity.doWhatClick = "";
				dbController.updateBookOnWhatClick(entity);
				// 开始下载
				Util.doDownloadBook(mActivity, entity);
			}
		});
		// 找到取消按钮
		Button cancelBtn = (Button) bookLyt.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "Account_cancel_download");
				// The shown state is rolled back before the service is told to cancel the URL, so
				// the row changes even if the service has not started that download.
				cancelWhenServiceUnConnection(bookLyt, entity, dbController);
				// 取消实际的任务
				((DownloadManagerActivityV2)mActivity).getConnection()
						.cancelDownloadingUrl(entity.download_url);
			}
		});
		// 找到更新按钮
		Button updateBtn = (Button) bookLyt.findViewById(R.id.btn_update);
		updateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 标记按更新按钮
				MobclickAgent.onEvent(mActivity, "Account_update_download");
				// Marked as an update before downloading, so a later cancel returns the book to
				// analisis.done.
				entity.doWhatClick = "click.update.btn";
				dbController.updateBookOnWhatClick(entity);
				// 开始下载
				Util.doDownloadBook(mActivity, entity);
			}
		});
		// 找到删除按钮
		Button deleteBtn = (Button) bookLyt.findViewById(R.id.btn_delete);
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "Account_delete_download");
				// 将状态下原为已删除
				entity.bookZipState = "book.zip.state.already.delete";
				// 更新数据库中状态
				DbController dbController = new DbController(mActivity);
				// Deletes the files on the UI thread, then refreshes this row and asks the
				// activity to reload the list.
				dbController.updateBookZipState(entity);
				// 执行删除
				Util.tryToDeleteBook(entity, mActivity);
				// 改变按钮的显示状态
				switchButtons(bookLyt, entity);
				
				//更新界面上的状态
				if(type == 1){
					((DownloadManagerActivityV2) mActivity).freshAdapter();
					((DownloadManagerActivityV2) mActivity).initDataLst(1);
				}else{
					((DownloadManagerActivityV2) mActivity).initDataLst(1);
					((DownloadManagerActivityV2) mActivity).freshAdapter();
				}
			}
		});
		// 找到解析按钮
		Button analysisBtn = (Button) bookLyt.findViewById(R.id.btn_analysis);
		analysisBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the service is not downloading this URL, and then rolls the state
				// back the way cancelWhenServiceUnConnection does. While a download is running,
				// the tap is ignored.
				if (((DownloadManagerActivityV2) mActivity).getConnection()
						.isBeingDownloaded(entity.download_url) == false
						&& !entity.doWhatClick.equals("click.update.btn")) {
					updateBookZipState(entity, "book.zip.state.already.cancel");
					// 首先改变按钮的显示状态
					switchButtons(bookLyt, entity);
				} else if (((DownloadManagerActivityV2) mActivity)
						.getConnection().isBeingDownloaded(entity.download_url) == false
						&& entity.doWhatClick.equals("click.update.btn")) {
					updateBookZipState(entity, "book.zip.state.analisis.done");
					// 首先改变按钮的显示状态
					switchButtons(bookLyt, entity);
				}
			}
		});

	}

	/**
	 * switchButtons:每本书显示参数. <br/>
	 * 
	 * @param bookLyt
	 * @param bookEntity
	 */
	private void switchButtons(View bookLyt, BookEntity bookEntity) {
		// 每本书的下载进度条
		ProgressBar oneBookPb = (ProgressBar) bookLyt.findViewById(R.id.pb_download);
		// 下载按钮
		Button downloadBtn = (Button) bookLyt.findViewById(R.id.btn_download);
		// 取消按钮
		Button cancelBtn = (Button) bookLyt.findViewById(R.id.btn_cancel);
		// 已下载文本
		TextView doneTv = (TextView) bookLyt.findViewById(R.id.tv_download_done);
		// 解析按钮
		Button analysisBtn = (Button) bookLyt.findViewById(R.id.btn_analysis);
		// 更新按钮
		Button updateBtn = (Button) bookLyt.findViewById(R.id.btn_update);
		// 删除按钮
		Button deleteBtn = (Button) bookLyt.findViewById(R.id.btn_delete);
		// 有更新文本
		TextView hasUpdateZipTv = (TextView) bookLyt.findViewById(R.id.tv_has_update_zip);
		// 已下载大小
		TextView downloadedSizeTv = (TextView) bookLyt.findViewById(R.id.tv_downloaded_size);
		// 分隔大小
		TextView sizeHeaderTv = (TextView) bookLyt.findViewById(R.id.tv_size_header);
		TextView waitingTv = (TextView) bookLyt.findViewById(R.id.tv_download_waiting);
		// Each listed state sets all eleven widgets, except analisis.done when bCanUpdate is
		// neither "true" nor "". A state not listed here leaves the widgets as they were, which on
		// a recycled row means the previous book's buttons.
		if (bookEntity.bookZipState.equals("")
				|| bookEntity.bookZipState.equals("book.zip.state.download.fail")) { // 未开始状态
			// Not started and failed look the same: only the download button shows.
			oneBookPb.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);
			doneTv.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			updateBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			hasUpdateZipTv.setVisibility(View.GONE);
			downloadedSizeTv.setVisibility(View.GONE);
			sizeHeaderTv.setVisibility(View.GONE);
			waitingTv.setVisibility(View.GONE);
		} else if (bookEntity.bookZipState.equals("book.zip.state.download.ing")) { // 下载中
			// While downloading, the progress bar, the cancel button and the downloaded-size text
			// with its separator are shown.
			oneBookPb.setVisibility(View.VISIBLE);
			downloadBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
			doneTv.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			updateBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			hasUpdateZipTv.setVisibility(View.GONE);
			downloadedSizeTv.setVisibility(View.VISIBLE);
			sizeHeaderTv.setVisibility(View.VISIBLE);
			waitingTv.setVisibility(View.GONE);
		} else if (bookEntity.bookZipState
				.equals("book.zip.state.already.cancel")) { // 取消状态
			// Cancelled looks like not started, so the book can be downloaded again.
			oneBookPb.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);
			doneTv.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			updateBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			hasUpdateZipTv.setVisibility(View.GONE);
			downloadedSizeTv.setVisibility(View.GONE);
			sizeHeaderTv.setVisibility(View.GONE);
			waitingTv.setVisibility(View.GONE);

		} else if (bookEntity.bookZipState.equals("book.zip.state.download.done")) { // 下载完成状态
			// Finished downloading: only the done text shows, with no actions.
			oneBookPb.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			doneTv.setVisibility(View.VISIBLE);
			analysisBtn.setVisibility(View.GONE);
			updateBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			hasUpdateZipTv.setVisibility(View.GONE);
			downloadedSizeTv.setVisibility(View.GONE);
			sizeHeaderTv.setVisibility(View.GONE);
			waitingTv.setVisibility(View.GONE);
		} else if (bookEntity.bookZipState.equals("book.zip.state.analisis.ing")) { // 解析状态
			// Unpacking shows the done text plus the analysis button, which can roll the state
			// back when no download is running.
			oneBookPb.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			doneTv.setVisibility(View.VISIBLE);
			analysisBtn.setVisibility(View.VISIBLE);
			updateBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			hasUpdateZipTv.setVisibility(View.GONE);
			downloadedSizeTv.setVisibility(View.GONE);
			sizeHeaderTv.setVisibility(View.GONE);
			waitingTv.setVisibility(View.GONE);
		} else if (bookEntity.bookZipState.equals("book.zip.state.analisis.done")) { // 解析解析完成状态，检查是否包含更新包
			// Widgets hidden in both update cases; the rest depend on bCanUpdate.
			oneBookPb.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			downloadedSizeTv.setVisibility(View.GONE);
			sizeHeaderTv.setVisibility(View.GONE);
			waitingTv.setVisibility(View.GONE);
			// An update is available, so delete and update show along with the update-size text
			// and the current size.
			if (bookEntity.bCanUpdate.equals("true")) {// 包含更新包的状态
				doneTv.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.VISIBLE);
				updateBtn.setVisibility(View.VISIBLE);
				hasUpdateZipTv.setVisibility(View.VISIBLE);
				renderUpdateZipSize(bookEntity, bookLyt);
			} else if (bookEntity.bCanUpdate.equals("")) {// 无更新包的状态
				doneTv.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.VISIBLE);
				updateBtn.setVisibility(View.GONE);
				hasUpdateZipTv.setVisibility(View.GONE);
			}
		} else if (bookEntity.bookZipState.equals("book.zip.state.already.delete")) { // 删除状态
			// Deleted looks like not started, so the book can be downloaded again.
			oneBookPb.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);
			doneTv.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			updateBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			hasUpdateZipTv.setVisibility(View.GONE);
			downloadedSizeTv.setVisibility(View.GONE);
			sizeHeaderTv.setVisibility(View.GONE);
			waitingTv.setVisibility(View.GONE);
		} else if (bookEntity.bookZipState.equals("book.zip.state.download.waiting")) { //等待下载状态
			// Queued: the cancel button and waiting text show, and no progress bar.
			oneBookPb.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
			doneTv.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			updateBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			hasUpdateZipTv.setVisibility(View.GONE);
			downloadedSizeTv.setVisibility(View.GONE);
			sizeHeaderTv.setVisibility(View.GONE);
			waitingTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * renderUpdateZipSize:显示更新包大小. <br/>
	 * 
	 * @param bookEntity
	 * @param bookLyt
	 */
	private void renderUpdateZipSize(BookEntity bookEntity, View bookLyt) {
		// Puts the size from bookFileLongSize into the update hint, then shows
		// currentBookFileLongSize as the row size. An unparsable current size is ignored and the
		// previous text stays.
		TextView hasUpdateZipTv = (TextView) bookLyt
				.findViewById(R.id.tv_has_update_zip);
		String sUpdateZipSize = mActivity
				.getString(R.string.has_update_zip_hint);
		if (!bookEntity.bookFileLongSize.equals("")) {
			long lBookFileLongSize = Long
					.valueOf(bookEntity.bookFileLongSize);
			sUpdateZipSize = String.format(sUpdateZipSize,
					FileCacheUtil.FormetFileSize(lBookFileLongSize));
			hasUpdateZipTv.setText(sUpdateZipSize);
		}
		// 更改当前的大小显示
		TextView sizeTv = (TextView) bookLyt.findViewById(R.id.tv_size);
		try {
			long lCurrentBookFileLongSize = Long
					.valueOf(bookEntity.currentBookFileLongSize);
		sizeTv.setText(FileCacheUtil.FormetFileSize(lCurrentBookFileLongSize));

		} catch (Exception e) {
		}
	}

	/**
	 * initProgressBar:进度条更新. <br/>
	 * 
	 * @param bookLyt
	 * @param entity
	 */
	private void initProgressBar(View bookLyt, BookEntity entity) {
		// 100应该为最终的状态
		if (entity.progress != 99 && entity.progress != 100) {
			// Progress 99 and 100 leave the row untouched, and 0 also leaves the bar as it was.
			// Values from 1 to 98 set the bar and the downloaded-size text.
			ProgressBar oneBookPb = (ProgressBar) bookLyt
					.findViewById(R.id.pb_download);
			TextView downloadedSizeTv = (TextView) bookLyt.findViewById(R.id.tv_downloaded_size);
			if (entity.progress < 100 && entity.progress != 0) { // 开始下载给出下载百分比
				oneBookPb.setProgress(entity.progress);
				renderDownloadedSize(entity, downloadedSizeTv);
			} else if (entity.progress == 100) { // 已下载完给出满刻度
				oneBookPb.setProgress(entity.progress);
			}
		}
	}

	/**
	 * renderDownloadedSize:已下载文件大小. <br/>
	 * 
	 * @param entity
	 * @param downloadedSizeTv
	 */
	private void renderDownloadedSize(BookEntity entity,
			TextView downloadedSizeTv) {
		// bookFileSize must be a number followed by a one-character unit. For example, "12.5M"
		// splits into unit "M" and amount "12.5", and progress 40 gives "5.00M". Empty text throws
		// StringIndexOutOfBoundsException, and a non-numeric amount throws NumberFormatException.
		String sUnit = entity.bookFileSize.substring(
				entity.bookFileSize.length() - 1,
				entity.bookFileSize.length());
		String sAllSize = entity.bookFileSize.substring(0,
				entity.bookFileSize.length() - 1);
		String sDownloadedSize = "%1$.2f" + sUnit;
		// The float multiply is done before dividing by 100, so the result is not truncated to a
		// whole number.
		sDownloadedSize = String.format(sDownloadedSize, Float
				.valueOf(sAllSize) * entity.progress / 100);
		downloadedSizeTv.setText(sDownloadedSize);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
	}

	@Override
	public void refreshTop(ArrayList<BaseEntity> values) {
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One extra child for the summary row. For example, 3 book ids give 4 children, and a null
		// list gives no children at all.
		List<String> bookIdList = ((ChildSerieEntity)getGroup(groupPosition)).childSeriesBookIdList;
		if (bookIdList == null) {
			return 0;
		}
		return bookIdList.size() + 1;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Book rows start at child 1, so childPosition - 1 indexes the id list. Position 0 is the
		// summary row and has no id.
		return ((ChildSerieEntity) getGroup(groupPosition)).childSeriesBookIdList.get(childPosition - 1);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	//ExpandableListView的childView类型分为两种：1.第一行为一个TotalBookLayout;2.第二行及之后行数为每一本书的BookLayout
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Returned types must lie in 0 to getChildTypeCount() - 1 so that recycled views come back
		// with the matching layout.
		if(childPosition == 0){
			return 0;
		}else{
			return 1;
		}
	}

	//ExpandableListView的childView类型只有2种
	@Override
	public int getChildTypeCount(){
		// Two layouts: the series summary and a single book.
		return 2;
	}
	
	/**
	 * Inflates the group layout once and keeps its view holder in the tag. Every bind then
	 * reapplies the skin, titles, counts, the new badge and the on/off icon, because the view may
	 * be recycled from another group.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ChildSerieEntity entity = (ChildSerieEntity) getGroup(groupPosition);
		ViewGroupCache viewCache = null;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_download_level_1_child_serie_lst,null);
			viewCache = new ViewGroupCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewGroupCache) convertView.getTag();
		}
		// 换肤
		inSkinLayout(viewCache, entity);
		// 系列名称显示位置
		initSeriesNameTitle(viewCache, entity);
		// 二级列表布局
		initChildSerieLayout(viewCache.getRootLyt(),entity, groupPosition);
		// 是否显示new
		initIsNewVisible(convertView, entity);
		//显示on/off状态
		initSwitchTv(isExpanded, viewCache);
		return convertView;
	}
	
	/**
	 * The icon follows the expansion flag passed to getGroupView.
	 */
	private void initSwitchTv(boolean isExpanded,ViewGroupCache viewCache){
		if(!isExpanded){
			viewCache.getSwitchTv().setBackgroundResource(R.drawable.ic_off);
		}else if(isExpanded){
			viewCache.getSwitchTv().setBackgroundResource(R.drawable.ic_on);
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// This local type is the row type and shadows the mode field of the same name for the rest
		// of the method.
		int type = getChildType(groupPosition, childPosition);
        ViewChildCache viewCache = null;
        // Both layouts use ViewChildCache, so a recycled view can be reused without checking its
        // kind because the list returns views of the same child type.
        if(convertView==null){
        	switch (type) {
        	case 0:
        		convertView = View.inflate(mActivity, R.layout.item_download_total_book_lst,null);
        		viewCache = new ViewChildCache(convertView);
        		convertView.setTag(viewCache);
        		break;
        	default:
        		convertView = View.inflate(mActivity, R.layout.item_download_book_lst,null);
        		viewCache = new ViewChildCache(convertView);
        		convertView.setTag(viewCache);
        		break;
        	}
        }else{
        	viewCache = (ViewChildCache) convertView.getTag();
        }        
        
        switch (type) {
        case 0:
        	// The summary row needs the whole series, not a single book.
        	final ChildSerieEntity childSerieEntity = (ChildSerieEntity) getGroup(groupPosition);
        	//二级列表中的整本
        	initTotalBookLayout(viewCache.getRootLyt(),childSerieEntity);
        	break;
        default:
        	// Read from the database on each bind, so the row shows the stored state rather than
        	// the one held in the tag.
        	final BookEntity entity = getDbBookEntity(groupPosition, childPosition);
        	//点击了进入详细目录界面
        	viewCache.getBookLyt().setTag(entity);
        	viewCache.getBookLyt().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					EntryCatalogUtil catalogUtil = new EntryCatalogUtil();
					try {
						// When the catalog screen is not started, the list is refreshed. Any
						// exception is printed and the tap then does nothing.
						if (!catalogUtil.startEntryCatalogActivity(mActivity, entity, false)) {
							notifyDataSetChanged();
						}
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			});
        	//book显示文件名（等）
        	initDisplayName(viewCache.getRootLyt(),entity);
        	//按钮
        	switchButtons(viewCache.getRootLyt(),entity);
        	//进度条
        	initProgressBar(viewCache.getRootLyt(),entity);
        	//删除及上传更新
        	initButtons(viewCache.getRootLyt(),entity);
        	break;
		}
		return convertView;
	}
	
	/**
	 * Book rows resolve their id through getChild and then load the full record. A missing id
	 * reaches getBookEntity as is.
	 */
	private BookEntity getDbBookEntity(int groupPosition, int childPosition){
		String bookId = (String) getChild(groupPosition, childPosition);
		DbController dbController = new DbController(mActivity);
		BookEntity entity = dbController.getBookEntity(bookId);
		return entity;
	}
	
	/**
	 * type is set before initRefreshBtn and before the rebind that the base notify triggers, so
	 * both use the new mode.
	 */
	public void notifyDataSetChanged(int type) {
		this.type = type;
		initRefreshBtn();
		super.notifyDataSetChanged();
	}

	private List<BaseEntity> getItemDatas() {
		return this.getmList();
	}
	
	/**
	 * Fetches the remote data version on a thread and handles it on the UI thread. Status 2
	 * carries a DataVersionCodeEntity, and every other status shows a network-error toast.
	 */
	@SuppressLint("HandlerLeak")
	public void checkDataVersionCodeToRefres() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				HctResult hctresult = new HctResult();
				switch (msg.what) {
				case 0:
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.net_error_hint),
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					hctresult = (HctResult) msg.obj;
					final DataVersionCodeEntity entity = (DataVersionCodeEntity) hctresult.data;
					final String localVersionCode = DataVersionCodeUtil
							.getBookVersion(mActivity);
					Log.i("hh", "书-localVersionCode=" + localVersionCode);
					Log.i("hh", "书-entity.versionCode=" + entity.versionCode);
					// Different versions save the remote code first and then reload the list for
					// the current type. Equal versions show a dialog saying the data is current.
					if (!localVersionCode.equals(entity.versionCode)) {
						// 更新，并将服务器上的编码记录到本地
						DataVersionCodeUtil.saveBookVersion(mActivity,
								entity.versionCode);
						((DownloadManagerActivityV2) mActivity)
								.refreshDataLst(type);
					} else {
						// 如果版本号相同则提示
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity);
						builder.setTitle(R.string.dialog_default_title_hint)
								.setMessage(R.string.download_manager_data_new)
								.setPositiveButton(
										R.string.dialog_confirm_hint,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}

										});
						builder.create().show();
					}
					break;
				default:
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					HctController hctctr = new HctController(
							mActivity);
					HctResult result = hctctr.getBookDataVersionCode();
					// Only status 2 keeps the result. Anything else becomes message 0, the
					// network-error case.
					if (result.status == 2) {
						message.what = result.status;
						message.obj = result;
					} else {
						message.what = 0;
					}
				} catch (Exception e) {
					// After an exception, what stays at its default of 0, so the user sees the
					// network-error toast.
					e.printStackTrace();
				}
				// Sent on every path, so the user gets either the refresh, the dialog or the
				// toast.
				handler.sendMessage(message);
			}
		}.start();

	}
	
	/**
	 * View holder for group rows. Each getter runs findViewById once per inflated view and keeps
	 * the result for later binds.
	 */
	class ViewGroupCache{
		private View baseView, rootLyt;
		private LinearLayout firstLyt;
		private TextView nameTv,childSeriesCountTv,childSeriesNameTv,childSeriesBooksCountTv;
		private ImageView newIv,switchIv;
		
		public ViewGroupCache(View view){
			baseView = view;
		}
		
		/**
		 * The root is cast to LinearLayout, so the layout's lyt_root must be one.
		 */
		public View getRootLyt(){
			if(rootLyt == null){
				rootLyt = (LinearLayout) baseView.findViewById(R.id.lyt_root);
			}
			return rootLyt;
		}
		
		public LinearLayout getSerieLyt(){
			if(firstLyt == null){
				firstLyt = (LinearLayout) baseView.findViewById(R.id.lyt_series);
			}
			return firstLyt;
		}
		
		public TextView getNameTv(){
			if(nameTv == null){
				nameTv = (TextView) baseView.findViewById(R.id.tv_name);
			}
			return nameTv;
		}
		public TextView getChildSeriesCountTv(){
			if(childSeriesCountTv == null){
				childSeriesCountTv = (TextView) baseView.findViewById(R.id.tv_child_series_count);
			}
			return childSeriesCountTv;
		}
		public TextView getChildSeriesNameTv(){
			if(childSeriesNameTv == null){
				childSeriesNameTv = (TextView) baseView.findViewById(R.id.tv_child_series_name);
			}
			return childSeriesNameTv;
		}
		public ImageView getNewIv(){
			if(newIv == null){
				newIv = (ImageView) baseView.findViewById(R.id.iv_new);
			}
			return newIv;
		}
		public TextView getChildSeriesBooksCountTv(){
			if(childSeriesBooksCountTv == null){
				childSeriesBooksCountTv = (TextView) baseView.findViewById(R.id.tv_child_series_books_count);
			}
			return childSeriesBooksCountTv;
		}
		public ImageView getSwitchTv(){
			if(switchIv == null){
				switchIv = (ImageView) baseView.findViewById(R.id.iv_switch);
			}
			return switchIv;
		}
	}
	
	/**
	 * View holder for both child layouts. The root and book layouts are looked up once per
	 * inflated view and then reused.
	 */
	class ViewChildCache {
		private View baseView, rootLyt;
		private LinearLayout bookLyt;
		
		public ViewChildCache(View view){
			baseView = view;
		}
		
		public View getRootLyt(){
			if(rootLyt == null){
				rootLyt = (LinearLayout) baseView.findViewById(R.id.lyt_root);
			}
			return rootLyt;
		}
		
		public View getBookLyt(){
			if(bookLyt == null){
				// The lookup is cached, so later calls return the same view without searching
				// again.
				bookLyt = (LinearLayout) baseView.findViewById(R.id.lyt_book);
			}
			return bookLyt;
		}
	}
}
