/*
 * Displays one training item: title and date come at once from the StudyEntity extra, and the full
 * detail is fetched by id on a background thread. The thread posts a Message to a main-thread
 * Handler. On success the Handler renders the HTML content in the WebView and reveals optional
 * video, exam and book rows. On failure it shows a reload button that runs the whole load again.
 * The WebView client sends every link to an external app and, after each page load, injects a
 * script. That script routes image taps through JsImageBridge to a full-screen viewer.
 */
package com.garbelor.greenservice;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

public class StudyDetailActivity extends BaseActivity {

	/**
	 * Found in initWebView, which onCreate calls before loadExtras, so the Handler that later
	 * renders content always sees a non-null view.
	 */
	private WebView webView;

	private void initWebView() {
		webView = (WebView) this.findViewById(R.id.wv_msg_contents);
		/* 把webVwie的背景改为透明 */
		webView.setBackgroundColor(0x00000000);

	}

	private void initTitleBar() {
		((TextView) this.findViewById(R.id.tv_title)).setText(getString(R.string.train_learning_materials));
		((ImageButton) this.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void loadExtras() {
		// The extra must be a StudyEntity; if it is absent, showStudyInfo dereferences null and
		// onCreate fails.
		StudyEntity studyEntity = (StudyEntity) this.getIntent().getSerializableExtra("StudyEntity");

		showStudyInfo(studyEntity);
		loadStudy(studyEntity.id);// 加载培训详情

	}

	private void showStudyInfo(StudyEntity studyEntity) {
		TextView titleText = (TextView) this.findViewById(R.id.tv_msg_title);
		TextView dateText = (TextView) this.findViewById(R.id.tv_date);

		titleText.setText(studyEntity.title);
		dateText.setText(studyEntity.date);
	}

	/**
	 * 从服务器加载业务详细信息
	 * 
	 * @param studyId
	 */
	private void loadStudy(final String studyId) {
		final LinearLayout lytDefaultLoad = (LinearLayout) findViewById(R.id.lyt_default_load);
		final LinearLayout lytDefaultReload = (LinearLayout) findViewById(R.id.lyt_default_reload);
		final Button btnDefaultReload = (Button) findViewById(R.id.btn_default_reload);

		// A no-argument Handler binds to the Looper of the creating thread; loadStudy is called
		// from onCreate or a click, so handleMessage runs on the UI thread and may touch views.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();

				// what 2 means success and 0 means failure, including an exception in the worker;
				// any other value leaves the loading layout as it is.
				switch (msg.what) {
				case 2:
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.GONE);

					result = (ResultHolder) msg.obj;
					// On success the worker stored the fetched StudyEntity in extra, and that
					// object replaces the intent entity for rendering.
					StudyEntity studyEntity = (StudyEntity) result.extra;

					loadContentIntoWebView(studyEntity);
					bindEntityLinks(studyEntity);
					break;
				case 0:
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.VISIBLE);
					// 重新加载
					btnDefaultReload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadStudy(studyId);// 重新加载培训详情
						}
					});
					break;
				}

			}

			private void bindEntityLinks(final StudyEntity studyEntity) {
				// A null result shows the content area with no link rows.
				if (studyEntity == null) {
					return;
				}

				// Each optional row is revealed only when its id is non-empty; otherwise it keeps
				// the layout's visibility.
				if (!TextUtils.isEmpty(studyEntity.videoId)) {

					findViewById(R.id.lyt_study_video).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.study_video)).setText("   " + studyEntity.videoName);
					findViewById(R.id.lyt_study_video).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(StudyDetailActivity.this, VideoPartsActivity.class);
							intent.putExtra("videoId", studyEntity.videoId);
							intent.putExtra("videoName", studyEntity.videoName);
							startActivity(intent);
						}
					});
				}

				if (!TextUtils.isEmpty(studyEntity.examId)) {
					findViewById(R.id.lyt_study_examine).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.study_exam)).setText("   " + studyEntity.examName);
					findViewById(R.id.lyt_study_examine).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(StudyDetailActivity.this, com.garbelor.greenservice.examine.PaperActivity.class);
							i.putExtra("PaperId", studyEntity.examId);
							startActivity(i);
						}
					});
				}

				if (!TextUtils.isEmpty(studyEntity.bookId)) {
					// The book row depends on the local library: if bookExists rejects the found
					// book, the method returns early, and since this is the last block only the
					// book row is skipped.
					LibraryDao store = new LibraryDao(StudyDetailActivity.this);
					final BookListEntity.BookEntity book = store.findBookById(studyEntity.bookId);
					if (!store.bookExists(book)) {
						return;
					}

					findViewById(R.id.lyt_study_book).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.study_book)).setText("   " + book.displayName);

					findViewById(R.id.lyt_study_book).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							BookOpenHelper openHelper = new BookOpenHelper(); // 打开电子图书
							try {
								openHelper.openBook(StudyDetailActivity.this, book, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

			}

			@SuppressLint("JavascriptInterface")
			private void loadContentIntoWebView(StudyEntity studyEntity) {
				// All WebView settings are reapplied on each successful load, so a retry ends with
				// the same configuration.
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.setWebViewClient(webViewClient);
				webView.requestFocus(View.FOCUS_DOWN);
				webView.getSettings().setBlockNetworkImage(false);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
				webView.getSettings().setSupportMultipleWindows(true);
				webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				webView.getSettings().setSaveFormData(false);
				webView.getSettings().setSavePassword(false);
				webView.getSettings().setUseWideViewPort(false);
				webView.setSaveEnabled(false);
				webView.clearCache(true);

				// 禁止内置search bar
				webView.removeJavascriptInterface("searchBoxjavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");

				// 禁止file URL
				webView.getSettings().setAllowFileAccess(false);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					webView.getSettings().setAllowFileAccessFromFileURLs(false);
					webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
				}

				// The name "imagelistner" must match window.imagelistner in the script injected
				// after each page load, or image taps reach nothing.
				webView.addJavascriptInterface(new JsImageBridge(StudyDetailActivity.this), "imagelistner");

				// The content string is loaded directly as text/html with no base or history URL,
				// so no real page address is involved.
				String baseURL = null;
				String mimeType = "text/html";
				String historyUrl = null;
				String encoding = "uft-8";

				webView.loadDataWithBaseURL(baseURL, studyEntity.content, mimeType, encoding, historyUrl);
			}
		};

		// Loading is shown and reload hidden before the worker starts, which also resets the
		// screen when a retry begins.
		lytDefaultLoad.setVisibility(View.VISIBLE);
		lytDefaultReload.setVisibility(View.GONE);

		new Thread() {
			public void run() {
				// A new Message has what 0, so if the fetch throws, the Handler still receives a
				// failure message and shows the reload button.
				Message msg = new Message();
				try {
					HctController controller = new HctController(StudyDetailActivity.this);
					ResultHolder result = controller.getStudyDataById(studyId);
					// Only status 2 carries data forward; any other status is collapsed to the
					// failure code 0.
					if (result.status == 2) {
						msg.what = result.status;
						msg.obj = result;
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
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Injected after the page finishes, so the img elements already exist when the script
			// attaches handlers to them.
			injectImageClickScript();

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

	};

	private void injectImageClickScript() {
		// Attaches an onclick to every img element that passes the image's src to the bridge's
		// openImage.
		webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      }  }})()");
	}

	/**
	 * Exposed to page scripts by addJavascriptInterface; it holds the activity context so it can
	 * start the viewer screen.
	 */
	public class JsImageBridge {
		private Context context;

		public JsImageBridge(Context context) {
			this.context = context;
		}

		// 页面图片点击时由注入的脚本调用，全屏查看该图片
		@JavascriptInterface
		public void openImage(String img) {
			// JavaScript-interface methods run on a WebView worker thread rather than the UI
			// thread; this method only builds and starts an intent carrying the image address.
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowMegaImageActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears the inherited swipeEnabled flag before the layout is set.
		swipeEnabled = false;
		setContentView(R.layout.activity_study_detail);
		applyBackground();
		initWebView();
		initTitleBar();
		// Runs last because it needs the WebView and title bar ready and starts the network fetch.
		loadExtras();
	}

}
