/*
 * Shows one study item. It fetches the item by id on a worker thread through HctController; on the
 * main thread it fills in the title and date, loads the item's HTML into a WebView and reveals
 * optional rows for a linked video, exam or local book. The id comes from the intent: the "bookId"
 * string when "isSpecial" is set, otherwise the id of a serialized StudyEntity. Links in the page
 * open in external apps. After each page load, a script makes every image call
 * JavascriptImageBridge.openImage, which shows it full screen. On failure, a reload panel repeats
 * the same fetch.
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
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.StudyEntity;
import com.garbelor.greenservice.utils.BookOpenHelper;
import com.garbelor.greenservice.utils.ResultHolder;

public class TerminalStudyDetailActivity extends BaseActivity {
	/**
	 * Assigned in initWebView; setupWebView and injectImageClickScript both rely on it being set.
	 */
	private WebView webView;

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 链接交给外部应用打开
			Intent intent = new Intent();
			// Every navigation the page attempts becomes an ACTION_VIEW intent for the given URL.
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// Returning true stops the WebView loading the URL itself, even when no app could open
			// it and the exception was only logged.
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		public void onPageFinished(WebView view, String url) {
			// The image script can only find img elements once the page has finished, so it is
			// injected here.
			super.onPageFinished(view, url);
			// 注入图片点击脚本
			injectImageClickScript();
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	};

	private void initWebView() {
		webView = (WebView) findViewById(R.id.wv_msg_contents);
		// Colour 0 is fully transparent ARGB, so the background set by applyBackground shows
		// through.
		webView.setBackgroundColor(0);
	}

	private void showTitleAndDate(StudyEntity studyEntity) {
		TextView tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
		TextView tv_date = (TextView) findViewById(R.id.tv_date);

		tv_msg_title.setText(studyEntity.title);
		tv_date.setText(studyEntity.date);
	}

	/**
	 * 加载学习资料
	 * 
	 * @param id
	 */
	private void loadStudy(final String id) {
		// During the fetch the load panel is visible; on failure it is swapped for the reload
		// panel.
		final LinearLayout lyt_default_load = (LinearLayout) findViewById(R.id.lyt_default_load);
		final LinearLayout lyt_default_reload = (LinearLayout) findViewById(R.id.lyt_default_reload);

		final Button btn_default_reload = (Button) findViewById(R.id.btn_default_reload);

		// Created on the main thread, so the view work in handleMessage and its helpers happens
		// there.
		final Handler handler = new Handler() {
			// Each related row is shown only when its id is non-empty, and the book row also needs
			// LibraryDao to report that the book exists.
			private void bindRelatedLinks(final StudyEntity studyEntity) {
				if (studyEntity == null) {
					return;
				}

				// 视频
				if (!TextUtils.isEmpty(studyEntity.videoId)) {
					findViewById(R.id.lyt_study_video).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.study_video)).setText("   " + studyEntity.videoName);
					findViewById(R.id.lyt_study_video).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											TerminalStudyDetailActivity.this,
											VideoPartsActivity.class);
									// The video screen receives both the id and the display name.
									intent.putExtra("videoId",
											studyEntity.videoId);
									intent.putExtra("videoName",
											studyEntity.videoName);
									startActivity(intent);
								}
							});
				}

				// 考试
				if (!TextUtils.isEmpty(studyEntity.examId)) {
					findViewById(R.id.lyt_study_examine).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.study_exam)).setText("   " + studyEntity.examName);
					findViewById(R.id.lyt_study_examine).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											TerminalStudyDetailActivity.this,
											TerminalPaperActivity.class);
									// The exam screen receives only the paper id, under the
									// "PaperId" key.
									intent.putExtra("PaperId", studyEntity.examId);
									startActivity(intent);
								}
							});
				}

				// 书籍
				if (!TextUtils.isEmpty(studyEntity.bookId)) {
					// The book lookup runs on the main thread, inside handleMessage.
					final LibraryDao libraryDao = new LibraryDao(TerminalStudyDetailActivity.this);
					final BookListEntity.BookEntity bookEntity = libraryDao.findBookById(studyEntity.bookId);
					
					// The entity found by id is checked before the row is shown, so a book that is
					// not stored locally gets no row.
					if (libraryDao.bookExists(bookEntity)) {
						findViewById(R.id.lyt_study_book).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.study_book)).setText("   " + bookEntity.displayName);
						findViewById(R.id.lyt_study_book).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										BookOpenHelper bookOpenHelper = new BookOpenHelper();
										try {
											bookOpenHelper.openBook(
													TerminalStudyDetailActivity.this, 
													bookEntity,
													true);
										} catch (Exception e) {
											// Any failure to open the book is only logged; the
											// user gets no message.
											e.printStackTrace();
										}
									}
								});
					}
				}
			}

			/**
			 * @param studyEntity
			 */
			@SuppressLint("JavascriptInterface")
			private void setupWebView(StudyEntity studyEntity) {
				// 设置滚动条
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				// The shared client sends navigations to external apps and injects the image
				// script after each page.
				webView.setWebViewClient(webViewClient);
				webView.requestFocus(View.FOCUS_DOWN);
				webView.getSettings().setBlockNetworkImage(false);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				webView.getSettings().setBuiltInZoomControls(true);

				// JavaScript must be on for the injected image script and the bridge registered
				// below to work.
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
						true);
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
				webView.getSettings().setSupportMultipleWindows(true);
				webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				webView.getSettings().setSaveFormData(false);
				webView.getSettings().setSavePassword(false);
				webView.getSettings().setUseWideViewPort(false);
				webView.setSaveEnabled(false);
				// Passing true clears the disk cache as well as memory, so content cached from
				// earlier items is dropped.
				webView.clearCache(true);

				// 移除系统默认注入的接口
				webView.removeJavascriptInterface("searchBoxjavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");

				// 禁止使用网页打开本地文件
				webView.getSettings().setAllowFileAccess(false);
				// These two settings were added in API 16, so older devices skip them.
				if (Build.VERSION.SDK_INT >= 16) {
					webView.getSettings().setAllowFileAccessFromFileURLs(false);
					webView.getSettings()
							.setAllowUniversalAccessFromFileURLs(false);
				}

				// Registered as "imagelistner", the exact name the injected script calls as
				// window.imagelistner.openImage.
				webView.addJavascriptInterface(new JavascriptImageBridge(
						TerminalStudyDetailActivity.this), "imagelistner");
				String htmlBody = studyEntity.content;
				// The item's HTML is loaded with a null base URL, so the page has no base address
				// for resolving relative links.
				webView.loadDataWithBaseURL(null, htmlBody, "text/html",
						"uft-8", null);
			}

			@Override
			public void handleMessage(Message msg) {
				// Overwritten in case 2 before use.
				ResultHolder holder = new ResultHolder();
				switch (msg.what) {
				case 2:
					// Both panels are hidden on success so the WebView content shows.
					lyt_default_load.setVisibility(View.GONE);
					lyt_default_reload.setVisibility(View.GONE);
					holder = (ResultHolder) msg.obj;
					StudyEntity studyEntity = (StudyEntity) holder.extra;
					showTitleAndDate(studyEntity);
					setupWebView(studyEntity);
					bindRelatedLinks(studyEntity);
					break;
				case 0:
					lyt_default_load.setVisibility(View.GONE);
					// Reached for any non-2 status and for exceptions, because the worker's
					// Message keeps the default what value of 0.
					lyt_default_reload.setVisibility(View.VISIBLE);
					btn_default_reload
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Each retry builds a new handler and worker thread for the
									// same id.
									loadStudy(id);
								}
							});
					break;
				default:
					break;
				}
			}
		};

		// 显示进度框
		lyt_default_load.setVisibility(View.VISIBLE);
		// The load panel is shown before the thread starts so it is visible for the whole fetch.
		lyt_default_reload.setVisibility(View.GONE);
		Thread thread = new Thread() {
			@Override
			public void run() {

				Message msg = new Message();
				try {
					// 获取远程控制器
					HctController saleController = new HctController(
							TerminalStudyDetailActivity.this);
					ResultHolder holder = saleController.getSaleStudyDataById(id);
					// Only status 2 passes the holder on; every other status is reported as 0.
					if (holder.status == 2) {
						msg.what = holder.status;
						msg.obj = holder;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A message is always sent, even after an exception, so the spinner is always
				// replaced.
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.train_learning_materials));
		ImageButton rl_back_msg_detail = (ImageButton) findViewById(R.id.btn_back);

		rl_back_msg_detail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadFromIntent() {
		Intent intent = getIntent();
		String id = null;

		// Without the flag, the StudyEntity extra must be present or reading its id fails.
		boolean isSpecial = intent.getBooleanExtra("isSpecial", false);

		if (isSpecial) {
			// The book id is used directly as the study id passed to getSaleStudyDataById.
			id = (String) intent.getStringExtra("bookId");
		} else {
			StudyEntity studyEntity = (StudyEntity) intent.getSerializableExtra("StudyEntity");
			id = studyEntity.id;
		}

		loadStudy(id);
	}

	/**
	 * WebView内容点击监听
	 */
	public class JavascriptImageBridge {
		/**
		 * Holds the activity passed in at registration, used to start ShowMegaImageActivity.
		 */
		private Context mContext;

		public JavascriptImageBridge(Context context) {
			this.mContext = context;
		}

		// 页面图片点击时由注入的脚本调用，全屏查看该图片
		@JavascriptInterface
		public void openImage(String img) {
			// img is the clicked image's src, passed under the "image" key.
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(mContext, ShowMegaImageActivity.class);
			mContext.startActivity(intent);
		}
	}

	// js通信接口
	private void injectImageClickScript() {
		// Sets onclick on every img present when the script runs; images added to the page later
		// get no handler.
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {"
				+ "          window.imagelistner.openImage(this.src);"
				+ "      }  " + "}" + "})()");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeEnabled = false;
		setContentView(R.layout.activity_study_detail);
		applyBackground();
		// initWebView assigns the field that the handler's setupWebView uses once the fetch
		// completes.
		initWebView();
		initTitleBar();
		loadFromIntent();
	}
}
