/*
 * Displays a two-level download list in which each group is a series and each child row belongs to
 * that series. Child 0 of every group is a summary row with bulk download-or-delete and update
 * buttons and a total size. Children 1..n are books, loaded by id from LibraryDao each time a row
 * is bound. A book row's controls are chosen from its bookZipState string and bCanUpdate flag, and
 * its click handlers write new state through LibraryDao before handing work to DownloadLauncher or
 * the activity's downloader connection. Series size and the "new" badge are computed on background
 * threads, and Handlers created on the main thread post the results back to the views.
 */
package com.garbelor.greenservice.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.zalrorix.reader.network.DownloadLauncher;

import com.garbelor.greenservice.DownloadManagerActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedExpandableListAdapter;
import com.garbelor.greenservice.ui.list.ServicePagedLoader;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.BookOpenHelper;
import com.garbelor.greenservice.utils.FileUtils;
import com.garbelor.greenservice.utils.ThemeStore;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Every group object from the page loader is cast to ChildSerieEntity, so the loader must supply
 * only that type.
 */
public class DownloadBookAdapter extends PagedExpandableListAdapter<BaseEntity> implements OnItemClickListener {

	/**
	 * Static, so every instance shares it and the activity from the most recently built adapter
	 * wins. Click handlers cast it to DownloadManagerActivityV2, so it must be that class whenever
	 * a button is pressed.
	 */
	private static Activity activity;
	/**
	 * With 0 the series bulk button downloads, and with any other value it deletes. The value 1
	 * also decides the order in which the activity's list refresh calls run after a delete.
	 */
	private int mode;
	private ExpandableListView listView;
	@SuppressWarnings("unused")
	private ServicePagedLoader taskManager;
	/**
	 * -1 means no group has been expanded since construction. Otherwise it holds the position
	 * passed to the last onGroupExpand.
	 */
	private int lastExpandedGroup = -1;

	/**
	 * pageLoader must be a ServicePagedLoader or the cast below throws ClassCastException. The
	 * adapter registers itself for item clicks and scrolling. The default group indicator is
	 * removed because getGroupView draws its own switch icon.
	 */
	public DownloadBookAdapter(ExpandableListView listView, Activity activity,
			View emptyView, int loadingLayout, int loadingLayout2,
			PageLoader<BaseEntity> pageLoader, int mode) {
		super(listView, activity, loadingLayout, loadingLayout2, pageLoader);

		this.listView = listView;
		DownloadBookAdapter.activity = activity;
		this.mode = mode;

		taskManager = (ServicePagedLoader) pageLoader;

		this.listView.setAdapter(this);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);
		this.listView.setGroupIndicator(null);

