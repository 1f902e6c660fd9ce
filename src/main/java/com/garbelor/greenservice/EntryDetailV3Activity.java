/*
 * Shows one entry of a book catalog in a pull-to-refresh WebView, with a local keyword search over
 * the shown HTML. loadEntryList flattens the catalog passed in the launching intent into an
 * ordered id-to-book map and a parallel title list, and picks the starting position; showEntry
 * then calls loadEntry for the entry at that position. Pulling at the top or bottom of the page
 * steps to the previous or next entry. loadEntry fetches the entry on a worker thread and hands
 * the result to a main-thread Handler; when the entry has no contents, the whole book is fetched
 * and shown instead through loadBookContent. Before display, image references in the HTML are
 * rewritten to local file URLs, and tables between marker spans are filtered by the intent's
 * keyword. setupSearchBox wires the search field to a highlight-and-count pass and to a stored
 * keyword history.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.dao.KeywordDao;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.BookZipTxtEntity;
import com.garbelor.greenservice.model.EntryCatalogEntity;
import com.garbelor.greenservice.model.KeywordListEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.SearchHistoryAdapter;
import com.garbelor.greenservice.utils.ZipUtil;
import com.garbelor.greenservice.utils.StorageState;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntryDetailV3Activity extends BaseActivity {

    /**
     * Position of the shown entry in both entryBookIds and entryTitles. It stays 0 when nothing in
     * the catalog matches the selection, and the pull-to-refresh listener moves it by one.
     */
    private int currentIndex;
    /**
     * Entry id to book id, kept in insertion order so that keySet().toArray()[i] and
     * entryTitles.get(i) describe the same entry. Ids must be unique for the positions to line up,
     * because a repeated id replaces its value without adding a key while entryTitles still grows.
     */
    private LinkedHashMap<String, String> entryBookIds = new LinkedHashMap<String, String>();
    private List<String> entryTitles = new ArrayList<String>();

    /**
     * Fills entryBookIds and entryTitles from the "EntryCatalogEntity" extra and opens the entry
     * at currentIndex with the intent's search keyword. If the extra is missing, it returns early
     * and nothing is loaded.
     */
    private void loadEntryList() {
        String entryTitleId = null;
        EntryCatalogEntity.EntryLevel1Entity selectedLevel1Entry = null;
        EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity selectedLevel2Entry = null;
        Intent intent = getIntent();
        EntryCatalogEntity entryCatalogEntity = (EntryCatalogEntity) intent.getSerializableExtra("EntryCatalogEntity");
        if (entryCatalogEntity == null) {
            return;
        }
        entryTitleId = intent.getStringExtra("entryTitleId");
        String searchKeyword = intent.getStringExtra("search.machine.name");

        // Which extra holds the current book id depends on hasNoBookId. An empty "BookEntity.id"
        // switches the lookup to "BookEntity.currentBookId".
        String currentBookId = intent.getStringExtra(hasNoBookId() ? "BookEntity.currentBookId" : "BookEntity.id");
        int level = intent.getIntExtra("level", 1);
        // The selected catalog node is read from the shared StorageState and its static field is
        // set to null right away, so this screen consumes the selection. Levels 2 and 3 both use
        // the level-2 selection, and any other level leaves both selections null.
        switch (level) {
            case 2:
            case 3:
                selectedLevel2Entry = StorageState.getSelectedLevel2Entry();
                StorageState.selectedLevel2Entry = null;
                break;
            case 1:
                selectedLevel1Entry = StorageState.getSelectedLevel1Entry();
                StorageState.selectedLevel1Entry = null;
                break;
        }
        if (entryCatalogEntity.dataList == null || entryCatalogEntity.dataList.isEmpty()) {
        } else {
            // Only leaves and second-level rows are listed; a level-1 entry that has children is
            // not added itself. For example, A (no children) followed by B with children B1 and B2
            // gives the order [A, B1, B2]. Selecting B2 at level 2 then sets currentIndex to 2.
            for (int i = 0; i < entryCatalogEntity.dataList.size(); i++) {
                EntryCatalogEntity.EntryLevel1Entity entryLevel1 = entryCatalogEntity.dataList.get(i);
                if (entryLevel1.dataList == null) {
                    entryBookIds.put(entryLevel1.id, entryLevel1.bookId);
                    entryTitles.add(entryLevel1.titleContents);

                    // A leaf level-1 entry can become current only when the screen was opened at
                    // level 1.
                    if (level == 1 && isSameLevel1Entry(selectedLevel1Entry, entryLevel1)) {
                        currentIndex = entryBookIds.size() - 1;
                    }
                } else {
                    for (int j = 0; j < entryLevel1.dataList.size(); j++) {
                        EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity entryLevel2 = entryLevel1.dataList.get(j);
                        // selectedLevel2Entry is non-null only for levels 2 and 3, so at level 1
                        // every second-level row takes the plain add in the else branch.
                        if (isSameLevel2Entry(selectedLevel2Entry, entryLevel2)) {
                            entryBookIds.put(entryLevel2.id, entryLevel2.bookId);
                            entryTitles.add(entryLevel2.titleContents);
                            if (level == 2) {
                                currentIndex = entryBookIds.size() - 1;
                            } else if (level == 3) {
                                // At level 3, the children of the selected second-level row are
                                // listed right after it. The current child is the one whose book
                                // id and id match the intent's current book id and "entryTitleId".
                                for (int k = 0; k < entryLevel2.dataList.size(); k++) {
                                    EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity entryLevel3 = entryLevel2.dataList.get(k);
                                    entryBookIds.put(entryLevel3.id, entryLevel3.bookId);
                                    entryTitles.add(entryLevel3.titleContents);
                                    if (currentBookId.equals(entryLevel3.bookId) && entryTitleId.equals(entryLevel3.id)) {
                                        currentIndex = entryBookIds.size() - 1;
                                    }
                                }
                            }
                        } else {
                            entryBookIds.put(entryLevel2.id, entryLevel2.bookId);
                            entryTitles.add(entryLevel2.titleContents);
                        }
                    }
                }
            }
        }
        showEntry(currentIndex, searchKeyword);
    }

    /**
     * Two entries are the same when both are non-null and their id and bookId are equal.
     */
    private boolean isSameLevel1Entry(EntryCatalogEntity.EntryLevel1Entity entrySource1,
            EntryCatalogEntity.EntryLevel1Entity entrySource2) {
        return (entrySource1 != null
                && entrySource2 != null
                && entrySource1.id.equals(entrySource2.id)
                && entrySource1.bookId.equals(entrySource2.bookId));
    }

    private boolean isSameLevel2Entry(EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity entrySource1,
            EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity entrySource2) {
        return (entrySource1 != null
                && entrySource2 != null
                && entrySource1.id.equals(entrySource2.id)
                && entrySource1.bookId.equals(entrySource2.bookId));
    }

    /**
     * Sets the initial title from the "titleContents" extra and makes the back button close the
     * screen.
     */
    private void initToolbar() {
        String currentEntryTitle = getIntent().getStringExtra("titleContents");
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(currentEntryTitle);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * True when the "BookEntity.id" extra is the empty string. This choice selects both the extra
     * that carries the current book id and the LibraryDao lookup used to find the book's local
     * files.
     */
    private boolean hasNoBookId() {
        String bookId = getIntent().getStringExtra("BookEntity.id");
        if (bookId.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Puts the title at the given position in the toolbar and points the advice button at that
     * entry's id, which goes to SubmitAdviceActivity as "entry_titleId". It then loads the entry's
     * contents. The advice listener is set again on every call, so it always refers to the shown
     * entry.
     */
    private void showEntry(final int index, final String searchKeyword) {
        Object[] entryIds = entryBookIds.keySet().toArray();
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(entryTitles.get(index));
        Button btnAdvice = (Button) findViewById(R.id.btn_right);
        btnAdvice.setBackgroundResource(R.drawable.btn_advice_selector);
        btnAdvice.setVisibility(View.VISIBLE);
        btnAdvice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SubmitAdviceActivity.class);
                intent.putExtra("entry_titleId", entryIds[index].toString());
                startActivity(intent);
            }
        });
        loadEntry(entryIds[index].toString(), entryBookIds.get(entryIds[index]), searchKeyword);
    }

    /**
     * Loads one entry. A worker thread asks HctController for the entry, and its Message reaches
     * the Handler below on the main thread, where the page is built or a reload button is offered.
     * The refresh listener is set again on each call, so its captured keyword stays current.
     */
    private void loadEntry(final String entryId, final String bookId, final String searchKeyword) {
        final LinearLayout pbLoad = (LinearLayout) findViewById(R.id.lyt_default_load);
        final LinearLayout pbReload = (LinearLayout) findViewById(R.id.lyt_default_reload);
        Button btnReload = (Button) findViewById(R.id.btn_default_reload);

        final PullToRefreshWebView ptrWebView = (PullToRefreshWebView) findViewById(R.id.wv_contents);
        final WebView webView = ptrWebView.getRefreshableView();
        ptrWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // A pull from the top goes back one entry, and a pull from the bottom goes forward
                // one. For example, with 3 entries at index 2, a pull from the bottom fails the 2
                // < 2 check, so the refresh just completes and the entry stays.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    if (currentIndex > 0) {
                        currentIndex--;
                        showEntry(currentIndex, searchKeyword);
                        return;
                    }
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    if (currentIndex < (entryBookIds.size() - 1)) {
                        currentIndex++;
                        showEntry(currentIndex, searchKeyword);
                        return;
                    }
                } else {
                    // For any other mode the listener returns without completing the refresh.
                    return;
                }
                // Reached only at either end of the list. When the index does move, the new load's
                // Handler completes the refresh instead.
                ptrWebView.onRefreshComplete();
            }
        });

        // Created on the main thread, so handleMessage runs there and may touch the views. Its
        // WebViewClient and helper methods share the final locals of loadEntry.
        final Handler handler = new Handler() {
            // WebViewClient覆盖web网页视图
            private WebViewClient webViewClient = new WebViewClient() {

                // 网页加载完后回来的
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Image click handlers can be attached only after the page has loaded, because
                    // the script looks up the img elements that exist at that moment.
                    injectImageClickListener(webView);
                    pbLoad.setVisibility(View.GONE);
                    pbReload.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // 网页加载失败的时候后回来的
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                // 有安全验证的地方后回来的
                @Override
                public void onReceivedHttpAuthRequest(WebView view,
                                                      HttpAuthHandler handler, String host, String realm) {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }

                // 重定向协议后回来的
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link the page tries to open is handed to an external ACTION_VIEW
                    // activity, and returning true keeps the WebView on the entry. When no
                    // activity handles the URL, the exception is logged and nothing else happens.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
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
            };

            // Configures the WebView and shows a single entry. resolveBookPaths must run before
            // loadDataWithBaseURL so that the page already has the local image paths.
            // setupSearchBox receives the same rewritten HTML, which later searches start from.
            @SuppressLint("JavascriptInterface")
            private void showEntryContent(BookZipTxtEntity.EntryEntity entryEntity) {
                webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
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

                webView.removeJavascriptInterface("searchBoxjavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");

                webView.getSettings().setAllowFileAccess(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webView.getSettings().setAllowFileAccessFromFileURLs(false);
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                }

                resolveBookPaths(entryEntity);

                // The name "imagelistner" must match window.imagelistner in the script that
                // injectImageClickListener runs.
                webView.addJavascriptInterface(new ImageJsInterface(EntryDetailV3Activity.this), "imagelistner");
                webView.loadDataWithBaseURL(null, entryEntity.contents, "text/html", "uft-8", null);
                setupSearchBox(webView, entryEntity.contents);
            }

            private void resolveBookPaths(BookZipTxtEntity.EntryEntity entryEntity) {
                LibraryDao libraryDao = new LibraryDao(EntryDetailV3Activity.this);
                BookListEntity.BookEntity bookEntity;
                if (hasNoBookId()) {
                    bookEntity = libraryDao.findBookByCurrentId(entryEntity.bookId);
                } else {
                    bookEntity = libraryDao.findBookById(entryEntity.bookId);
                }
                String currentBookPath = BookListEntity.BookEntity.makeBookFileName(bookEntity.download_url, bookEntity.suffix, getApplicationContext());
                currentBookPath = ZipUtil.stripZipSuffix(currentBookPath);
                String imgPath = "file://" + currentBookPath + "/";
                entryEntity.contents = entryEntity.contents.replace("BOOKID=", imgPath);
                entryEntity.contents = entryEntity.contents.replace("&ID=", "/");
                entryEntity.contents = filterSpanTables(entryEntity.contents, searchKeyword);
            }

            // what 0 means failure: it is set both for a non-2 status and, by default, when the
            // worker threw before setting it. On failure the reload button retries loadEntry with
            // the same arguments. what 2 carries the entry.
            @Override
            public void handleMessage(Message msg) {
                ResultHolder data = new ResultHolder();
                switch (msg.what) {
                    case 0:
                        // 加载数据失败
                        pbLoad.setVisibility(View.GONE);
                        pbReload.setVisibility(View.VISIBLE);
                        btnReload.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadEntry(entryId, bookId, searchKeyword);
                            }
                        });
                        break;
                    case 2:
                        // 加载web网页
                        data = (ResultHolder) msg.obj;
                        BookZipTxtEntity.EntryEntity entryEntity = (BookZipTxtEntity.EntryEntity) data.extra;
                        // An entry with empty contents falls back to loading the whole book, and
                        // loadBookContent then shows its output in the same WebView.
                        if (!entryEntity.contents.equals("")) {
                            showEntryContent(entryEntity);
                        } else if (entryEntity.contents.equals("")) {
                            loadBookContent(entryId, bookId, searchKeyword);
                        }
                        break;
                    default:
                        return;
                }
                // Ends any pull-to-refresh for both handled cases; the default case returns before
                // this.
                ptrWebView.onRefreshComplete();
            }
        };

        // Background colour 0 is fully transparent, so the layout behind the WebView shows
        // through.
        webView.setBackgroundColor(0);
        pbLoad.setVisibility(View.VISIBLE);
        pbReload.setVisibility(View.GONE);
        // The Message starts with what = 0, so an exception inside the try still sends a failure
        // message.
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    HctController controller = new HctController(EntryDetailV3Activity.this);
                    ResultHolder data = controller.getEntryTitle(bookId, entryId);
                    if (data.status == 2) {
                        msg.what = data.status;
                        msg.obj = data;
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
     * Same worker-thread-to-Handler flow as loadEntry, but it fetches the book's zip content and
     * shows all of its entries on one page. Its Handler does not end the pull-to-refresh, because
     * loadEntry's Handler already did so after starting this call.
     */
    private void loadBookContent(final String entryId, final String bookId, final String searchKeyword) {
        final LinearLayout pbLoad = (LinearLayout) findViewById(R.id.lyt_default_load);
        final LinearLayout pbReload = (LinearLayout) findViewById(R.id.lyt_default_reload);
        Button btnReload = (Button) findViewById(R.id.btn_default_reload);

        PullToRefreshWebView ptrWebView = (PullToRefreshWebView) findViewById(R.id.wv_contents);
        final WebView webView = ptrWebView.getRefreshableView();

        final Handler handler = new Handler() {
            // WebViewClient覆盖web网页视图
            private WebViewClient webViewClient = new WebViewClient() {

                // 网页加载完后回来的
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    injectImageClickListener(webView);
                    pbLoad.setVisibility(View.GONE);
                    pbReload.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // 网页加载失败的时候后回来的
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                // 有安全验证的地方后回来的
                @Override
                public void onReceivedHttpAuthRequest(WebView view,
                                                      HttpAuthHandler handler, String host, String realm) {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }

                // 重定向协议后回来的
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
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
            };

            private void resolveBookPaths(BookZipTxtEntity.EntryEntity entryEntity) {
                LibraryDao libraryDao = new LibraryDao(EntryDetailV3Activity.this);
                BookListEntity.BookEntity bookEntity;
                if (hasNoBookId()) {
                    bookEntity = libraryDao.findBookByCurrentId(entryEntity.bookId);
                } else {
                    bookEntity = libraryDao.findBookById(entryEntity.bookId);
                }
                String currentBookPath = BookListEntity.BookEntity.makeBookFileName(bookEntity.download_url, bookEntity.suffix, getApplicationContext());
                currentBookPath = ZipUtil.stripZipSuffix(currentBookPath);
                String imgPath = "file://" + currentBookPath + "/";
                entryEntity.contents = entryEntity.contents.replace("BOOKID=", imgPath);
                entryEntity.contents = entryEntity.contents.replace("&ID=", "/");
                entryEntity.contents = filterSpanTables(entryEntity.contents, searchKeyword);
            }

            @SuppressLint("JavascriptInterface")
            private void renderBookEntries(BookZipTxtEntity bookZipTxtEntity) {
                // A book with no entry list hides both the loading and the reload panels and
                // leaves the current page as it is.
                if (bookZipTxtEntity.entryList == null) {
                    pbLoad.setVisibility(View.GONE);
                    pbReload.setVisibility(View.GONE);
                    return;
                }
                // Paths are resolved for every entry before the HTML is joined. Two entries (T1,
                // C1) and (T2, C2) become "<p …>T1</p>C1<p …>T2</p>C2", each title in a bold
                // left-aligned paragraph.
                for (BookZipTxtEntity.EntryEntity entryEntity : bookZipTxtEntity.entryList) {
                    resolveBookPaths(entryEntity);
                }

                String contents = "";
                for (BookZipTxtEntity.EntryEntity entryEntity : bookZipTxtEntity.entryList) {
                    String style = "<p align=left style=font-size:14pt;font-weight:bold;color:black>"
                            + entryEntity.titleContents + "</p>";
                    contents += style;
                    contents += entryEntity.contents;
                }

                webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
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

                // Uses the same interface name as showEntryContent, so the injected image click
                // script works for book pages too.
                webView.addJavascriptInterface(new ImageJsInterface(EntryDetailV3Activity.this), "imagelistner");
                webView.loadDataWithBaseURL(null, contents, "text/html", "uft-8", null);
                setupSearchBox(webView, contents);
            }

            @Override
            public void handleMessage(Message msg) {
                ResultHolder data = new ResultHolder();
                // There is no default case, so any message other than 0 or 2 is ignored.
                switch (msg.what) {
                    case 0:
                        // 加载数据失败
                        pbLoad.setVisibility(View.GONE);
                        pbReload.setVisibility(View.VISIBLE);
                        btnReload.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadBookContent(entryId, bookId, searchKeyword);
                            }
                        });
                        break;
                    case 2:
                        data = (ResultHolder) msg.obj;
                        BookZipTxtEntity bookZipTxtEntity = (BookZipTxtEntity) data.extra;
                        renderBookEntries(bookZipTxtEntity);
                        break;
                }
            }
        };

        webView.setBackgroundColor(0);
        pbLoad.setVisibility(View.VISIBLE);
        pbReload.setVisibility(View.GONE);
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    HctController controller = new HctController(EntryDetailV3Activity.this);
                    ResultHolder data = controller.getBookZip(bookId, entryId);
                    if (data.status == 2) {
                        msg.what = data.status;
                        msg.obj = data;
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
     * Bridge object that page script can call. openImage receives an image's src and opens
     * ShowMegaImageActivity with it under the "image" extra. JavaScript bridge calls arrive off
     * the main thread, and this method only starts an activity.
     */
    public class ImageJsInterface {
        private Context context;

        public ImageJsInterface(Context context) {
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
     * Keeps or drops tables found between pairs of "<span >****####</span>" markers. With no
     * marker, the content comes back unchanged. With markers and an empty keyword, only the
     * markers are removed and everything else is kept.
     */
    private String filterSpanTables(String content, String searchKeyword) {
        if (!content.contains("<span >****####</span>")) {
            return content;
        } else if (content.contains("<span >****####</span>") && searchKeyword.equals("")) {
            content = content.replaceAll(Pattern.quote("<span >****####</span>"), "");
            return content;
        }
        // After the split, even indexes lie outside marker pairs and odd indexes lie between an
        // opening and a closing marker. For "A M X M B", the pieces are [A, X, B].
        String[] contentArr = content.split(Pattern.quote("<span >****####</span>"));

        String tarContent = "";
        for (int i = 0; i < contentArr.length; i++) {
            // Even pieces are copied as they are. An odd piece contributes only the tables that
            // pass the keyword check, so an odd piece with no "</table>" is dropped entirely.
            int firstLayer = i % 2;
            if (firstLayer != 1) {
                tarContent += contentArr[i];
            }
            // For "T1</td>x</table>T2</td>y</table>" with the keyword found only in T1, the split
            // gives ["T1</td>x", "T2</td>y"], and only "T1</td>x</table>" is kept.
            if (firstLayer == 1 && contentArr[i].contains("</table>")) {// 处理两端造假设标记之间的父节点内容
                String[] contentArrL2 = contentArr[i].split("</table>");
                String contentL2 = "";
                for (int j = 0; j < contentArrL2.length; j++) {
                    // Segments without a cell end, such as trailing text after the last table, are
                    // left out.
                    if (!contentArrL2[j].contains("</td>")) {
                        continue;
                    }
                    String[] subArr = contentArrL2[j].split("</td>");
                    // The keyword is checked only in the text before the first "</td>", which is
                    // the first cell of the segment, and the check is case-sensitive.
                    if (subArr.length > 0) {
                        if (subArr[0].contains(searchKeyword)) {
                            contentL2 += (contentArrL2[j] + "</table>");
                        }
                    }
                }
                tarContent += contentL2;
            }
        }
        return tarContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_detail_v3);
        applyBackground();
        // The toolbar title comes from the extras first. loadEntryList then overwrites it
        // with the title of the entry it picks.
        initToolbar();
        loadEntryList();
    }

    //处理返回键，主要处理搜索历史框隐藏
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held key counts. It closes an open history panel and consumes
        // the press, and in every other case the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (hideSearchHistory()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns whether the panel was open and is now hidden, which tells onKeyDown whether the back
     * press was consumed.
     */
    private boolean hideSearchHistory() {// 处理返回键
        View lytSearchHistory = findViewById(R.id.lyt_search_history);
        if (lytSearchHistory.getVisibility() == View.VISIBLE) {
            lytSearchHistory.setVisibility(View.GONE);
            // Focus moves to the search icon so the input loses focus. That fires
            // onFocusChange(false), which calls hideSearchHistory again; a second call finds the
            // panel already gone and does nothing.
            clearSearchFocus();
            return true;
        }
        return false;
    }

    /**
     * Wires the search field for the page just loaded. The listeners capture the unhighlighted
     * HTML, so every new search highlights that HTML and not the page currently shown, which
     * avoids nesting highlight tags.
     */
    private void setupSearchBox(final WebView webView, final String contents) {
        final EditText etSearchInput = (EditText) findViewById(R.id.et_search_input);
        final ImageButton btnClear = (ImageButton) findViewById(R.id.btn_clear);
        etSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button tracks the trimmed text, so input made only of spaces hides it.
                String searchKeyword = etSearchInput.getText().toString().trim();
                if (searchKeyword.equals("")) {
                    btnClear.setVisibility(View.GONE);
                } else if (!searchKeyword.equals("")) {
                    btnClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // Gaining focus opens the keyword history, and losing focus closes it.
        etSearchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSearchHistory();
                } else if (hasFocus) {
                    showSearchHistory(etSearchInput, webView, contents);
                }
            }
        });

        etSearchInput.setOnKeyListener(new View.OnKeyListener() {

            // Stores a non-empty trimmed keyword through KeywordDao in the application's keyword
            // database; empty input is skipped.
            private void saveSearchKeyword(EditText etSearchInput) {
                String searchKey = etSearchInput.getEditableText().toString().trim();
                if (searchKey.equals("")) {
                    return;
                }

                HctApplication app = (HctApplication) getApplication();
                KeywordDao keywordDao = new KeywordDao(app.getSearchKeywordDatabase());
                KeywordListEntity.KeywordEntity entity = new KeywordListEntity.KeywordEntity();
                entity.keyword = searchKey;
                keywordDao.saveKeyword(entity);
            }

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // For these keys, the history is closed, the page is re-highlighted, the keyword
                // is stored and the keyboard is dropped. Focus moves last, and returning true
                // consumes the key. All other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideSearchHistory();
                    String keyword = etSearchInput.getEditableText().toString().trim();
                    loadHighlightedContent(webView, contents, keyword);

                    saveSearchKeyword(etSearchInput);
                    new KeyboardUtils();
                    KeyboardUtils.hideKeyboard(v);
                    clearSearchFocus();
                    return true;
                }
                return false;
            }
        });

        // Clears the field and reloads the plain page. An empty keyword makes
        // loadHighlightedContent skip highlighting and hide the match count.
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etSearchInput.setText("");
                hideSearchHistory();
                String keyword = etSearchInput.getEditableText().toString().trim();
                loadHighlightedContent(webView, contents, keyword);
                new KeyboardUtils();
                KeyboardUtils.hideKeyboard(v);
                clearSearchFocus();
            }
        });
    }

    /**
     * An empty keyword reloads the original HTML at once on the main thread. Otherwise the count
     * bar and spinner appear, highlighting runs on a worker thread, and the Handler loads the
     * result and shows the count that arrives in msg.what.
     */
    private void loadHighlightedContent(final WebView webView, final String contents, final String keyword) {
        final FrameLayout lytSearchCount = (FrameLayout) findViewById(R.id.lyt_search_count);
        final ProgressBar pbSearchLoader = (ProgressBar) findViewById(R.id.pb_search_count);

        if (keyword.equals("")) {
            lytSearchCount.setVisibility(View.GONE);
            webView.loadDataWithBaseURL(null, contents, "text/html", "uft-8", null);
            return;
        }

        if (!keyword.equals("")) {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String newContents = (String) msg.obj;
                    webView.loadDataWithBaseURL(null, newContents, "text/html", "uft-8", null);
                    showSearchCount(msg.what);
                    pbSearchLoader.setVisibility(View.GONE);
                }
            };

            lytSearchCount.setVisibility(View.VISIBLE);
            pbSearchLoader.setVisibility(View.VISIBLE);

            new Thread() {

                @Override
                public void run() {
                    HightLightEntity data = null;
                    try {
                        data = highlightSearchMatches(contents, keyword);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When highlighting throws, no message is sent, so the page and the spinner
                    // stay as they are.
                    if (data != null) {
                        Message msg = new Message();
                        msg.what = data.iCount;
                        msg.obj = data.sContents;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    // 显示高亮内容，并返回匹配数量
    private HightLightEntity highlightSearchMatches(String contents, String keyword) {
        // Masks the text between tags so the markup itself is never matched. It then counts and
        // highlights only that text and puts it back. For "<p>cat cat</p>" and "cat": the mask
        // gives "<p>[[{0}]]</p>", the count is 2, and the result wraps both words in orange font
        // tags inside the same p element.
        HightLightEntity hightLightEntity = new HightLightEntity();
        ArrayList<String> textNodeList = new ArrayList<String>();
        String contentsMasked = maskTextNodes(contents, textNodeList);
        int mCount = countMatches(textNodeList, keyword);
        contents = restoreTextNodes(contentsMasked, highlightTextNodes(textNodeList, keyword));

        hightLightEntity.sContents = contents;
        hightLightEntity.iCount = mCount;
        return hightLightEntity;
    }

    /**
     * Carries the worker thread's result to the Handler: the highlighted HTML and the number of
     * matches.
     */
    public static class HightLightEntity extends BaseEntity {

        private static final long serialVersionUID = -9042256048143460873L;
        public String sContents = "";
        public int iCount = 0;
    }

    /**
     * Fills the count label from the search_count_hint format string.
     */
    private void showSearchCount(int count) {
        TextView tvSearchCount = (TextView) findViewById(R.id.tv_search_count);
        String textCount = String.format(this.getString(R.string.search_count_hint), count);
        tvSearchCount.setText(textCount);
    }

    // 显示搜索历史
    private void showSearchHistory(final EditText etSearchInput, final WebView webView, final String contents) {
        // Loads every stored keyword and shows the history panel when at least one exists. A null
        // list hides the panel and returns. An empty but non-null list leaves the panel's
        // visibility as it was and still builds the adapter.
        LinearLayout lytSearchHistory = (LinearLayout) findViewById(R.id.lyt_search_history);
        final ListView lstSearchHistory = (ListView) findViewById(R.id.lst_default_list_search);
        HctApplication app = (HctApplication) getApplication();
        KeywordDao keywordDao = new KeywordDao(app.getSearchKeywordDatabase());
        final KeywordListEntity keywords = keywordDao.loadAll();
        if (keywords.dataList != null && keywords.dataList.size() > 0) {
            lytSearchHistory.setVisibility(View.VISIBLE);
        } else if (keywords.dataList == null) {
            lytSearchHistory.setVisibility(View.GONE);
            return;
        }

        new SearchHistoryAdapter(EntryDetailV3Activity.this, lstSearchHistory, keywords.dataList, 0);
        lstSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the same list given to the adapter, so the chosen
                // keyword goes into the field and is searched at once.
                KeywordListEntity.KeywordEntity entity = keywords.dataList.get(position);
                etSearchInput.setText(entity.keyword);
                hideSearchHistory();
                String lastKeyword = etSearchInput.getEditableText().toString().trim();
                loadHighlightedContent(webView, contents, lastKeyword);

                new KeyboardUtils();
                KeyboardUtils.hideKeyboard(EntryDetailV3Activity.this);
                clearSearchFocus();
            }
        });
    }

    /**
     * Moves focus to the search icon and then clears it from the input. The input's focus listener
     * then sees a loss of focus and closes the history panel.
     */
    private void clearSearchFocus() {
        ImageView ivSearchBox = (ImageView) findViewById(R.id.iv_search_icon);
        ivSearchBox.requestFocus();

        EditText etSearchInput = (EditText) findViewById(R.id.et_search_input);
        etSearchInput.clearFocus();
    }

    /**
     * Collects every text run between a '>' and the next '<' into textNodeList, keeping the
     * brackets. It then swaps each run for ">[[{i}]]<" in list order. The lazy, DOTALL pattern
     * lets a run span line breaks while stopping at the first '<'.
     */
    private String maskTextNodes(String contents, ArrayList<String> textNodeList) {
        Pattern pattern = Pattern.compile(">(.*?)<", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(contents);
        while (matcher.find()) {
            String text = matcher.group();
            // A match always starts with '>' and ends with '<', so trim never changes it and only
            // the exact empty run "><" is skipped.
            if (!text.trim().equals("><")) {
                textNodeList.add(text);
            }
        }

        // Pattern.quote makes characters such as '.', '(' or '$' in the page text match literally.
        // The replacement keeps '>' and '<' outside the placeholder brackets, so restoreTextNodes
        // must put back text without them.
        for (int i = 0; i < textNodeList.size(); i++) {
            String newText = String.format(">[[{%1$d}]]<", i);
            contents = contents.replaceFirst(Pattern.quote(textNodeList.get(i)), newText);
        }

        return contents;
    }

    /**
     * Puts the i-th stored string in place of "[[{i}]]". Matcher.quoteReplacement keeps any '$' or
     * '\' in the page text literal.
     */
    private String restoreTextNodes(String contents, ArrayList<String> textNodeList) {
        for (int i = 0; i < textNodeList.size(); i++) {
            // The closing "}]]" stops the placeholder for 1 from matching inside the placeholder
            // for 10.
            String newText = String.format("[[{%1$d}]]", i);
            contents = contents.replaceFirst(Pattern.quote(newText), Matcher.quoteReplacement(textNodeList.get(i)));
        }
        return contents;
    }

    /**
     * Wraps every case-sensitive occurrence of the keyword in an orange-background font tag. The
     * keyword is quoted as a pattern and as a replacement, so characters such as '$' or '*' are
     * taken literally.
     */
    private String highlightText(String text, String keyword) {
        if (text.contains(keyword)) {
            String newText = "<font style=color:white;background:orange>" + Matcher.quoteReplacement(keyword) + "</font>";
            text = text.replaceAll(Pattern.quote(keyword), newText);
        }
        return text;
    }

    /**
     * Returns new strings without their first and last characters, the '>' and '<' added by the
     * mask, and with the keyword highlighted. Their order matches the placeholder indexes.
     */
    private ArrayList<String> highlightTextNodes(ArrayList<String> textNodeList, String keyword) {
        ArrayList<String> textNodeListNew = new ArrayList<String>();
        for (String text : textNodeList) {
            String tStr = text.substring(1, text.length() - 1);
            tStr = highlightText(tStr, keyword);
            textNodeListNew.add(tStr);
        }
        return textNodeListNew;
    }

    /**
     * Counts non-overlapping, case-sensitive occurrences in every text run. In "aaa" with "aa",
     * the first match at 0 moves the index to 2, where no further match is found, so the count is
     * 1. Callers pass a non-empty keyword, because an empty one is handled before highlighting
     * starts.
     */
    private int countMatches(ArrayList<String> textNodeList, String keyword) {
        int count = 0;
        for (String text : textNodeList) {
            String tStr = text.substring(1, text.length() - 1);
            int index = 0;
            while (tStr.indexOf(keyword, index) >= 0 && index < tStr.length()) {
                count++;
                index = tStr.indexOf(keyword, index) + keyword.length();
            }
        }

        return count;
    }

    /**
     * 注入js方法监听
     */
    private void injectImageClickListener(WebView webView) {
        // Attaches an onclick handler to every img on the current page, passing the image's src to
        // the "imagelistner" bridge. Images added to the page after this runs get no handler.
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{    " + "objs[i].onclick=function()  "
                + "    {" + "          window.imagelistner.openImage(this.src);"
                + "      }  " + "}" + "})()");
    }
}
