/*
 * Shows an exam paper's title, remark, time, score and pass score, lists the related books found
 * locally, and starts the countdown exam with the same paper. The paper arrives serialized under
 * "PagerEntity". Without it, the paper is fetched by the "PaperId" extra on a worker thread, and
 * the result is posted back to a main-thread Handler. showPaper and bindStartButton run only once
 * a paper is at hand, and bookRepository must exist before showPaper runs. While BookStateStore
 * reports the update book open, related books are neither listed nor opened; a notice dialog
 * appears instead.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.utils.BookOpenHelper;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

public class TerminalPaperActivity extends BaseActivity {

	/**
	 * Book references taken from the paper; each one is resolved through bookRepository.
	 */
	private List<ExamPaperEntity.BookClass> bookList;
	/**
	 * Related books found locally. It stays null until a paper with a non-empty bookList is shown,
	 * and the adapter reads its rows from it.
	 */
	private List<BookListEntity.BookEntity> relatedBooks;
	private LibraryDao bookRepository;


	/**
	 * Null input changes nothing. The tip label is first made visible, then hidden again when no
	 * related book was found.
	 */
	private void showPaper(ExamPaperEntity examPaperEntity) {
		TextView paperTitle = (TextView) findViewById(R.id.paper_title);
		TextView paperIntro = (TextView) findViewById(R.id.paper_intro);
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		TextView tvScore = (TextView) findViewById(R.id.tv_score);
		TextView tvQualifiedScore = (TextView) findViewById(R.id.tv_qualified_score);

		if (examPaperEntity != null) {
			paperTitle.setText(examPaperEntity.name);
			paperIntro.setText(examPaperEntity.remark);
			tvTime.setText(examPaperEntity.createTime);
			tvScore.setText(examPaperEntity.score + "");
			tvQualifiedScore.setText(examPaperEntity.passScore + "");

			// While the update book is open, the dialog is shown and relatedBooks is left as it
			// was.
			if (BookStateStore.isUpdateBookOpen(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
				builder.setTitle(R.string.dialog_default_title_hint).setMessage(
							R.string.update_now2).setPositiveButton(R.string.dialog_confirm_hint,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();


			} else {
				if(examPaperEntity.bookList != null && examPaperEntity.bookList.size()>0){
					bookList = examPaperEntity.bookList;
					relatedBooks = new ArrayList<BookListEntity.BookEntity>();
					
					// Each id is looked up and kept only if bookExists confirms the result. For
					// example, three ids with one missing book give two rows.
					for(ExamPaperEntity.BookClass outerBook: bookList)
					{

						BookListEntity.BookEntity book = bookRepository.findBookById(outerBook.getBookId());

						if (bookRepository.bookExists(book)) {
							relatedBooks.add(book);
						}

					}
				}

				TextView tipTextView = (TextView) findViewById(R.id.tips_tv);
				tipTextView.setVisibility(View.VISIBLE);

				ListView relatedBookListView = (ListView) findViewById(R.id.relate_materials_lv);

				if (relatedBooks != null && relatedBooks.size() > 0) {
					tipTextView.setVisibility(View.VISIBLE);
					relatedBookListView.setAdapter(new RelatedBookAdapter(this, relatedBooks));
				} else {
					tipTextView.setVisibility(View.GONE);
				}

			}

		}

	}

	/**
	 * Each row shows a related book's displayName. A tap opens the book through BookOpenHelper
	 * unless the update book is open.
	 */
	class RelatedBookAdapter extends BaseAdapter {

		class ViewHolder {
			public TextView nameView;
			public LinearLayout itemLayout;
		}

		private Context context;

		private List books;

		public RelatedBookAdapter(Context context, List books) {
			this.context = context;
			// Replaces the activity's bookRepository with a new LibraryDao built on this context.
			bookRepository = new LibraryDao(context);

			this.books = books;
		}

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int i) {
			return books.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {

			// Rows are read from the activity's relatedBooks, the same list showPaper passes in as
			// books, so getCount and getView agree.
			final BookListEntity.BookEntity book = relatedBooks.get(i);

			ViewHolder viewHolder = null;
			// Each row view is inflated once and then reused along with the ViewHolder stored in
			// its tag.
			if (view == null) {
				view = getLayoutInflater()
						.inflate(R.layout.item_related_book_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.related_book_item);
				viewHolder.nameView = (TextView) view.findViewById(R.id.related_book_name);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.nameView.setText(book.displayName);
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (BookStateStore.isUpdateBookOpen(TerminalPaperActivity.this)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
						builder.setTitle(R.string.dialog_default_title_hint).setMessage(
									R.string.update_now1).setPositiveButton(R.string.dialog_confirm_hint,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();

					} else {

						BookOpenHelper bookOpenHelper = new BookOpenHelper();
						try {
							// The adapter's context is cast to Activity; showPaper, the only place
							// that creates this adapter, passes this activity. Any failure while
							// opening is printed and swallowed, and the screen stays as it is.
							bookOpenHelper.openBook((Activity) context, book, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			});

			return view;
		}
	}

	private void loadPaper(final String paperId) {
		// Created on the calling thread, which is the main thread when called from onCreate, so
		// handleMessage runs there and may update views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// what 0 means the fetch threw and 2 means it returned. A ResultHolder with no
				// extra counts as empty and shows a toast.
				switch (msg.what) {
					case 0: {
						Toast.makeText(TerminalPaperActivity.this, getString(R.string.net_error_hint), Toast.LENGTH_LONG).show();

						break;
					}
					case 2: {
						ResultHolder resultHolder = (ResultHolder) msg.obj;
						if (resultHolder.extra != null) {

							ExamPaperEntity paper = (ExamPaperEntity) resultHolder.extra;

							showPaper(paper);
							bindStartButton(paper);
						} else {
							Toast.makeText(TerminalPaperActivity.this, getString(R.string.empty), Toast.LENGTH_LONG).show();
						}

						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		// run is overridden, so the body executes directly on the new thread without a Looper. The
		// thread ends after sending one message.
		new HandlerThread("getPapperById") {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				HctController controller = new HctController(TerminalPaperActivity.this);
				try {
					ResultHolder resultHolder = controller.getExamRelatedBook(paperId);
					// Only a successful call reaches here. Any exception from getExamRelatedBook
					// yields what 0 with no obj.
					msg.what = 2;
					msg.obj = resultHolder;
				} catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.train_examine));

		ImageButton ibn_back = (ImageButton) findViewById(R.id.btn_back);
		ibn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * The listener captures this paper and forwards it under "PagerEntity". Until a paper is
	 * available, the button has no listener.
	 */
	private void bindStartButton(final ExamPaperEntity paper) {

		Button btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(TerminalPaperActivity.this,
						TerminalCountDownExamDetailActivity.class);
				intent.putExtra("PagerEntity", paper);
				startActivity(intent);
			}
		});

	}

	public void checkDataUpdate() {

		// Runs the same kind of update check as the other terminal screens, but with the
		// update_now3 message.
		UpdateChecker.CheckUpdateTask asyncTask = new UpdateChecker().new CheckUpdateTask(R.string.update_now3, R.string.terminal_update_data_title, this, true,
				null, null, null, null, null);
		asyncTask.execute(TerminalPaperActivity.this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paper_activity);

		applyBackground();
		registerFinishReceiver();
		initTitleBar();
		checkDataUpdate();

		Intent intent = getIntent();
		ExamPaperEntity paper = (ExamPaperEntity) intent.getSerializableExtra("PagerEntity");
		// Must be set before showPaper below, which resolves book ids through it.
		bookRepository = new LibraryDao(this);
		
		// A serialized paper is used when present. Only without one is the "PaperId" extra
		// fetched, and showing the paper then waits for the Handler.
		if (paper != null) {
			showPaper(paper);
			bindStartButton(paper);
		} else {
			String paperId = intent.getStringExtra("PaperId");
			loadPaper(paperId);
		}
	}

}