		setupGroupExpandListener();
	}

	@Override
	public void showRefreshed(ArrayList<BaseEntity> results) {
	}

	/**
	 * Returns a book id string. Only book rows (childPosition ≥ 1) reach this. Position 0 would
	 * ask for index -1 and throw.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ChildSerieEntity serie = (ChildSerieEntity) getGroup(groupPosition);
		// position 0 is the series summary row, books start at 1
		return serie.childSeriesBookIdList.get(childPosition - 1);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position inside the group, so two groups share ids 0, 1, 2 and so on.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Two child view types keep recycling type-correct, so a convertView handed back always
		// matches the layout inflated for that type.
		int childType = getChildType(groupPosition, childPosition);

		BookViewHolder holder;

		if (convertView == null) {
			if (childType != 0) {
				convertView = View.inflate(activity,
						R.layout.item_download_book_lst, null);
				holder = new BookViewHolder(convertView);
			} else {
				convertView = View
						.inflate(activity,
								R.layout.item_download_total_book_lst, null);
				holder = new BookViewHolder(convertView);
			}
			convertView.setTag(holder);
		} else {
			holder = (BookViewHolder) convertView.getTag();
		}

		if (childType != 0) {
			
			// The book is re-read from the database on every bind, so the row reflects the latest
			// stored state rather than a cached copy.
			final BookEntity entity = getBookEntity(groupPosition, childPosition);
			
			holder.getBookLayout().setTag(entity);
			
			holder.getBookLayout().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					BookOpenHelper helper = new BookOpenHelper();
					try {
						// When openBook returns false, the whole list is rebound, so rows pick up
						// any state the open attempt wrote. Exceptions are only printed.
						if (!helper.openBook(activity, entity, false)) {
							notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The order matters: visibility is set before the progress bar is filled, and the
			// button listeners are rebound last for the recycled row.
			bindBookNameAndSize(holder.getRootLayout(), entity);
			updateButtonVisibility(holder.getRootLayout(), entity);
			updateProgress(holder.getRootLayout(), entity);
			bindBookButtons(holder.getRootLayout(), entity);
		} else {
			ChildSerieEntity serie = (ChildSerieEntity) getGroup(groupPosition);
			bindSeriesActions(holder.getRootLayout(), serie);
		}

		return convertView;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Type 0 is the series summary row and type 1 is a book row. getChildView inflates its
		// layout from this value.
		if (childPosition == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ChildSerieEntity serie = (ChildSerieEntity) getGroup(groupPosition);
		// Adds one for the summary row, so a series with no books still has one child.
		// childSeriesBookIdList must not be null here.
		return serie.childSeriesBookIdList.size() + 1;
	}

	@Override
	public View getGroupView(final int groupPosition, 
	                         boolean isExpanded,
	                         View convertView, 
	                         ViewGroup parent) {
		ChildSerieEntity serie = (ChildSerieEntity) getGroup(groupPosition);

		SeriesViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.item_download_level_1_child_serie_lst, null);
			holder = new SeriesViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SeriesViewHolder) convertView.getTag();
		}

		bindSeriesBackground(holder, serie);
		bindSeriesName(holder, serie);
		
		bindSeriesTitle(holder.getRootView(), serie, groupPosition);

		bindNewBadge(convertView, serie);

		setSwitchIcon(isExpanded, holder);

		return convertView;
	}

	/**
	 * ic_on marks an expanded group and ic_off a collapsed one.
	 */
	private void setSwitchIcon(boolean isExpanded, SeriesViewHolder holder) {
		if (!isExpanded) {
			holder.getSwitchView().setBackgroundResource(
					R.drawable.ic_off);
		} else if (isExpanded) {
			holder.getSwitchView().setBackgroundResource(
					R.drawable.ic_on);
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * 点击一级目录触发的事件
	 * */

	private void bindSeriesActions(final View view, 
			final ChildSerieEntity serie) {

		// One dao is shared by every listener created in this call, and it reads the books again
		// at click time.
		final LibraryDao dao = new LibraryDao(activity);

		Button downloadButton = (Button) view.findViewById(R.id.btn_download);
		Button updateButton = (Button) view.findViewById(R.id.btn_update);

		// 将一级目录中子目录的书籍全部下载
		OnClickListener listener = null;

		if (mode == 0) {

			downloadButton.setBackgroundResource(R.drawable.btn_download);

			listener = new OnClickListener() {
				public void onClick(View v) {

					// On Wi-Fi the download starts at once. Otherwise a confirm dialog asks first,
					// and its cancel button does nothing.
					boolean isWifi = AppUtil.isWifiConnected(activity);

					if (isWifi) { // 如果是wifi

						syncSeriesBooks(serie);
					} else { // 不是wifi的时候，弹出窗口

						new AlertDialog.Builder(activity,
								R.style.Theme_AppCompat_Light_Dialog_Alert)
								.setTitle(activity
										.getString(R.string.dialog_default_title_hint))
								.setMessage(activity
										.getString(R.string.dialog_network_3g_wran))
								.setPositiveButton(activity
										.getString(R.string.dialog_confirm_hint),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												syncSeriesBooks(serie);
											}
										})
								.setNegativeButton(activity
										.getString(R.string.dialog_cancel_hint),
										null).create().show();
					}
				}
			};
		} else {
			downloadButton.setBackgroundResource(R.drawable.btn_delete);
			// 将子目录的书籍的全部删除
			listener = new OnClickListener() {
				public void onClick(final View v) {

					// Deletion runs off the main thread because it queries and removes files for
					// every book in the series. The list refresh is then posted back with
					// runOnUiThread.
					new Thread() {
						public void run() {
							for (int i = 0; i < serie.childSeriesBookIdList
									.size(); i++) {
								String bookId = serie.childSeriesBookIdList
										.get(i);
								BookEntity book = dao.findBookById(bookId);
								// The deleted state is stored before the files are removed, so a
								// reload during removal already shows the book as deleted.
								book.bookZipState = "book.zip.state.already.delete";
								new LibraryDao(activity)
										.updateBookZipState(book);
								DownloadLauncher.deleteBookFilesAndCache(book,
										activity);
							}
							activity.runOnUiThread(new Runnable() {
								public void run() {
									// Both branches call the same two activity methods. Only their
									// order differs between mode 1 and the other modes.
									if (mode == 1) {
										((DownloadManagerActivityV2) activity)
												.updateListView();
										((DownloadManagerActivityV2) activity)
												.showList(1, false);
									} else {
										((DownloadManagerActivityV2) activity)
												.showList(1, false);
										((DownloadManagerActivityV2) activity)
												.updateListView();
									}
								}
							});
							super.run();
						};
					}.start();
				}
			};
		}

		downloadButton.setOnClickListener(listener);

		// Only books whose bCanUpdate is "true" are touched. Each is marked as an update click and
		// started through startBookDownload. Books without an update are skipped.
		updateButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				for (int i = 0; i < serie.childSeriesBookIdList.size(); i++) {

					String bookId = serie.childSeriesBookIdList.get(i);
					BookEntity book = dao.findBookById(bookId);

					if (book.bCanUpdate.equals("true")) {

						MobclickAgent.onEvent(activity, "Account_update_download");

						book.doWhatClick = "click.update.btn";

						dao.updateBookDoWhatClick(book);

						DownloadLauncher.startBookDownload(activity, book);
					}
				}
			}
		});

		// Starts the asynchronous total-size calculation; the size text stays hidden behind a
		// spinner until it finishes.
		bindSeriesSize(view, serie, dao);
	}

	/*
	 * 重新刷新书籍的状态
	 */

	private void refreshBookState(View view, BookEntity entity,
			final LibraryDao dao) {

		// The book is found by name, not by id. Its state then depends on the last click: after a
		// plain download it becomes already.cancel, and after an update it returns to
		// analisis.done. The row is then redrawn from the reloaded book.
		BookEntity book = dao.findBookByName(entity.bookName);

		if (!book.doWhatClick.equals("click.update.btn")) {
			setBookState(book, "book.zip.state.already.cancel");
		} else {
			if (book.doWhatClick.equals("click.update.btn")) {
				setBookState(book, "book.zip.state.analisis.done");
			}
		}

		updateButtonVisibility(view, book);
	}

	/**
	 * 点击子目录触发的事件
	 * */

	private void bindBookButtons(final View view, final BookEntity entity) {

		// Listeners capture this row's view and entity, so each bind of a recycled row replaces
		// them.
		final LibraryDao dao = new LibraryDao(activity);

		Button downloadButton = (Button) view.findViewById(R.id.btn_download);

		downloadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				MobclickAgent.onEvent(activity, "Account_download");
				// An empty doWhatClick marks a plain download. refreshBookState and the analysis
				// button read it to tell it apart from "click.update.btn".
				entity.doWhatClick = "";
				dao.updateBookDoWhatClick(entity);

				DownloadLauncher.startBookDownload(activity, entity);
			}
		});

		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);

		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				MobclickAgent.onEvent(activity, "Account_cancel_download");
				
				// The stored state is reset before the downloader is told to cancel by
				// download_url.
				refreshBookState(view, entity, dao);

				((DownloadManagerActivityV2) activity).downloaderConnection().cancelDownload(
						entity.download_url);
			}
		});

		Button updateButton = (Button) view.findViewById(R.id.btn_update);

		updateButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				MobclickAgent.onEvent(activity, "Account_update_download");

				entity.doWhatClick = "click.update.btn";

				dao.updateBookDoWhatClick(entity);

				DownloadLauncher.startBookDownload(activity, entity);
			}
		});

		Button deleteButton = (Button) view.findViewById(R.id.btn_delete);

		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				MobclickAgent.onEvent(activity, "Account_delete_download");

				// The order is: store the deleted state, remove files and cache, redraw this row,
				// then have the activity refresh its lists.
				entity.bookZipState = "book.zip.state.already.delete";
				new LibraryDao(activity).updateBookZipState(entity);
				DownloadLauncher.deleteBookFilesAndCache(entity, activity);
				updateButtonVisibility(view, entity);

				if (mode == 1) {
					((DownloadManagerActivityV2) activity).updateListView();
					((DownloadManagerActivityV2) activity).showList(1, false);
				} else {
					((DownloadManagerActivityV2) activity).showList(1, false);
					((DownloadManagerActivityV2) activity).updateListView();
				}
			}
		});

		Button analysisButton = (Button) view.findViewById(R.id.btn_analysis);

		analysisButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Only acts when no download for this url is running. It then resets the state the
				// way refreshBookState does: already.cancel after a plain download and
				// analisis.done after an update. While a download runs it returns without change.
				if (!((DownloadManagerActivityV2) activity).downloaderConnection().isDownloading(
						entity.download_url)
						&& !entity.doWhatClick.equals("click.update.btn")) {
					setBookState(entity, "book.zip.state.already.cancel");
				} else if (!((DownloadManagerActivityV2) activity).downloaderConnection()
						.isDownloading(entity.download_url)
						&& entity.doWhatClick.equals("click.update.btn")) {
					setBookState(entity, "book.zip.state.analisis.done");
				} else {
					return;
				}
				updateButtonVisibility(view, entity);
			}
		});
	}

	/**
	 * 更新书籍的状态
	 * */

	private void setBookState(BookEntity entity, String state) {

		// Sets both the in-memory field and the stored row. Views are not touched, so callers
		// follow with updateButtonVisibility.
		LibraryDao dao = new LibraryDao(activity);

		entity.bookZipState = state;

		dao.updateBookZipState(entity);
	}

	/*
	 * 发起请求下载子目录的书籍
	 */

	private void syncSeriesBooks(final ChildSerieEntity serie) {

		// Decides per book from the stored state. Example: a book in
		// "book.zip.state.download.fail" starts a fresh download with doWhatClick "". A book in
		// analisis.done with bCanUpdate "true" starts an update. A book that is downloading,
		// waiting, or finished with no update is skipped.
		LibraryDao dao = new LibraryDao(activity);

		for (int i = 0; i < serie.childSeriesBookIdList.size(); i++) {

			String bookId = serie.childSeriesBookIdList.get(i);

			BookEntity book = dao.findBookById(bookId);

			if (book.bookZipState.equals("")
					|| book.bookZipState
							.equals("book.zip.state.download.fail")
					|| book.bookZipState
							.equals("book.zip.state.already.cancel")
					|| book.bookZipState
							.equals("book.zip.state.already.delete")) {

				MobclickAgent.onEvent(activity, "Account_download");

				book.doWhatClick = "";
				dao.updateBookDoWhatClick(book);
				
				// Unlike the per-book buttons, this path uses launchBookDownloadService rather
				// than startBookDownload.
				DownloadLauncher.launchBookDownloadService(activity, book);
			} else if (book.bookZipState
					.equals("book.zip.state.analisis.done")) {
				if (book.bCanUpdate.equals("true")) {

					MobclickAgent.onEvent(activity, "Account_update_download");

					book.doWhatClick = "click.update.btn";

					dao.updateBookDoWhatClick(book);
					DownloadLauncher.launchBookDownloadService(activity, book);
				}
			}
		}
	}

	private void bindNewBadge(View view, ChildSerieEntity serie) {

		final ImageView newBadge = (ImageView) view.findViewById(R.id.iv_new);

		if (serie.childSeriesBookIdList != null) {

			// Created on the binding (main) thread, so messages from the worker below run there.
			// Message 0 hides the badge and 1 shows it.
			final Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {

					switch (msg.what) {
					case 0:
						newBadge.setVisibility(View.GONE);
						break;
					case 1:
						newBadge.setVisibility(View.VISIBLE);
						break;
					}

				};
			};

			new Thread() {
				public void run() {
					try {
						if (serie.childSeriesBookIdList != null) {
							// Stops at the first book that is in analisis.done with bCanUpdate
							// "true" and sends 1. If no book matches, or an exception is thrown,
							// control falls through to send 0.
							for (String bookId : serie.childSeriesBookIdList) {
								BookEntity entity = new LibraryDao(activity)
										.findBookById(bookId);

								if (entity.bookZipState
										.equals("book.zip.state.analisis.done")
										&& entity.bCanUpdate.equals("true")) {
									handler.sendEmptyMessage(1);
									
									return;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				};
			}.start();
		} else {
			newBadge.setVisibility(View.GONE);
		}
	}

	private void bindSeriesName(SeriesViewHolder holder, ChildSerieEntity entity) {
		holder.getNameView().setText(entity.seriesName);
		
		String childSeriesCountHint = activity.getString(R.string.child_series_count_hint);
        
        // A childSeriesCount of -1 is shown as 0.
        childSeriesCountHint = String.format(childSeriesCountHint,
        		entity.childSeriesCount == -1 ? 0 : entity.childSeriesCount);
        
        holder.getCountView().setText(childSeriesCountHint);
	}

	private void bindSeriesBackground(SeriesViewHolder holder, ChildSerieEntity serie) {
		// An empty seriesName hides the whole series layout. Otherwise the layout gets the theme's
		// item background.
		if (!serie.seriesName.equals("")) {
			int resId = ThemeStore
					.getThemeItemBackground(activity);

			holder.getSeriesLayout()
					.setBackgroundResource(
							resId);

			holder.getSeriesLayout()
					.setVisibility(View.VISIBLE);
		} else if (serie.seriesName.equals("")) {

			holder.getSeriesLayout()
					.setVisibility(View.GONE);
		}
		
		// Setting a listener makes the layout clickable, so taps on it are consumed here and do
		// not reach the group row beneath.
		holder.getSeriesLayout().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void bindSeriesTitle(View view, ChildSerieEntity serie,
			int groupPosition) {

		TextView titleView = (TextView) view.findViewById(R.id.tv_child_series_name);
		titleView.setText(serie.childSeriesName);

		// The books count is only written when the id list exists. Otherwise the text view keeps
		// what it showed before.
		if (serie.childSeriesBookIdList != null) {
			TextView booksCountView = (TextView) view
					.findViewById(R.id.tv_child_series_books_count);
			String hint = activity
					.getString(R.string.child_series_books_count_hint);
			hint = String.format(hint, serie.childSeriesBookIdList.size());
			booksCountView.setText(hint);
		}

		FrameLayout serieHeader = (FrameLayout) view
				.findViewById(R.id.lyt_child_serie_header);

		// A childSeriesCount of -1 hides the header, and any other value shows it.
		if (serie.childSeriesCount != -1) {
			serieHeader.setVisibility(View.VISIBLE);
		} else if (serie.childSeriesCount == -1) {
			serieHeader.setVisibility(View.GONE);
		}

	}

	private void bindSeriesSize(final View view,
			final ChildSerieEntity serie, final LibraryDao dao) {

		// The size text is hidden and the spinner shown until the worker posts its total.
		final TextView sizeView = (TextView) view.findViewById(R.id.tv_size);
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.pb_size);

		sizeView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The worker puts a boxed long into obj, so the unboxing cast matches.
				long sizeLong = (Long) msg.obj;
				String sizeStr = FileUtils.formatSize(sizeLong);
				sizeView.setText(sizeStr);
				sizeView.setVisibility(View.VISIBLE);

				progressBar.setVisibility(View.GONE);
			};
		};

		new Thread() {
			public void run() {
				long size = 0;
				try {
					// Sums bookFileLongSize and skips empty values. Example: "1024", "" and "2048"
					// give 3072. A value that fails to parse ends the loop, and the partial sum is
					// still posted.
					for (int i = 0; i < serie.childSeriesBookIdList.size(); i++) {
						
						String bookId = serie.childSeriesBookIdList.get(i);
						
						BookListEntity.BookEntity book = dao.findBookById(bookId);
						
						if (!book.bookFileLongSize.equals("")) {
							
							size = size + Long.valueOf(book.bookFileLongSize);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = size;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Maps bookZipState to which of ten views are visible. The downloading, waiting and
	 * analisis.done branches set everything themselves and return. The other known states fall
	 * through to the shared tail. An unknown state returns without changing anything, so a
	 * recycled row keeps its previous look.
	 */
	@SuppressWarnings("unused")
	private void updateButtonVisibility(final View view, BookEntity entity) {
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.pb_download);
		final Button downloadButton = (Button) view
				.findViewById(R.id.btn_download);
		final Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		final TextView alreadyDownloadedTextView = (TextView) view
				.findViewById(R.id.tv_download_done);
		final Button restartButton = (Button) view
				.findViewById(R.id.btn_analysis);
		final Button updateButton = (Button) view.findViewById(R.id.btn_update);
		final Button deleteButton = (Button) view.findViewById(R.id.btn_delete);
		final TextView hasUpdateTextView = (TextView) view
				.findViewById(R.id.tv_has_update_zip);
		final TextView zipSizeTextView = (TextView) view
				.findViewById(R.id.tv_downloaded_size);
		final TextView sizeTextView = (TextView) view
				.findViewById(R.id.tv_size_header);
		final TextView downloadWaitingTextView = (TextView) view
				.findViewById(R.id.tv_download_waiting);

		// No state yet, or a failed download: only the download button is offered.
		if (entity.bookZipState.equals("")
				|| entity.bookZipState.equals("book.zip.state.download.fail")) {
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			alreadyDownloadedTextView.setVisibility(View.GONE);
			restartButton.setVisibility(View.GONE);
		} else if (entity.bookZipState.equals("book.zip.state.download.ing")) {
			progressBar.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			alreadyDownloadedTextView.setVisibility(View.GONE);
			restartButton.setVisibility(View.GONE);

			updateButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			hasUpdateTextView.setVisibility(View.GONE);
			zipSizeTextView.setVisibility(View.VISIBLE);
			sizeTextView.setVisibility(View.VISIBLE);
			downloadWaitingTextView.setVisibility(View.GONE);
			return;
		} else if (entity.bookZipState.equals("book.zip.state.already.cancel")) { // 已经取消
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			alreadyDownloadedTextView.setVisibility(View.GONE);
			restartButton.setVisibility(View.GONE);
		} else if (entity.bookZipState.equals("book.zip.state.download.done")) { // 下载完毕
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			alreadyDownloadedTextView.setVisibility(View.VISIBLE);
			restartButton.setVisibility(View.GONE);
		} else if (entity.bookZipState.equals("book.zip.state.analisis.ing")) {
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			alreadyDownloadedTextView.setVisibility(View.VISIBLE);
			restartButton.setVisibility(View.VISIBLE);
		} else if (entity.bookZipState.equals("book.zip.state.analisis.done")) {
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			restartButton.setVisibility(View.GONE);

			zipSizeTextView.setVisibility(View.GONE);
			sizeTextView.setVisibility(View.GONE);
			downloadWaitingTextView.setVisibility(View.GONE);
			// With an update available, delete, update and the update hint are shown, and
			// bindUpdateInfo fills in the sizes. With bCanUpdate "", the downloaded text and
			// delete are shown. Any other bCanUpdate value leaves those four views as they were.
			if (entity.bCanUpdate.equals("true")) {

				alreadyDownloadedTextView.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);

				updateButton.setVisibility(View.VISIBLE);
				hasUpdateTextView.setVisibility(View.VISIBLE);
				bindUpdateInfo(entity, view);
			} else if (entity.bCanUpdate.equals("")) {

				alreadyDownloadedTextView.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
				hasUpdateTextView.setVisibility(View.GONE);
			}
			return;

		} else if (entity.bookZipState.equals("book.zip.state.already.delete")) {
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			alreadyDownloadedTextView.setVisibility(View.GONE);
			restartButton.setVisibility(View.GONE);
		} else if (entity.bookZipState.equals("book.zip.state.download.waiting")) {
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			alreadyDownloadedTextView.setVisibility(View.GONE);
			restartButton.setVisibility(View.GONE);

			updateButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			hasUpdateTextView.setVisibility(View.GONE);
			zipSizeTextView.setVisibility(View.GONE);
			sizeTextView.setVisibility(View.GONE);
			downloadWaitingTextView.setVisibility(View.VISIBLE);
			return;
		} else {
			return;
		}

		// Shared tail for the empty/fail, already.cancel, download.done, analisis.ing and
		// already.delete branches.
		updateButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		hasUpdateTextView.setVisibility(View.GONE);
		zipSizeTextView.setVisibility(View.GONE);
		sizeTextView.setVisibility(View.GONE);
		downloadWaitingTextView.setVisibility(View.GONE);
	}

	/**
	 * The update hint is formatted with the new package size. When bookFileLongSize is empty, the
	 * hint keeps its previous text.
	 */
	private void bindUpdateInfo(BookEntity entity, View view) {

		TextView hasUpdateTextView = (TextView) view
				.findViewById(R.id.tv_has_update_zip);

		String zipSizeHint = activity.getString(R.string.has_update_zip_hint);
		if (!entity.bookFileLongSize.equals("")) {
			zipSizeHint = String.format(zipSizeHint,
					FileUtils.formatSize(Long.valueOf(entity.bookFileLongSize)));
			hasUpdateTextView.setText(zipSizeHint);
		}

		TextView currentBookSizeTextView = (TextView) view
				.findViewById(R.id.tv_size);

		// A currentBookFileLongSize that does not parse, such as an empty string, throws
		// NumberFormatException, which is swallowed. The size text then stays unchanged.
		try {
			currentBookSizeTextView.setText(FileUtils
					.formatSize(Long.valueOf(entity.currentBookFileLongSize)));
		} catch (Exception e) {
		}
	}

	private void updateProgress(View view, BookEntity entity) {

		// A progress of 99 or 100 returns here and leaves the bar untouched. A progress of 0
		// reaches neither branch below, so only values 1 through 98 (or negative ones) update the
		// bar and text.
		if (entity.progress == 99) {
			return;
		}

		if (entity.progress == 100) {
			return;
		}

		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.pb_download);

		TextView alreadyDownloadedTextView = (TextView) view
				.findViewById(R.id.tv_downloaded_size);
		if (entity.progress < 100 && entity.progress != 0) {
			progressBar.setProgress(entity.progress);

			bindProgressText(entity, alreadyDownloadedTextView);
		} else if (entity.progress == 100) {
			progressBar.setProgress(entity.progress);
		}
	}

	/**
	 * Example: bookFileSize "12.5M" and progress 40 give unit "M" and 12.5 × 40 / 100 = 5.0, shown
	 * as "5.00M". An empty bookFileSize throws on the substring, and a non-numeric prefix throws
	 * on the parse.
	 */
	private void bindProgressText(BookEntity bookEntity, TextView textView) {

		// last character of the size string is the unit
		String unit = bookEntity.bookFileSize.substring(
				bookEntity.bookFileSize.length() - 1,
				bookEntity.bookFileSize.length());

		String strSize = bookEntity.bookFileSize.substring(0,
				bookEntity.bookFileSize.length() - 1);

		textView.setText(String.format("%1$.2f" + unit,
				(Float.valueOf(strSize) * (bookEntity.progress) / 100)));
	}

	private BookEntity getBookEntity(int groupPosition,
                                     int childPosition) {
		// Passes the id from getChild to a fresh LibraryDao. Each call queries the database.
		String childSerieBookId = (String) getChild(groupPosition, childPosition);
		LibraryDao dao = new LibraryDao(activity);
		return dao.findBookById(childSerieBookId);
	}

	private void bindBookNameAndSize(View view, BookEntity entity) {
		TextView nameTextView = (TextView) view.findViewById(R.id.tv_name);

		nameTextView.setText(entity.displayName);

		TextView sizeTextView = (TextView) view.findViewById(R.id.tv_size);
		// When bookFileLongSize is empty, the size text is left as the recycled row last showed
		// it.
		if (!entity.bookFileLongSize.equals("")) {
			long longSize = Long.valueOf(entity.bookFileLongSize);
			String strSize = FileUtils.formatSize(longSize);
			sizeTextView.setText(strSize);
		}
	}
	
	/**
	 * Looks up views on first use and caches them. Both child layouts must contain lyt_root, and
	 * lyt_book is only requested for book rows.
	 */
	class BookViewHolder {

		private View itemView;

		private LinearLayout rootLayout;

		private LinearLayout bookLayout;

		public BookViewHolder(View itemView) {

			this.itemView = itemView;
		}

		public View getRootLayout() {

			if (rootLayout == null) {

				rootLayout = (LinearLayout) itemView
						.findViewById(R.id.lyt_root);
			}
			return rootLayout;
		}

		public View getBookLayout() {

			if (bookLayout == null) {
				bookLayout = (LinearLayout) itemView.findViewById(R.id.lyt_book);
			}
			return bookLayout;
		}
	};

	/**
	 * Holds group-row views looked up lazily from the item_download_level_1_child_serie_lst layout
	 * and cached after the first call.
	 */
	class SeriesViewHolder {

		private View itemView;

		private View rootView;

		private LinearLayout seriesLayout;

		private TextView nameView;

		private TextView countView;

		private ImageView switchView;

		public SeriesViewHolder(View itemView) {

			this.itemView = itemView;
		}

		public View getRootView() {

			if (rootView == null) {

				rootView = (LinearLayout) itemView
						.findViewById(R.id.lyt_root);
			}
			return rootView;
		}

		public LinearLayout getSeriesLayout() {
			if (seriesLayout == null) {
				seriesLayout = (LinearLayout) itemView.findViewById(R.id.lyt_series);
			}
			return seriesLayout;
		}

		public TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) itemView.findViewById(R.id.tv_name);
			}
			return nameView;
		}
		
		public TextView getCountView() {
			if (countView == null) {
				countView = (TextView) itemView.findViewById(R.id.tv_child_series_count);
			}
			return countView;
		}
		
		public ImageView getSwitchView() {
			if (switchView == null) {
				switchView = (ImageView) itemView.findViewById(R.id.iv_switch);
			}
			return switchView;
		}
	};

	/**
	 * Collapses the previously expanded group whenever a different group expands. Example: with 3
	 * open, expanding 1 collapses 3 and selects 1 at once. Expanding 5 collapses 3 and selects 5
	 * about a second later on the main thread. A first expansion, or re-expanding the same group,
	 * selects it at once.
	 */
	private void setupGroupExpandListener() {
        this.listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                if (lastExpandedGroup != -1) {
                    if (lastExpandedGroup >= 0 && groupPosition < lastExpandedGroup) {
                        listView.collapseGroup(lastExpandedGroup);
                        listView.setSelectedGroup(groupPosition);
                    } else if (groupPosition != lastExpandedGroup) {
                        if (lastExpandedGroup >= 0 && groupPosition > lastExpandedGroup) {
                            // Collapsing a group above the new one shifts the new group's position
                            // on screen, which is why the selection below is delayed.
                            listView.collapseGroup(lastExpandedGroup);

                            // select the group after the collapse has settled
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    listView.setSelectedGroup(groupPosition);
                                }
                            };

                            // The thread only sleeps for 1000 ms and then signals the Handler. The
                            // Handler was created in this callback, so setSelectedGroup runs on
                            // the main thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        sleep(1000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    handler.sendEmptyMessage(0);
                                }
                            }.start();

                        }
                    } else {
                        listView.setSelectedGroup(groupPosition);
                    }
                } else {
                    listView.setSelectedGroup(groupPosition);
                }
                // Recorded after every branch, so the next expansion compares against this group.
                lastExpandedGroup = groupPosition;
            }
        });
    }
}
