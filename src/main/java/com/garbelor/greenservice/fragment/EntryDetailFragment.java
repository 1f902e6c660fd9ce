package com.garbelor.greenservice.fragment;

import android.app.Fragment;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ShowMegaImageActivity;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.dao.KeywordDao;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.BookZipTxtEntity;
import com.garbelor.greenservice.model.BookZipTxtEntity.EntryEntity;
import com.garbelor.greenservice.model.KeywordListEntity;
import com.garbelor.greenservice.model.KeywordListEntity.KeywordEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.SearchHistoryAdapter;
import com.garbelor.greenservice.ui.widget.ScrollWebView;
import com.garbelor.greenservice.ui.widget.ScrollWebView.OnScrollChangedListener;
import com.garbelor.greenservice.ui.widget.ScrollWebView.OnScrolledListener;
import com.garbelor.greenservice.utils.ThemeStore;
import com.garbelor.greenservice.utils.ZipUtil;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntryDetailFragment extends Fragment {
	
	/**
	 * Inflated in onCreateView before any other call. Every view lookup in this fragment goes
	 * through it, so no helper may run before inflation.
	 */
	private View rootView;
	
	/**
	 * Written only by the scroll callback: true when the last WebView scroll was clamped
	 * vertically, that is, it hit the top or bottom edge.
	 */
	private boolean scrolledToEnd; 
	
	public class ImageBridge {
	    private Context context;

	    public ImageBridge(Context context) {
	        this.context = context;
	    }

	    /**
	     * 点击网页中的图片，大图显示
	     */
	    @JavascriptInterface
	    public void openImage(String img) {
	        Intent intent = new Intent();
	        intent.putExtra("image", img);
	        intent.setClass(context, ShowMegaImageActivity.class);
	        context.startActivity(intent);
	    }
	}
	/**
	 * Returns true only when the history panel was visible and has now been hidden. Visibility is
	 * set to GONE before clearSearchFocus, so the focus-loss listener that calls this method again
	 * sees GONE and returns false instead of recursing.
	 */
	private boolean hideSearchHistory() {
		View viSearchHistory = rootView.findViewById(R.id.lyt_search_history);
		
		if (viSearchHistory.getVisibility() == View.VISIBLE) {
			viSearchHistory.setVisibility(View.GONE);
			clearSearchFocus();
			return true;			
		} else {
			return false;
		}
	}
	
	/** 清除搜索框焦点 */
	private void clearSearchFocus() {
		((ImageView) rootView.findViewById(R.id.iv_search_icon)).requestFocus();
		// Focus is first moved to the search icon so the EditText has somewhere to hand focus to,
		// and clearing it then fires its focus listener with hasFocus false.
		EditText etSearchInput = ((EditText) rootView.findViewById(R.id.et_search_input));
		etSearchInput.clearFocus();
	}
		
	/**
	 * Keeps or drops table blocks that sit between marker spans. With an empty searchMachine every
	 * marker is just removed. Otherwise the text is split on the marker, even segments are kept
	 * whole, and odd segments keep only those tables whose first cell contains searchMachine.
	 * Example with searchMachine "X": "A[m]X</td>Y</table>Z</td>W</table>[m]B" gives
	 * "AX</td>Y</table>B".
	 */
	private String filterSpanContents(String bookContents, String searchMachine) {

		if (!bookContents.contains("<span >****####</span>")){
			return bookContents;
		}
		String spanContents = "<span >****####</span>";
		
		if (bookContents.contains(spanContents) && searchMachine.equals("")){
			return bookContents.replaceAll(Pattern.quote(spanContents), "");
		}
		
		// Pattern.quote is needed because the marker contains regex metacharacters ("*" and "#"),
		// which would otherwise be read as a pattern.
		String[] strArrays = bookContents.split(Pattern.quote(spanContents));
		
		/** 偶数为匹配关键字的内容，奇数则为过滤无关内容 */
		boolean flag = true;

		String contents = "";
		for(int i=0; i<strArrays.length; i++) {
			if (i % 2 != 1) {
				contents += strArrays[i];
			} else {
				// An odd segment with no "</table>" is dropped entirely, because nothing in it is
				// appended.
				if (strArrays[i].contains("</table>")) {
					// String.split drops trailing empty strings, so text after the last "</table>"
					// is only kept if it is non-empty and passes the same first-cell test.
					String[] items = strArrays[i].split("</table>");
					
					for (int j=0; j<items.length; j++) {
						
						if (items[j].contains("</td>")) {
							String[] subItems = items[j].split("</td>");
							// Only the text before the first "</td>" of each table piece is
							// tested, so a match in a later cell does not keep the table.
							if (subItems.length > 0 && subItems[0].contains(searchMachine)) {
								flag = true;
							} else {
								flag = false;
							}
							
						} else {
							flag = false;
						}
						
						if (flag) {
							// The split removed the "</table>" delimiter, so it is appended back
							// to each kept piece.
							contents += items[j] + "</table>";
						}
					}
					
				}
			}
		}
		return contents;
	}
	/** 加载内容详情 */
	private void loadEntryContents(final String entryId, final String bookId,final String searchMachine) {
		
		final LinearLayout lytDefaultLoad = (LinearLayout) rootView.findViewById(R.id.lyt_default_load);
		final LinearLayout lytDefaultReload = (LinearLayout) rootView.findViewById(R.id.lyt_default_reload);
		final Button btnDefaultReload = (Button) rootView.findViewById(R.id.btn_default_reload);

		final ScrollWebView scrollWebView = (ScrollWebView)rootView.findViewById(R.id.wv_contents);
		
		scrollWebView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return false;
			}
	    });
		
		//<scrollWebView.setOnScrolledCallback>
		scrollWebView.setOnScrolledCallback(new OnScrolledListener() {
			@Override
			public void onScrolled(int x, int y, boolean clampedX,
					boolean clampedY) {
				 Log.w("setOnScrolledCallback", "scrollX=" + x + "," + "scrollY=" + y + ","+ "clampedX=" + clampedX + "," + "clampedY=" + clampedY);
				 // clampedY is true when the scroll was stopped at a vertical bound, for example
				 // after reaching the end of the page.
				 scrolledToEnd = clampedY;
			}
		});
		
		//<scrollWebView.setOnScrollChangedCallback>
		scrollWebView.setOnScrollChangedCallback(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int x, int y) {
				
			}
		});
		
		// Created on the thread running onCreateView (the UI thread), so handleMessage runs there
		// and may touch views. The worker thread below only posts to it.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder rstHolder = new ResultHolder();
				
				switch (msg.what) {
				// Code 0 covers a non-2 status and also an exception in the worker, since a new
				// Message's what defaults to 0.
				case 0:
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.VISIBLE);
					
					btnDefaultReload.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadEntryContents(entryId, bookId,searchMachine);
						}
					});
					
					break;
				case 2:
					rstHolder = (ResultHolder) msg.obj;
					
					EntryEntity bookEntity = (EntryEntity) rstHolder.extra;
					
					// Non-empty entry HTML is shown directly. Empty contents fall back to loading
					// the whole book zip through loadBookContents with the same ids.
					if (! bookEntity.contents.equals("")) {
						applyEntryContents(bookEntity);
					} else if (bookEntity.contents.equals("")) {
						loadBookContents(entryId, bookId,searchMachine);
					}
					
					break;
				}
			}		
			
			// Shared by the applyEntryContents call below. onPageFinished is where the loading
			// layouts are finally hidden and the image click handlers are injected, because the
			// img elements exist only after the page has been parsed.
			private WebViewClient webViewClient = new WebViewClient() {
							
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					/* Injection javascript on click image event. */
					injectImageClickListener(scrollWebView);
					
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.GONE);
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
				
				// Every link the page tries to follow is sent to the system as an ACTION_VIEW
				// intent. Returning true stops the WebView itself from navigating. If no app can
				// open the URL, the exception is only printed.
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
				
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}
			};
			
			/** 初始化加载 条目 内容 */
			private void applyEntryContents(EntryEntity bookEntity) {
				
				//#############bookEntity.contents start########################
				scrollWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				// Setting the client before loading ensures onPageFinished fires for this load and
				// injects the image listeners.
				scrollWebView.setWebViewClient(webViewClient);
				scrollWebView.requestFocus(View.FOCUS_DOWN);                    
				
				scrollWebView.getSettings().setBlockNetworkImage(false);
				scrollWebView.getSettings().setSupportZoom(true);
				scrollWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			
				scrollWebView.getSettings().setBuiltInZoomControls(true);
				scrollWebView.getSettings().setJavaScriptEnabled(true);
				scrollWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				scrollWebView.getSettings().setPluginState(PluginState.ON); 				
				scrollWebView.getSettings().setSupportMultipleWindows(true);
				
		        //设置webView的文字排列方式为 正常排列方式
		        scrollWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				
				scrollWebView.getSettings().setSaveFormData(false);
				scrollWebView.getSettings().setSavePassword(false);
				scrollWebView.getSettings().setUseWideViewPort(false);
				scrollWebView.setSaveEnabled(false);
				scrollWebView.clearCache(true);
				
				// Removes these names from the JavaScript objects the page can reach, leaving
				// "imagelistner" as the interface this code adds.
				scrollWebView.removeJavascriptInterface("searchBoxjavaBridge_");
				scrollWebView.removeJavascriptInterface("accessibility");
				scrollWebView.removeJavascriptInterface("accessibilityTraversal");				
		        scrollWebView.getSettings().setAllowFileAccess(true);
		        // These two setters exist only from API 16 on, hence the version guard.
		        if (Build.VERSION.SDK_INT >= 16) {
		        	scrollWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		        	scrollWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		        }
				
				// Must run before loadDataWithBaseURL and setupSearchBox, because it rewrites
				// bookEntity.contents in place and both of them read the rewritten HTML.
				prepareEntryContents(bookEntity);
				
				// Added before loading so window.imagelistner already exists when the injected
				// onclick handlers call it.
				scrollWebView.addJavascriptInterface(new ImageBridge(getActivity()), "imagelistner");
				
				scrollWebView.loadDataWithBaseURL(null, bookEntity.contents, "text/html", "uft-8", null);

				// Later searches reload from this same rewritten HTML, so clearing a search
				// restores exactly what is shown here.
				setupSearchBox(scrollWebView, bookEntity.contents);
			}
			
			private void prepareEntryContents(EntryEntity bookEntity) {
				LibraryDao libDao = new LibraryDao(getActivity());
				
				BookEntity bookModel;
				// When the intent's "BookEntity.id" is empty, the stored bookId refers to the
				// current-book id, so the other lookup is used.
				if (hasNoBookId()) {
					bookModel = libDao.findBookByCurrentId(bookEntity.bookId);
				} else {
					bookModel = libDao.findBookById(bookEntity.bookId);
				}
				
				// The local directory is the book's file name with its zip suffix removed.
				String localPath = ZipUtil.stripZipSuffix(BookEntity.makeBookFileName(bookModel.download_url, bookModel.suffix, getActivity()));
				String bookContents = bookEntity.contents.replace("BOOKID=", "file://"+ localPath +"/").replace("&ID=", "/");
				bookContents =filterSpanContents(bookContents,searchMachine);
				bookEntity.contents = bookContents;
				
			}
		};
		
		// A background colour of 0 is fully transparent, letting the theme background set by
		// applyBackground show through.
		scrollWebView.setBackgroundColor(0);
		
		lytDefaultLoad.setVisibility(View.VISIBLE);
		lytDefaultReload.setVisibility(View.GONE);
		
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				
				try {
					HctController sagerController = new HctController(getActivity());
					// Status 2 is the only result treated as success. The whole holder travels in
					// msg.obj so the Handler can read its extra field.
					ResultHolder rstHolder = sagerController.getEntryTitle(bookId, entryId);
					if (rstHolder.status == 2) {
						msg.what = rstHolder.status;
						msg.obj = rstHolder;						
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
	 * Wraps every literal occurrence of keyword in an orange font tag. Pattern.quote makes regex
	 * characters in the keyword literal, and Matcher.quoteReplacement stops "$" or "\\" in it from
	 * being read as group references.
	 */
	private String highlightKeyword(String content, String keyword) {
		if (content.contains(keyword)) {
			content = content.replaceAll(Pattern.quote(keyword), "<font style=color:white;background:orange>"+Matcher.quoteReplacement(keyword)+"</font>");
		}
		
		return content;
	}
	
	/**
	 * Replaces each placeholder "[[{i}]]" with node i's highlighted text. The ">" and "<" left
	 * around the placeholder by extractTextNodes restore the original tag boundaries.
	 */
	private String restorePlaceholders(String content, ArrayList<String> textNodes) {
		String highlightedBookContents = content;
		for(int i=0; i<textNodes.size(); i++) {
			highlightedBookContents = highlightedBookContents.replaceFirst(Pattern.quote(String.format("[[{%1$d}]]", i)), Matcher.quoteReplacement((String) textNodes.get(i)));
		}
		
		return highlightedBookContents;
	}

	/**
	 * Each stored node still carries its surrounding ">" and "<", so substring(1, length - 1)
	 * strips them before highlighting. The returned list therefore holds bare text, unlike the
	 * input.
	 */
	private ArrayList<String> highlightTextNodes(ArrayList<String> textNodes, String keyword) {
		ArrayList<String> highlightedNodes = new ArrayList<String>();
		for(String node: textNodes) {
			String nodeContent = node.substring(1, node.length() - 1);
			
			nodeContent = highlightKeyword(nodeContent, keyword);
			
			highlightedNodes.add(nodeContent);
		}
		
		return highlightedNodes;
	}
	
	/** Collects the text between tags and replaces each one with an indexed placeholder. */
	private String extractTextNodes(String bookContents, ArrayList<String> textNodes) {
		// Lazily matches from a ">" to the next "<", so each match is one run of text between two
		// tags, delimiters included. DOTALL lets a run span line breaks.
		String xmlnsTn = ">(.*?)<";
		Pattern p = Pattern.compile(xmlnsTn, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		Matcher m = p.matcher(bookContents);
		
		while(m.find()) {
			String nodeContent = m.group();
			// Only the literal "><" between adjacent tags is skipped. A run holding whitespace
			// such as "> <" is kept as a node.
			if (nodeContent.trim().equals("><") == false) {
				textNodes.add(nodeContent);
			}
		}
		
		String newbookContents = bookContents;
		// Example: "<p>ab</p><b>c</b>" yields nodes ">ab<" and ">c<" and becomes
		// "<p>[[{0}]]</p><b>[[{1}]]</b>", so highlighting can never touch tag names or attributes.
		// Earlier nodes are already placeholders when node i is replaced, so replaceFirst hits the
		// next unreplaced copy.
		for(int i=0; i<textNodes.size(); i++) {
			newbookContents = newbookContents.replaceFirst(
					Pattern.quote(textNodes.get(i)), 
					String.format(">[[{%1$d}]]<", i));
		}
		
		return newbookContents;
	}
	
	/**
	 * Counts non-overlapping occurrences in each node's text, with the enclosing ">" and "<"
	 * removed. Example: keyword "aa" in "aaaa" counts 2, since each search resumes after the
	 * previous match ends, at index 2 and then at 4, where the loop stops.
	 */
	private int countMatches(ArrayList<String> textNodes, String keyword) {
		int count = 0;
		int fromIndex = 0;
		for(String node: textNodes) {
			String text = node.substring(1, node.length() - 1);
			fromIndex = 0;
			while ((text.indexOf(keyword, fromIndex) >= 0) && fromIndex < text.length()) {
				fromIndex = text.indexOf(keyword, fromIndex) + keyword.length();
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Order matters: the count is taken from the raw nodes before highlightTextNodes strips their
	 * delimiters and adds markup. Placeholders are restored last so only text content is ever
	 * rewritten.
	 */
	private HightLightEntity highlightEntry(String bookContents, String keyword) {
		HightLightEntity hightLight = new HightLightEntity();
		
		ArrayList<String> textNodes = new ArrayList<String>();
		String newbookContents = extractTextNodes(bookContents, textNodes);
		
		int matched = countMatches(textNodes, keyword);
		textNodes = highlightTextNodes(textNodes, keyword);
		
		hightLight.sContents = restorePlaceholders(newbookContents, textNodes);
		hightLight.iCount = matched;
		
		return hightLight;
	}
	
	/**
	 * Carries a search result from the worker thread: sContents is the highlighted HTML and iCount
	 * the number of matches, which loadSearchResults sends as msg.obj and msg.what.
	 */
	public static class HightLightEntity extends BaseEntity {
		private static final long serialVersionUID = -9042256048143460873L;
		
		public String sContents = "";
		public int iCount = 0;
	}
	
	private void setSearchCount(int matched) {
		TextView tvSearchCount = (TextView) rootView.findViewById(R.id.tv_search_count);
		// The string resource is used as a format pattern with the match count as its argument.
		tvSearchCount.setText(String.format(getString(R.string.search_count_hint), matched));
	}
	
	/** 注入抓取图片的链接异步事件 */
	private void injectImageClickListener(WebView webView) {
        // Runs a script in the loaded page that sets onclick on each img present at that moment to
        // call the "imagelistner" bridge with the image's src. Images added to the page later get
        // no handler.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistner.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
	}
	
	/** 安装搜索框 */
	private void setupSearchBox(final WebView webView, final String bookContents) {
		
		// Called after each successful load with the HTML just shown, and that HTML becomes the
		// base text for every search started from these listeners.
		final EditText etSearchInput = (EditText) rootView.findViewById(R.id.et_search_input);
		final ImageButton ibClearSearch = (ImageButton) rootView.findViewById(R.id.btn_clear);
		//#############搜索输入框事件设置 searchInput start################		
		
		etSearchInput.addTextChangedListener(new TextWatcher() {
			/**
			 * @param s  变化前的内容
			 * @param start  变化前的内容起始位置
			 * @param count  变化前的内容字符数量
			 * @param after 变化后字符个数
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
							
			}
		
			@Override
			public void afterTextChanged(Editable s) {
				// Only controls the clear button: hidden for blank or whitespace-only input, shown
				// otherwise. No search runs while typing.
				String keyword = etSearchInput.getText().toString().trim();
				if (keyword.equals("")) {
					ibClearSearch.setVisibility(View.GONE);
				} else if (! keyword.equals("")){
					ibClearSearch.setVisibility(View.VISIBLE);
				}				
			}
		});
		
		etSearchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					// Gaining focus opens the keyword history. Losing focus, including through
					// clearSearchFocus, closes it.
					if (!hasFocus) {
						hideSearchHistory();
					} else if (hasFocus) {
						showSearchHistory(etSearchInput, webView, bookContents);
					}
			}
		});
		// 设置 onKey 事件监听器
		etSearchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果 点击了“搜索键” 或 “确定键” 则执行如下动作
				if( keyCode == KeyEvent.KEYCODE_SEARCH 
						|| keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_ENTER) {		
					hideSearchHistory();
					
					// The trimmed text is used, so input that is only spaces behaves like a
					// cleared search and restores the unhighlighted page.
					loadSearchResults(webView, bookContents, etSearchInput.getEditableText().toString().trim());
					
					saveSearchKeyword(etSearchInput);
					new KeyboardUtils();
					KeyboardUtils.hideKeyboard(v);
					
					clearSearchFocus();
					return true;
				}
				
				return false;
			}

			// Blank keywords are never stored. Others are written to the application's keyword
			// database through KeywordDao.
			private void saveSearchKeyword(final EditText etSearchInput) {
				String keyword = etSearchInput.getEditableText().toString().trim();
				if (keyword.equals("")) {
					return;
				}
				
				HctApplication hctApp = (HctApplication) getActivity().getApplication();
				KeywordDao keywordDao = new KeywordDao(hctApp.getSearchKeywordDatabase());

				KeywordEntity keywordEntity = new KeywordEntity();
				keywordEntity.keyword = keyword;
				
				keywordDao.saveKeyword(keywordEntity);
			}
		});
		
		ibClearSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the text is emptied, loadSearchResults receives "" and reloads the
				// original HTML while hiding the match count.
				etSearchInput.setText("");
				hideSearchHistory();
				
				loadSearchResults(webView, bookContents, etSearchInput.getEditableText().toString().trim());
				
				new KeyboardUtils();
				KeyboardUtils.hideKeyboard(v);
				
				clearSearchFocus();
			}
		});
		
		//#############搜索输入框事件设置 searchInput end################
	}
	
	/** 显示搜索关键字 */
	private void showSearchHistory(final EditText etSearchInput, final WebView webView, final String bookContents) {
		// Reads all saved keywords each time the input gains focus, so the list reflects saves
		// made since the last time.
		LinearLayout lytSearchHistory = (LinearLayout) rootView.findViewById(R.id.lyt_search_history);
		ListView lstSearchHistory = (ListView) rootView.findViewById(R.id.lst_default_list_search);
		
		HctApplication hctApp = (HctApplication) getActivity().getApplication();
		
		KeywordDao keywordDao = new KeywordDao(hctApp.getSearchKeywordDatabase());
		final KeywordListEntity keywordList = keywordDao.loadAll();

		// A non-empty list shows the panel and a null list hides it and returns. An empty non-null
		// list leaves visibility unchanged and still sets up the list.
		if (keywordList.dataList != null && keywordList.dataList.size() > 0) {
			lytSearchHistory.setVisibility(View.VISIBLE);
		} else if (keywordList.dataList == null) {
			lytSearchHistory.setVisibility(View.GONE);
			return;
		}
		
		new SearchHistoryAdapter(getActivity(), lstSearchHistory, keywordList.dataList, 0);
		lstSearchHistory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// position indexes straight into dataList, so the list shows the entries in the
				// same order as dataList.
				KeywordEntity keywordEntity = keywordList.dataList.get(position);
				etSearchInput.setText(keywordEntity.keyword);
				
				hideSearchHistory();
				loadSearchResults(webView, bookContents, etSearchInput.getEditableText().toString().trim());
				
				new KeyboardUtils();
				KeyboardUtils.hideKeyboard(getActivity());
				
				clearSearchFocus();
			}
		});
	}
	
	/** 显示搜索结果 */
	private void loadSearchResults(final WebView webView, final String contents, final String keyword) {
		FrameLayout lytSearchCount = (FrameLayout) rootView.findViewById(R.id.lyt_search_count);
		
		final ProgressBar pbSearchCount = (ProgressBar) rootView.findViewById(R.id.pb_search_count);
		
		if (keyword.equals("")) {
			lytSearchCount.setVisibility(View.GONE);			
			webView.loadDataWithBaseURL(null, contents, "text/html", "uft-8", null);
			return;
		}
		
		if (! keyword.equals("")) {
			//#############处理 搜索结果 线程及回调方法 handler start##############
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					String newBookContent = (String) msg.obj;
					
					webView.loadDataWithBaseURL(null, newBookContent, "text/html", "uft-8", null);
					
					// The match count travels in msg.what.
					setSearchCount(msg.what);
					
					pbSearchCount.setVisibility(View.GONE);					
				}

			};
			//#############处理 搜索结果 线程及回调方法 handler end##############
			
			lytSearchCount.setVisibility(View.VISIBLE);			
			pbSearchCount.setVisibility(View.VISIBLE);
			
			Thread highlightThread = new Thread() {
				@Override
				public void run() {
					HightLightEntity highlightNodes = null;
					try {
						highlightNodes = highlightEntry(contents, keyword);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					// If highlighting throws, no message is sent, so the progress bar stays
					// visible and the page keeps its previous contents.
					if (highlightNodes != null) {
						Message msg = new Message();
						msg.what = highlightNodes.iCount;
						msg.obj = highlightNodes.sContents;
						handler.sendMessage(msg);
					}
				}
			};
			
			highlightThread.start();
		}
	}
		
	/**
	 * Reads the "BookEntity.id" intent extra and treats an empty string as meaning the book must
	 * be found by its current-book id instead.
	 */
	private boolean hasNoBookId() {
		Intent intent = getActivity().getIntent();
		String bookId = intent.getStringExtra("BookEntity.id");
		
		if (bookId.equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Fallback when the entry's own contents are empty: it fetches the book zip for titleId and
	 * renders every entry in it on one page. Each entry's title appears as a bold paragraph above
	 * its rewritten and filtered body.
	 */
	private void loadBookContents(final String titleId, final String bookId,final String searchMachine) {
		
		final LinearLayout lytDefaultLoad = (LinearLayout) rootView.findViewById(R.id.lyt_default_load);
		final LinearLayout lytDefaultReload = (LinearLayout) rootView.findViewById(R.id.lyt_default_reload);
		final Button btnDefaultReload = (Button) rootView.findViewById(R.id.btn_default_reload);
		final ScrollWebView scrollWebView = (ScrollWebView)rootView.findViewById(R.id.wv_contents);
		
		//<scrollWebView.setOnScrollChangedCallback>
		scrollWebView.setOnScrollChangedCallback(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int x, int y) {
				
			}

		});
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder rstHolder = new ResultHolder();
				
				switch (msg.what) {
				case 0:
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.VISIBLE);
					
					btnDefaultReload.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadBookContents(titleId, bookId,searchMachine);
						}
					});
					
					break;
				case 2:
					rstHolder = (ResultHolder) msg.obj;
					BookZipTxtEntity bookZipEntity = (BookZipTxtEntity) rstHolder.extra;
					
					// A null entryList hides both the loading and reload layouts and returns,
					// leaving the WebView empty.
					if (bookZipEntity.entryList == null) {
						lytDefaultLoad.setVisibility(View.GONE);
						lytDefaultReload.setVisibility(View.GONE);
						return;
					}
					
					//#############初始化加载 条目 内容 resolveEntryPaths start########################
					for (EntryEntity entry : bookZipEntity.entryList) {
						resolveEntryPaths(entry);
					}
					//#############初始化加载 条目 内容 resolveEntryPaths end########################
					
					String sHtmlContents="";
					for (EntryEntity entry : bookZipEntity.entryList) {
                      String sTitle = "<p align=left style=font-size:14pt;font-weight:bold;color:black>" + entry.titleContents + "</p>";
					  sHtmlContents+=sTitle + entry.contents;
					}					
					
					scrollWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					scrollWebView.setWebViewClient(webViewClient);
					scrollWebView.requestFocus(View.FOCUS_DOWN);                    
					
					scrollWebView.getSettings().setBlockNetworkImage(false);
					scrollWebView.getSettings().setSupportZoom(true);
					scrollWebView.getSettings().setDefaultTextEncodingName("UTF-8");				
					scrollWebView.getSettings().setBuiltInZoomControls(true);
					scrollWebView.getSettings().setJavaScriptEnabled(true);
					scrollWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					scrollWebView.getSettings().setPluginState(PluginState.ON); 
					scrollWebView.getSettings().setSupportMultipleWindows(true);
					
					//设置webView的文字排列方式为 正常排列方式
					scrollWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);				
					
					scrollWebView.getSettings().setSaveFormData(false);
					scrollWebView.getSettings().setSavePassword(false);
					scrollWebView.getSettings().setUseWideViewPort(false);
					scrollWebView.setSaveEnabled(false);
					scrollWebView.clearCache(true);
					scrollWebView.addJavascriptInterface(new ImageBridge(getActivity()), "imagelistner");
					scrollWebView.loadDataWithBaseURL(null, sHtmlContents, "text/html", "uft-8", null);

					setupSearchBox(scrollWebView, sHtmlContents);				
					break;
				}
			}
			
			// Behaves like the client in loadEntryContents: on finish it injects the image
			// listeners and hides the loading layouts, and every link is sent to an external
			// ACTION_VIEW intent.
			private WebViewClient webViewClient = new WebViewClient() {
							
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					/* Injection javascript on click image event. */
					injectImageClickListener(scrollWebView);
					
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.GONE);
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
				
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}
			};
			
			// Same lookup and rewrite as prepareEntryContents, applied to each zip entry. The
			// searchMachine captured from the enclosing call is passed to filterSpanContents.
			private void resolveEntryPaths(EntryEntity bookEntity) {
				LibraryDao libDao = new LibraryDao(getActivity());
				
				BookEntity bookModel;
				if (hasNoBookId()) {
					bookModel = libDao.findBookByCurrentId(bookEntity.bookId);
				} else {
					bookModel = libDao.findBookById(bookEntity.bookId);
				}
				String localPath = ZipUtil.stripZipSuffix(BookEntity.makeBookFileName(bookModel.download_url, bookModel.suffix, getActivity()));
				String bookContents = bookEntity.contents.replace("BOOKID=", "file://"+ localPath +"/").replace("&ID=", "/");
				bookContents =filterSpanContents(bookContents, searchMachine);
				bookEntity.contents = bookContents;
			}
		};
		
		scrollWebView.setBackgroundColor(0);
		
		lytDefaultLoad.setVisibility(View.VISIBLE);
		lytDefaultReload.setVisibility(View.GONE);
		
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				
				try {
					HctController sagerController = new HctController(getActivity());
					// Only status 2 is passed on as success. An exception leaves msg.what at 0,
					// which shows the reload layout.
					ResultHolder rstHolder = sagerController.getBookZip(bookId, titleId);
					if (rstHolder.status == 2) {
						msg.what = rstHolder.status;
						msg.obj = rstHolder;						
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
	
	private void initTitle() {
		/** 初始化标题栏 */
		Intent intent = getActivity().getIntent();
		
		// The title text comes straight from the "titleContents" intent extra. The back button
		// finishes the whole host activity.
		String titleName = intent.getStringExtra("titleContents");
		
		TextView txtTitle = (TextView) rootView.findViewById(R.id.tv_title);

		txtTitle.setText(titleName);

		ImageButton btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	
	/**
	 * The entry id and search machine name come from intent extras. The book id comes from
	 * "BookEntity.currentBookId" when "BookEntity.id" is empty, and from "BookEntity.id"
	 * otherwise.
	 */
	private void loadEntryFromIntent() {
		
		Intent intent = getActivity().getIntent();
		
		String entryTitleId = intent.getStringExtra("entryTitleId");
		String searchMachine = intent.getStringExtra("search.machine.name");
 
		
		String bookId;
 		if (hasNoBookId()) {
			bookId = intent.getStringExtra("BookEntity.currentBookId");
			loadEntryContents(entryTitleId, bookId,searchMachine);
		} else {
			bookId = intent.getStringExtra("BookEntity.id");
			loadEntryContents(entryTitleId, bookId,searchMachine);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// rootView must be assigned here first, because all three calls below and every later
		// listener look up views through it.
		rootView = inflater.inflate(R.layout.activity_entry_detail_fragment, null);
		
		applyBackground();
		initTitle();	
		loadEntryFromIntent();
		
		return rootView;
	}
	
	/**
	 * ThemeStore supplies a drawable resource id for the current theme, applied to the parent
	 * layout behind the transparent WebView.
	 */
	private void applyBackground() {
		View viParent = rootView.findViewById(R.id.lyt_parent);
		int backgroundId = ThemeStore.getThemeBackground(getActivity());
		viParent.setBackgroundResource(backgroundId);
	}
	


}
