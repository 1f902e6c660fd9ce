package com.garbelor.greenservice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.KeywordDao;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.BookZipTxtEntity;
import com.garbelor.greenservice.model.KeywordListEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.SearchHistoryAdapter;
import com.garbelor.greenservice.ui.widget.ScrollWebView;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.ZipUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 词条详情
 */
public class EntryDetailActivity extends BaseActivity {

	// 是否在垂直方向滚动到边缘
	private boolean atScrollEdge;

	/**
	 * 重载键盘或遥控返回按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is handled here. If the search-history panel
		// was open, it is closed and the key is consumed; otherwise the key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (hideSearchHistory()) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initHeader() {

		String titleContents = getIntent().getStringExtra("titleContents");

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(titleContents);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EntryDetailActivity.this.finish();
			}
		});

	}

	/**
	 * 加载图书内容
	 * 
	 * @param id
	 * @param bookId
	 * @param searchMachineName
	 */
	private void loadBookContents(final String id, final String bookId,
			final String searchMachineName) {

		// These two layouts track the load state: the loading layout shows at the start, the
		// reload layout shows on failure, and both are hidden once the page finishes.
		final LinearLayout lytDefaultLoad = (LinearLayout) findViewById(R.id.lyt_default_load);
		final LinearLayout lytDefaultReload = (LinearLayout) findViewById(R.id.lyt_default_reload);
		final Button btnDfaultReload = (Button) findViewById(R.id.btn_default_reload);

		final ScrollWebView webView = (ScrollWebView) findViewById(R.id.wv_contents);

		webView.setOnScrollChangedCallback(new ScrollWebView.OnScrollChangedListener() {

			@Override
			public void onScrollChanged(int l, int t) {

				// The page height in screen pixels is content height times scale. For example,
				// 2000 times 1.5 gives 3000; with a 1000 px view scrolled to 2000, 3000 - (1000 +
				// 2000) = 0, so the bottom toast shows.
				float webContentHeight = webView.getContentHeight();
				float webViewHeight = webView.getScale();
				float webRelativeHeight = webContentHeight * webViewHeight;
				int sHeight = webView.getHeight();

				float content = webRelativeHeight - (sHeight + webView.getScrollY());

				if (content == 0) {
					// 延伸滚到底部的效果

					Toast toast = Toast.makeText(EntryDetailActivity.this,
							"底部", Toast.LENGTH_LONG);
					toast.show();
				}

				if (webView.getScrollY() == 0) {
					// 延伸滚到页头的效果

					Toast toast = Toast.makeText(EntryDetailActivity.this,
							"顶部", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});

		// The Handler is created on the thread that calls this method, which is the UI thread from
		// onCreate or a click. The worker thread below therefore changes views only through it.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				case 0:
					// 加载失败
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.VISIBLE);

					// A retry reruns this method with the same arguments, so the page starts over
					// with the loading layout.
					btnDfaultReload.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadBookContents(id, bookId, searchMachineName);
						}
					});

					break;

				case 2:
					// 加载成功
					result = (ResultHolder) msg.obj;
					BookZipTxtEntity bookZip = (BookZipTxtEntity) result.extra;

					// A successful response with no entries hides both state layouts and leaves
					// the page blank.
					if (bookZip.entryList == null) {
						lytDefaultLoad.setVisibility(View.GONE);
						lytDefaultReload.setVisibility(View.GONE);

						return;
					}

					/* 读取图片 */
					for (BookZipTxtEntity.EntryEntity entry : bookZip.entryList) {
						// 替换图书内资源路径
						LibraryDao lybaoraryDao = new LibraryDao(EntryDetailActivity.this);

						BookListEntity.BookEntity bookEntity = null;
						// The lookup follows the same choice as loadFromIntent: when the
						// "BookEntity.id" extra is empty, entry.bookId is resolved as a
						// current-book id instead.
						if (isBookIdMissing()) {
							bookEntity = lybaoraryDao
									.findBookByCurrentId(entry.bookId);

						} else {
							bookEntity = lybaoraryDao.findBookById(entry.bookId);
						}

						String unzipFileName = BookListEntity.BookEntity.makeBookFileName(
								bookEntity.download_url, bookEntity.suffix,
								getApplicationContext());
						String unzipPath = ZipUtil
								.stripZipSuffix(unzipFileName);
						entry.contents = entry.contents.replace("BOOKID=",
								"file://" + unzipPath + "/");
						entry.contents = entry.contents.replace("&ID=", "/");
						entry.contents = filterMarkedTables(entry.contents,
								searchMachineName);
					}

