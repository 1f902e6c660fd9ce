/*
 * Shows a study material page: the title and date come from the StudyEntity intent extra, and the
 * HTML body is fetched by id. onCreate records a click and starts the detail load, each on a
 * background thread, and the load thread posts its result to a main-thread Handler. On success,
 * the handler sets up the WebView, loads the content, and shows entries for any linked video, exam
 * or local book. On failure, it shows a reload button that repeats the fetch. After each page
 * finishes loading, a script makes every image call the imagelistner bridge, which opens the image
 * full screen.
 */
package com.garbelor.greenservice;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.examine.PaperActivity;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.StudyEntity;
import com.garbelor.greenservice.utils.BookOpenHelper;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

/**
 * 新版的学习资料详情页面
 *
 */
public class NewStudentDetailActivity extends BaseActivity {

	final Handler emptyHandler = new Handler() {
	};

	private WebView contentView;

	/**
	 * Shared by every content load; it sends links out to other apps and adds the image click
	 * hooks.
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The script runs only after the page finishes so that all img elements already exist
			// in the DOM when the click handlers are attached.
			injectImageClickScript();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	};

	private void initWebView() {
		contentView = (WebView) this.findViewById(R.id.wv_msg_contents);
		// Color value 0 is fully transparent, so the activity background set by applyBackground
		// shows through.
		contentView.setBackgroundColor(0);
	}

	private void showStudyTitle(final StudyEntity entity) {
		TextView title = (TextView) this.findViewById(R.id.tv_msg_title);
		TextView date = (TextView) this.findViewById(R.id.tv_date);

		title.setText(entity.title);
		date.setText(entity.date);
	}

	private void loadStudyDetail(final String studyId) {
		final LinearLayout lytLoad = ((LinearLayout) this.findViewById(R.id.lyt_default_load));
		final LinearLayout lytReload = ((LinearLayout) this.findViewById(R.id.lyt_default_reload));
		final Button btnReload = ((Button) this.findViewById(R.id.btn_default_reload));

		// Created on the calling thread, which is the main thread from onCreate and from the
		// reload click, so handleMessage can touch views safely.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				ResultHolder holder = new ResultHolder();
				switch (msg.what) {
				// Failure path: it hides the spinner and shows the reload layout, and each retry
				// calls loadStudyDetail again with a fresh handler and thread.
				case 0:
					lytLoad.setVisibility(View.GONE);
					lytReload.setVisibility(View.VISIBLE);
					btnReload.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadStudyDetail(studyId);
						}
					});
					break;
				// Status 2 is the only success code; the holder's extra carries the StudyEntity
				// with the HTML content and related ids.
				case 2:
					holder = (ResultHolder) msg.obj;
					lytLoad.setVisibility(View.GONE);
					lytReload.setVisibility(View.GONE);
					final StudyEntity entity = (StudyEntity) ((ResultHolder) holder).extra;
					configureWebView(entity);
					bindStudyLinks(entity);

					break;

				}
			}

			private void bindStudyLinks(final StudyEntity entity) {
				// Each section appears only when its id is non-empty, and the layouts stay as the
				// XML defines them otherwise.
				if (entity == null)
					return;
				if (!TextUtils.isEmpty(entity.videoId)) {
					NewStudentDetailActivity.this.findViewById(R.id.lyt_study_video).setVisibility(View.VISIBLE);
					((TextView) NewStudentDetailActivity.this.findViewById(R.id.study_video)).setText("   "
							+ entity.videoName);
					NewStudentDetailActivity.this.findViewById(R.id.lyt_study_video).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(NewStudentDetailActivity.this, VideoPartsActivity.class);
									intent.putExtra("videoId", entity.videoId);
									intent.putExtra("videoName", entity.videoName);
									startActivity(intent);
								}
							});
				}
				if (!TextUtils.isEmpty(entity.examId)) {
					NewStudentDetailActivity.this.findViewById(R.id.lyt_study_examine).setVisibility(View.VISIBLE);
					((TextView) NewStudentDetailActivity.this.findViewById(R.id.study_exam)).setText("   "
							+ entity.examName);
					NewStudentDetailActivity.this.findViewById(R.id.lyt_study_examine).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(NewStudentDetailActivity.this, PaperActivity.class);
									intent.putExtra("PaperId", entity.examId);
									startActivity(intent);
								}
							});
				}
				if (!TextUtils.isEmpty(entity.bookId)) {
					LibraryDao libraryDao = new LibraryDao(NewStudentDetailActivity.this);
					// The book entry is shown only when the library DAO confirms the looked-up
					// book exists locally.
					final BookListEntity.BookEntity book = libraryDao.findBookById(entity.bookId);
					if (libraryDao.bookExists(book)) {
						NewStudentDetailActivity.this.findViewById(R.id.lyt_study_book).setVisibility(View.VISIBLE);
						((TextView) NewStudentDetailActivity.this.findViewById(R.id.study_book)).setText("   "
								+ book.displayName);
						NewStudentDetailActivity.this.findViewById(R.id.lyt_study_book).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										BookOpenHelper bookOpenHelper = new BookOpenHelper();
										try {
											// Errors while opening the book are logged and not
											// reported to the user.
											bookOpenHelper.openBook(NewStudentDetailActivity.this, book, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}
				}

			}

			@SuppressLint("JavascriptInterface")
			private void configureWebView(final StudyEntity entity) {

				contentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				contentView.setWebViewClient(webViewClient);

				contentView.requestFocus(View.FOCUS_DOWN);
				contentView.getSettings().setBlockNetworkImage(false);
				contentView.getSettings().setSupportZoom(true);
				contentView.getSettings().setDefaultTextEncodingName("UTF-8");
				contentView.getSettings().setBuiltInZoomControls(true);
				contentView.getSettings().setJavaScriptEnabled(true);
				contentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

				contentView.getSettings().setPluginState(WebSettings.PluginState.ON);
				contentView.getSettings().setSupportMultipleWindows(true);

				contentView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				contentView.getSettings().setSaveFormData(false);
				contentView.getSettings().setSavePassword(false);
				contentView.getSettings().setUseWideViewPort(false);
				contentView.setSaveEnabled(false);

				// Clears the WebView cache, including files on disk, so each load starts without
				// cached resources.
				contentView.clearCache(true);

				// Removes these named JavaScript objects from the WebView, so page script cannot
				// call them.
				contentView.removeJavascriptInterface("searchBoxjavaBridge_");
				contentView.removeJavascriptInterface("accessibility");
				contentView.removeJavascriptInterface("accessibilityTraversal");
				contentView.getSettings().setAllowFileAccess(false);
				// The file URL access setters exist only from API 16, so older devices skip them.
				if (Build.VERSION.SDK_INT >= 16) {
					contentView.getSettings().setAllowFileAccessFromFileURLs(false);
					contentView.getSettings().setAllowUniversalAccessFromFileURLs(false);
				}
				// The name imagelistner must match window.imagelistner in the script from
				// injectImageClickScript.
				contentView.addJavascriptInterface(new ImageBridge(NewStudentDetailActivity.this), "imagelistner");

				// The HTML is loaded as a string with no base URL.
				contentView.loadDataWithBaseURL(null, entity.content, "text/html", "uft-8", null);
			}

		};

		// Shows the loading layout and hides any earlier reload layout before the fetch thread
		// starts.
		lytLoad.setVisibility(View.VISIBLE);

		lytReload.setVisibility(View.GONE);

		new Thread() {
			@Override
			public void run() {
				HctController controller = null;

				// A new Message has what = 0, so a thrown exception or any status other than 2
				// ends up on the reload path.
				Message msg = new Message();
				try {
					controller = new HctController(NewStudentDetailActivity.this);
					ResultHolder holder = controller.getStudyDataById(studyId);
					if (holder.status == 2) {
						msg.what = holder.status;
						msg.obj = holder;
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

	private void initTitleBar() {
		((TextView) this.findViewById(R.id.tv_title)).setText(this.getString(R.string.train_learning_materials));
		((ImageButton) this.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewStudentDetailActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.swipeEnabled = false;

		setContentView(R.layout.activity_study_detail);
		applyBackground();
		initWebView();
		initTitleBar();

		loadStudyFromIntent();
	}

	private void loadStudyFromIntent() {
		final StudyEntity study = (StudyEntity) getIntent().getSerializableExtra("StudyEntity");
		// Overriding dispatchMessage makes this handler ignore both outcomes, so the click record
		// never affects the UI.
		final Handler resultHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 2:
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				HctController controller = new HctController(NewStudentDetailActivity.this);
				try {
					// Records the view under the study's bookName and the logged-in person id, off
					// the main thread.
					ResultHolder holder = controller.addClickRecord(study.bookName, LoginResultStore
							.getLoginResult(NewStudentDetailActivity.this).personId);
					resultHandler.sendMessage(resultHandler.obtainMessage(2, holder));
				} catch (Exception e) {
					resultHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}.start();
		// The title and date appear right away from the intent data, while the body is still
		// loading.
		showStudyTitle(study);
		loadStudyDetail(study.id);
	}

	private void injectImageClickScript() {
		// Every img gets an onclick that passes its src to the Java bridge, for example a page
		// with three images gets three handlers.
		contentView
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++)  "
						+ "{"
						+ "    objs[i].onclick=function()  " + "    {  " + "        window.imagelistner.openImage(this.src);  " + "    }  " + "}" + "})()");
	}

	/**
	 * Bound into the WebView under the name imagelistner; it holds the activity context to start
	 * the viewer.
	 */
	public class ImageBridge {

		private Context context;

		public ImageBridge(Context c) {
			this.context = c;

		}

		// 页面图片点击时由注入的脚本调用，全屏查看该图片
		@JavascriptInterface
		public void openImage(String img) {
			Intent intent = new Intent();
			// The extra holds the image URL exactly as the page gave it, under the key image.
			intent.putExtra("image", img);
			intent.setClass(context, ShowMegaImageActivity.class);
			context.startActivity(intent);
		}

	}

}