					String s = "";
					// Each entry is preceded by a bold title paragraph, and all entries are joined
					// into one HTML string.
					for (BookZipTxtEntity.EntryEntity entry : bookZip.entryList) {
						String htmltitle = "<p align=left style=font-size:14pt;font-weight:bold;color:black>"
								+ entry.titleContents + "</p>";

						s += htmltitle + entry.contents;
					}
					webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格

					// 页面中的链接交给系统浏览器打开
					WebViewClient webviewclient = new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							// Image click handlers can only be attached once the page has
							// finished, because the img elements do not exist before that.
							bindImageClick(webView);

							lytDefaultLoad.setVisibility(View.GONE);
							lytDefaultReload.setVisibility(View.GONE);
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {

			                // Every link is sent to an ACTION_VIEW intent, and true is returned so
			                // the WebView does not navigate itself. If no app can handle the URL,
			                // the exception is only logged.
			                Intent i = new Intent();  
			                i.setAction("android.intent.action.VIEW");  
			                i.setData(Uri.parse(url));
							try {
								startActivity(i);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
			                
							return true;
						}

						@Override
						public void onReceivedHttpAuthRequest(WebView view,
								HttpAuthHandler handler, String host,
								String realm) {
							super.onReceivedHttpAuthRequest(view, handler,
									host, realm);
						}

						@Override
						public void onLoadResource(WebView view, String url) {
							super.onLoadResource(view, url);
						}

						@Override
						public void onReceivedError(WebView view,
								int errorCode, String description,
								String failingUrl) {
							super.onReceivedError(view, errorCode, description,
									failingUrl);
						}
					};

					webView.setWebViewClient(webviewclient);
					webView.requestFocus(View.FOCUS_DOWN); // 输入事件(触摸屏，轨迹球，箭头键)到达此视图之前获取焦点

					webView.getSettings().setBlockNetworkImage(false); // 不阻止加载网络图片
					webView.getSettings().setSupportZoom(true); // 使WebView 支持缩放
					webView.getSettings().setDefaultTextEncodingName("UTF-8");
					webView.getSettings().setBuiltInZoomControls(true); // 设置使用内置的缩放机制
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings()
							.setJavaScriptCanOpenWindowsAutomatically(true);
					webView.getSettings().setPluginState(WebSettings.PluginState.ON);
					webView.getSettings().setSupportMultipleWindows(true);
					webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL); // 设置字体大小
					webView.getSettings().setSaveFormData(false); // 关闭表单数据的保存
					webView.getSettings().setSavePassword(false); // 关闭密码保存
					webView.getSettings().setUseWideViewPort(false); // 不使用宽视口
					webView.setSaveEnabled(false);
					webView.clearCache(true);
					
					/** 设置图片点击 */
					webView.addJavascriptInterface(new ImageListener(EntryDetailActivity.this),
							"imagelistner");
					webView.loadDataWithBaseURL(null, s, "text/html", "uft-8",
							null);

					// The search bar is given the unhighlighted HTML, so every new search or clear
					// starts again from the original text.
					setupSearchBar(webView, s);

					break;
				}

			}

		};

		webView.setBackgroundColor(0); // 设置背景颜色 透明
		lytDefaultLoad.setVisibility(View.VISIBLE);
		lytDefaultReload.setVisibility(View.GONE);

		// The fetch runs off the UI thread. A new Message has what = 0, so an exception here is
		// also reported to the Handler as a failure.
		new Thread() {
			public void run() {
				Message msg = new Message();

				// 在线程中获取数据
				try {
					HctController hctAdapter = new HctController(EntryDetailActivity.this);
					ResultHolder result = hctAdapter.getBookZip(bookId, id);
					// Status 2 is passed through as msg.what, which matches the success case in
					// the Handler.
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

	/**
	 * 过滤被标记的table
	 * 
	 * @param sText
	 *            内容
	 * @param searchMachineName
	 *            关键词
	 * @return
	 */
	private String filterMarkedTables(String sText, String searchMachineName) {
		String resultText = "";

		// Content without the marker string is returned unchanged.
		if (!sText.contains("<span >****####</span>")) {
			return sText;
		}

		// With no keyword, the markers are removed and all the tables they enclose are kept.
		if (sText.contains("<span >****####</span>")
				&& searchMachineName.equals("")) {
			resultText = sText.replaceAll(
					Pattern.quote("<span >****####</span>"), "");
			return resultText;
		}

		// After splitting on the marker, even-index pieces lie outside marker pairs and odd-index
		// pieces lie between them. For example, "A<m>T<m>B" gives ["A","T","B"], where only "T" is
		// filtered.
		String[] tables = sText.split(Pattern
				.quote("<span >****####</span>"));

		for (int i = 0; i < tables.length; i++) {
			// Text outside marker pairs is always kept as is.
			if (i % 2 != 1) {
				resultText += tables[i];
			}

			// A marked piece is cut at each "</table>". A piece is kept, with "</table>" added
			// back, only if its text before the first "</td>" contains the keyword. Marked pieces
			// without "</table>" are dropped.
			if (i % 2 == 1 && tables[i].contains("</table>")) {
				String[] rows = tables[i].split("</table>");

				String filterTables = "";
				for (int j = 0; j < rows.length; j++) {
					if (rows[j].contains("</td>")) {
						String[] cols = rows[j].split("</td>");
						if (cols.length > 0 && cols[0].contains(searchMachineName)) {
							filterTables += rows[j] + "</table>";
						}
					}
				}
				resultText += filterTables;
			}
		}

		return resultText;
	}

	/**
	 * 加载词条内容
	 * 
	 * @param titleId
	 * @param bookId
	 * @param searchMachineName
	 */
	private void loadEntryContent(final String titleId, final String bookId,
			final String searchMachineName) {

		final LinearLayout lytDefaultLoad = (LinearLayout) findViewById(R.id.lyt_default_load);
		final LinearLayout lytDefaultReload = (LinearLayout) findViewById(R.id.lyt_default_reload);
		final Button btnDfaultReload = (Button) findViewById(R.id.btn_default_reload);

		final ScrollWebView webView = (ScrollWebView) findViewById(R.id.wv_contents);
		// Returning false leaves every touch to the WebView's own scrolling and zooming.
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				event.getAction();

				return false;
			}
		});

		// clampedY records that the last scroll hit the top or bottom edge. The scroll-changed
		// callback below reads this flag.
		webView.setOnScrolledCallback(new ScrollWebView.OnScrolledListener() {
			@Override
			public void onScrolled(int l, int t, boolean clampedX, boolean clampedY) {
				Log.w("setOnScrolledCallback", "scrollX=" + l + ",scrollY=" + t
						+ ",clampedX=" + clampedX + ",clampedY=" + clampedY);
				
				EntryDetailActivity.this.atScrollEdge = clampedY;
			}

		});

		webView.setOnScrollChangedCallback(new ScrollWebView.OnScrollChangedListener() {
					@Override
					public void onScrollChanged(int l, int t) {
						Log.w("setOnScrollChangedCallback", "l=" + l + ",t=" + t);

						float webContentHeight = webView.getContentHeight();
						float webViewHeight = webView.getScale();
						float webRelativeHeight = webContentHeight * webViewHeight;
						int sHeight = webView.getHeight();
						int scrolledY = webView.getScrollY();
						float content = webRelativeHeight - (sHeight + scrolledY);
						// A toast shows only when the position is at an edge and an edge clamp was
						// reported. The flag is then reset, so one clamp gives at most one toast.
						if (content == 0 && atScrollEdge) {
							// 延伸滚到底部的效果
							Toast toast = Toast.makeText(
									EntryDetailActivity.this, "底部",
									Toast.LENGTH_LONG);
							toast.show();
							atScrollEdge = false;
						}

						if (webView.getScrollY() == 0 && atScrollEdge) {
							// 延伸滚到页头的效果
							Toast toast = Toast.makeText(
									EntryDetailActivity.this, "顶部",
									Toast.LENGTH_LONG);
							toast.show();
							atScrollEdge = false;
						}

					}

				});

		// As in loadBookContents, this Handler runs on the UI thread and applies the worker's
		// result to the views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				case 0:
					// 加载失败
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.VISIBLE);

					btnDfaultReload.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadEntryContent(titleId, bookId, searchMachineName);
						}
					});

					break;

				case 2:
					// 加载成功
					result = (ResultHolder) msg.obj;
					final BookZipTxtEntity.EntryEntity entry = (BookZipTxtEntity.EntryEntity) result.extra;

					// 词条内容为空时改为加载整本图书内容
					if (!entry.contents.equals("")) {

						renderEntry(entry);

					} else if (entry.contents.equals("")) {

						loadBookContents(titleId, bookId, searchMachineName);
					}
					break;
				}
			}

			private void renderEntry(final BookZipTxtEntity.EntryEntity entry) {
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格

				// 页面中的链接交给系统浏览器打开
				WebViewClient webviewclient = new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						bindImageClick(webView);

						lytDefaultLoad.setVisibility(View.GONE);
						lytDefaultReload.setVisibility(View.GONE);
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// 处理跳转,启动系统浏览器

		                Intent i = new Intent();  
		                i.setAction("android.intent.action.VIEW");  
		                i.setData(Uri.parse(url));
						try {
							startActivity(i);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						
						return true;
					}

					@Override
					public void onReceivedHttpAuthRequest(WebView view,
							HttpAuthHandler handler, String host, String realm) {
						super.onReceivedHttpAuthRequest(view, handler, host,
								realm);
					}

					@Override
					public void onLoadResource(WebView view, String url) {
						super.onLoadResource(view, url);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);
					}
				};

				webView.setWebViewClient(webviewclient);
				webView.requestFocus(View.FOCUS_DOWN); // 输入事件(触摸屏，轨迹球，箭头键)到达此视图之前获取焦点

				webView.getSettings().setBlockNetworkImage(false); // 不阻止加载网络图片
				webView.getSettings().setSupportZoom(true); // 使WebView 支持缩放
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				webView.getSettings().setBuiltInZoomControls(true); // 设置使用内置的缩放机制 true
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
						true);
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
				webView.getSettings().setSupportMultipleWindows(true);
				webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL); // 设置字体大小
				webView.getSettings().setSaveFormData(false); // 关闭表单数据的保存
				webView.getSettings().setSavePassword(false); // 关闭密码保存
				webView.getSettings().setUseWideViewPort(false); // 不使用宽视口
				webView.setSaveEnabled(false);
				webView.clearCache(true);

				// These interface names are removed before the page loads, so only "imagelistner"
				// is added for scripts.
				webView.removeJavascriptInterface("searchBoxjavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
				
				// 图书图片是 file:// 路径，需允许文件访问；来自文件 URL 的访问仍禁止
				webView.getSettings().setAllowFileAccess(true);
				// The two file-URL access setters exist only from API 16. On earlier versions only
				// the general file access flag is set.
				if (Build.VERSION.SDK_INT >= 16) {
					webView.getSettings().setAllowFileAccessFromFileURLs(false);
					webView.getSettings().setAllowUniversalAccessFromFileURLs(
							false);
				}

				// entry.contents is rewritten in place before loading, so both the page and the
				// search bar use the rewritten HTML.
				prepareEntryContents(entry);
				
				/** 设置图片点击 */
				webView.addJavascriptInterface(
						new ImageListener(
								EntryDetailActivity.this),
						"imagelistner");
				webView.loadDataWithBaseURL(null, entry.contents, "text/html",
						"uft-8", null);

				setupSearchBar(webView, entry.contents);
			}

			private void prepareEntryContents(final BookZipTxtEntity.EntryEntity entry) {
				// The book lookup and path rewrite match the per-entry loop in loadBookContents,
				// applied here to a single entry.
				LibraryDao lybaoraryDao = new LibraryDao(EntryDetailActivity.this);

				BookListEntity.BookEntity bookEntity = null;
				if (isBookIdMissing()) {
					bookEntity = lybaoraryDao
							.findBookByCurrentId(entry.bookId);

				} else {
					bookEntity = lybaoraryDao.findBookById(entry.bookId);
				}

				String unzipFileName = BookListEntity.BookEntity.makeBookFileName(
						bookEntity.download_url, bookEntity.suffix,
						getApplicationContext());
				String unzipPath = ZipUtil.stripZipSuffix(unzipFileName);
				String correctedContent = entry.contents.replace("BOOKID=",
						"file://" + unzipPath + "/").replace("&ID=", "/");
				entry.contents = filterMarkedTables(correctedContent,
						searchMachineName);
			}

		};

		webView.setBackgroundColor(0); // 设置背景颜色 透明
		lytDefaultLoad.setVisibility(View.VISIBLE);
		lytDefaultReload.setVisibility(View.GONE);

		new Thread() {
			public void run() {
				Message msg = new Message();

				// 在线程中获取数据
				try {
					HctController hctAdapter = new HctController(EntryDetailActivity.this);
					ResultHolder result = hctAdapter.getEntryTitle(bookId, titleId);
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

	/**
	 * 隐藏搜索历史
	 * 
	 * @return 搜索历史原本可见时返回true
	 */
	private boolean hideSearchHistory() {
		View search_history = findViewById(R.id.lyt_search_history);

		// Returns whether the panel was visible, which lets the back key be consumed only when
		// there was something to close. Closing the panel also clears search focus.
		if (search_history.getVisibility() == View.VISIBLE) {
			search_history.setVisibility(View.GONE);

			clearSearchFocus();
			return true;
		}

		return false;
	}

	/**
	 * 初始化搜索框
	 * 
	 * @param webView
	 */
	private void setupSearchBar(final WebView webView, final String contents) {
		// Listeners registered here close over webView and contents, so search and clear always
		// act on the HTML given at setup.
		final String contentsUTF8 = contents;

		final EditText etSearchInput = (EditText) findViewById(R.id.et_search_input);
		final ImageButton btnClear = (ImageButton) findViewById(R.id.btn_clear);

		etSearchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the trimmed input is non-empty.
				String searchString = etSearchInput.getText().toString().trim();
				if (searchString.equals("")) {
					btnClear.setVisibility(View.GONE);
				} else if (searchString.equals("")) {
					return;
				} else {
					btnClear.setVisibility(View.VISIBLE);
				}
			}
		});

		etSearchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Focusing the input opens the history list, and losing focus closes it.
				// clearSearchFocus relies on this to close the panel.
				if (!hasFocus) {
					hideSearchHistory();
				} else if (hasFocus) {

					showSearchHistory(etSearchInput, webView, contentsUTF8);
				}
			}
		});

		etSearchInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Search, Enter or an unknown key code runs the search with the trimmed input.
				// Returning true consumes the key, so it is not passed on.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_UNKNOWN
						|| keyCode == KeyEvent.KEYCODE_ENTER) {

					hideSearchHistory();

					showHighlightedContent(
							webView,
							contentsUTF8,
							etSearchInput.getEditableText().toString().trim());

					// The keyword is saved after the search starts. Blank input is never stored.
					saveKeyword(etSearchInput);

					new KeyboardUtils();
					KeyboardUtils.hideKeyboard(v);
					clearSearchFocus();

					return true;
				} else {
					return false;
				}
			}

			private void saveKeyword(EditText etSearchInput) {
				String content = etSearchInput.getEditableText().toString()
						.trim();
				if (content.equals("")) {
					return;
				}

				HctApplication ha = (HctApplication) getApplication();
				KeywordDao keywordDao = new KeywordDao(ha.getSearchKeywordDatabase());

				KeywordListEntity.KeywordEntity keyword = new KeywordListEntity.KeywordEntity();
				keyword.keyword = content;

				keywordDao.saveKeyword(keyword);
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text leads to an empty keyword, so showHighlightedContent restores
				// the original page and hides the count.
				etSearchInput.setText("");

				hideSearchHistory();

				showHighlightedContent(webView, contentsUTF8, etSearchInput
						.getEditableText().toString().trim());

				new KeyboardUtils();
				KeyboardUtils.hideKeyboard(v);
				clearSearchFocus();
			}
		});
	}

	/**
	 * 显示高亮内容
	 * 
	 * @param webView
	 * @param contentsUTF8
	 * @param keyword
	 */
	private void showHighlightedContent(final WebView webView, final String contentsUTF8, final String keyword) {

		final FrameLayout halSearchCount = (FrameLayout) findViewById(R.id.lyt_search_count);
		final ProgressBar searchProgress = (ProgressBar) findViewById(R.id.pb_search_count);

		// An empty keyword skips the worker thread and reloads the unhighlighted HTML directly.
		if (keyword.equals("")) {
			halSearchCount.setVisibility(View.GONE);
			webView.loadDataWithBaseURL(null, contentsUTF8, "text/html",
					"uft-8", null);

			return;
		}

		if (!keyword.equals("")) {
			// The worker puts the match count in msg.what and the highlighted HTML in msg.obj.
			// This Handler loads both and hides the progress bar.
			final android.os.Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String s = (String) msg.obj;
					webView.loadDataWithBaseURL(null, s, "text/html", "uft-8",
							null);

					int iCount = msg.what;
					showSearchCount(iCount);

					searchProgress.setVisibility(View.GONE);
				}
			};

			halSearchCount.setVisibility(View.VISIBLE);
			searchProgress.setVisibility(View.VISIBLE);

			// Highlighting scans the whole document, so it runs off the UI thread. If building the
			// result throws, no message is sent and the page is left as it was.
			new Thread() {
				public void run() {
					HightLightEntity hlEntity = null;
					try {
						hlEntity = buildHighlightEntity(contentsUTF8, keyword);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (hlEntity != null) {
						Message message = new Message();

						message.what = hlEntity.iCount;
						message.obj = hlEntity.sContents;

						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * 显示搜索历史
	 * 
	 * @param etSearchInput
	 * @param webView
	 * @param contents
	 */
	private void showSearchHistory(final EditText etSearchInput, final WebView webView, final String contents) {

		LinearLayout search_history = (LinearLayout) findViewById(R.id.lyt_search_history);
		ListView lstSearchHistory = (ListView) findViewById(R.id.lst_default_list_search);

		HctApplication hctApp = (HctApplication) getApplication();
		KeywordDao daoKeyword = new KeywordDao(hctApp.getSearchKeywordDatabase());
		// All saved keywords are loaded on the UI thread each time the input gains focus.
		final KeywordListEntity keywordList = daoKeyword.loadAll();

		// A non-empty list shows the panel, and a null list hides it and returns. An empty but
		// non-null list leaves the visibility unchanged.
		if (keywordList.dataList != null && keywordList.dataList.size() > 0) {
			search_history.setVisibility(View.VISIBLE);
		} else if (keywordList.dataList == null) {
			search_history.setVisibility(View.GONE);

			return;
		}

		new SearchHistoryAdapter(this, lstSearchHistory, keywordList.dataList, 0);
		lstSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes keywordList.dataList, the same list passed to the adapter,
				// so the clicked row maps to its keyword.
				KeywordListEntity.KeywordEntity entity = keywordList.dataList.get(position);
				etSearchInput.setText(entity.keyword);

				hideSearchHistory();

				showHighlightedContent(webView, contents, etSearchInput
						.getEditableText().toString().trim());

				new KeyboardUtils();
				KeyboardUtils.hideKeyboard(EntryDetailActivity.this);
				clearSearchFocus();
			}
		});

	}

	/**
	 * 供网页脚本调用的接口对象
	 * 
	 */
	public class ImageListener {
		/**
		 * The context is used to start the image activity from script calls.
		 */
		private Context mContext;

		public ImageListener(Context mContext) {
			this.mContext = mContext;
		}

		/**
		 * 点击网页中的图片，大图显示
		 */
		@JavascriptInterface
		public void openImage(String img) {
			// Called from page script with the clicked image's src. It starts
			// ShowMegaImageActivity with that src in the "image" extra.
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(mContext, ShowMegaImageActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 绑定图片点击
	 */
	private void bindImageClick(WebView webView) {
		// Injects a script that sets an onclick on every img element. The handler calls
		// window.imagelistner.openImage, so the name must match the one given to
		// addJavascriptInterface.
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{" + "    "
				+ "objs[i].onclick=function()    " + "  {  "
				+ "        window.imagelistner.openImage(this.src);  "
				+ "    }  " + "}" + "})()");
	}

	/**
	 * 判断是否图书ID丢失
	 * 
	 * @return
	 */
	private boolean isBookIdMissing() {
		Intent intent = getIntent();

		String bookId = intent.getStringExtra("BookEntity.id");
		// An empty "BookEntity.id" extra means the book is identified by the
		// "BookEntity.currentBookId" extra instead.
		if (bookId.equals("")) {

			return true;
		}
		return false;
	}

	/**
	 * 从Intent读取参数并加载词条
	 */
	private void loadFromIntent() {

		Intent intent = getIntent();
		String titleId = intent.getStringExtra("entryTitleId");
		String searchMachineName = intent.getStringExtra("search.machine.name");

		// The chosen id goes to the entry fetch. Later book lookups repeat the same test through
		// isBookIdMissing.
		String bookId = "";
		if (isBookIdMissing()) {

			bookId = intent.getStringExtra("BookEntity.currentBookId");
		} else {

			bookId = intent.getStringExtra("BookEntity.id");
		}

		loadEntryContent(titleId, bookId, searchMachineName);
	}

	/**
	 * 清除搜索框焦点
	 */
	private void clearSearchFocus() {
		// Focus is first moved to the search icon, so it has a target away from the input.
		// clearFocus then fires the input's focus listener, which closes the history panel.
		ImageView ivSearchIcon = (ImageView) findViewById(R.id.iv_search_icon);
		ivSearchIcon.requestFocus();

		EditText etSearchInput = (EditText) findViewById(R.id.et_search_input);
		etSearchInput.clearFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initHeader and loadFromIntent look up views.
		setContentView(R.layout.activity_entry_detail);
		applyBackground();

		// The title and back button are set up before the content load starts.
		initHeader();

		loadFromIntent();
	}

	/**
	 * 统计高亮
	 * 
	 * @param sContents
	 * @param sSearchContents
	 * @return
	 */
	private HightLightEntity buildHighlightEntity(String sContents,
			String sSearchContents) {
		HightLightEntity hlEntity = new HightLightEntity();

		// AText gets one ">text<" string per text node, in document order. Its indexes match the
		// placeholders written into sContents.
		ArrayList<String> AText = new ArrayList<String>();

		// After this call, sContents holds only tags and placeholders, so highlighting can never
		// alter markup.
		sContents = extractTextNodes(sContents, AText);

		// Matches are counted on the unhighlighted text, before the font tags are inserted.
		int iCount = countMatches(AText, sSearchContents);

		AText = highlightTextNodes(AText, sSearchContents);

		// Each placeholder is replaced by its highlighted text, which yields the final HTML.
		sContents = restoreTextNodes(sContents, AText);

		hlEntity.sContents = sContents;
		hlEntity.iCount = iCount;

		return hlEntity;
	}

	/**
	 * 计算字符匹配数目
	 * 
	 * @param AText
	 * @param sSearchContents
	 * @return
	 */
	private int countMatches(ArrayList<String> AText, String sSearchContents) {
		String text = "";
		int index = 0;
		int iCount = 0;

		for (String s : AText) {
			// The first and last characters are the '>' and '<' kept by the extraction regex, so
			// they are cut off first.
			text = s.substring(1, s.length() - 1);
			index = 0;

			// Matches are counted without overlap, because the search resumes after each match.
			// For example, "aaaa" with "aa" counts 2: matches at 0 and 2, then none from 4.
			while (text.indexOf(sSearchContents, index) >= 0) {
				if (index >= text.length()) {
					break;
				}

				iCount++;
				index = text.indexOf(sSearchContents, index)
						+ sSearchContents.length();
			}
		}

		return iCount;
	}

	/**
	 * 搜索字符高亮
	 * 
	 * @param s
	 * @param sSearchContents
	 * @return
	 */
	private String highlightKeyword(String s, String sSearchContents) {
		// Every occurrence is wrapped in an orange-background font tag. Text without the keyword
		// is returned unchanged.
		if (s.contains(sSearchContents)) {
			// The keyword is quoted, so regex characters in it are matched literally, and
			// quoteReplacement keeps any '$' or '\' in it literal in the replacement.
			s = s.replaceAll(Pattern.quote(sSearchContents),
					"<font style=color:white;background:orange>"
							+ Matcher.quoteReplacement(sSearchContents) + "</font>");
		}

		return s;
	}

	/**
	 * 恢复文字结点
	 * 
	 * @param sContents
	 * @param AText
	 * @return
	 */
	private String restoreTextNodes(String sContents, ArrayList<String> AText) {
		for (int i = 0; i < AText.size(); i++) {
			// Placeholders are restored in index order. The closing "}]]" keeps "[[{1}]]" from
			// matching inside "[[{10}]]".
			sContents = sContents.replaceFirst(
					Pattern.quote(String.format("[[{%1$d}]]", i)),
					Matcher.quoteReplacement(AText.get(i)));
		}

		return sContents;
	}

	/**
	 * 高亮文字结点
	 * 
	 * @param AText
	 * @param sSearchContents
	 * @return
	 */
	private ArrayList<String> highlightTextNodes(ArrayList<String> AText,
			String sSearchContents) {

		String text = "";
		ArrayList<String> ATemp = new ArrayList<String>();

		for (String s : AText) {
			// The angle brackets are removed before highlighting because the placeholder
			// ">[[{i}]]<" already keeps its own brackets in the document.
			text = s.substring(1, s.length() - 1);
			text = highlightKeyword(text, sSearchContents);

			ATemp.add(text);
		}
		return ATemp;
	}

	/**
	 * 显示搜索结果数目
	 * 
	 * @param iCount
	 */
	private void showSearchCount(int iCount) {
		TextView tvSearchCount = (TextView) findViewById(R.id.tv_search_count);
		// The resource string is a format that takes the match count.
		String s = String.format(getString(R.string.search_count_hint), iCount);

		tvSearchCount.setText(s);
	}

	/**
	 * 提取文字结点
	 * 
	 * @param sContents
	 * @param AText
	 * @return
	 */
	private String extractTextNodes(String sContents, ArrayList<String> AText) {
		String s = "";

		// The lazy DOTALL pattern takes each run from a '>' to the next '<', across line breaks.
		// In "<p>cat</p><b>x</b>" it finds ">cat<", "><" and ">x<".
		Pattern p = Pattern.compile(">(.*?)<", Pattern.CASE_INSENSITIVE
				| Pattern.MULTILINE | Pattern.DOTALL);
		Matcher m = p.matcher(sContents);

		while (m.find()) {
			s = m.group();
			// Only the bare "><" between adjacent tags is skipped. A gap that holds only
			// whitespace is still kept as a text node.
			if (s.trim().equals("><")) {
				continue;
			}

			AText.add(s);
		}

		// replaceFirst in list order swaps each node for its numbered placeholder. For example,
		// "<p>cat</p>" becomes "<p>[[{0}]]</p>".
		for (int i = 0; i < AText.size(); i++) {
			sContents = sContents.replaceFirst(Pattern.quote(AText.get(i)),
					String.format(">[[{%1$d}]]<", i));
		}

		return sContents;
	}

	/**
	 * 搜索字符高亮类
	 * 
	 */
	public static class HightLightEntity extends BaseEntity {
		private static final long serialVersionUID = -9042256048143460873L;

		/**
		 * Carries the highlighted HTML and the match count from the worker thread to the UI
		 * Handler.
		 */
		public String sContents = "";

		public int iCount = 0;
	}
}
