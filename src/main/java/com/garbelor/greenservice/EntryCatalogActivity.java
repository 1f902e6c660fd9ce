/*
 * Shows a book's entry catalog, lets the user search it by keyword, and opens the advice screen
 * for the book. onCreate sets the title, then loadCurrentCatalog resolves the book id from the
 * intent, starts the catalog fetch, and wires the search box and advice button. loadCatalog and
 * searchCatalog share one pattern: show the loading panel, call the controller on a new thread,
 * and pass a Message to a Handler built on the UI thread, which shows either the reload panel or
 * the list. A catalog with exactly one top-level entry skips the list, opens that entry's detail
 * directly and closes this screen.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.EntryCatalogEntity;
import com.garbelor.greenservice.ui.adapter.EntryCatalogAdapter;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.EntryDetailLauncher;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.Timer;
import java.util.TimerTask;

public class EntryCatalogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entry_catalog);
        applyBackground();

        initHeader();

        loadCurrentCatalog();
    }

    /**
     * True only when the "BookEntity.id" extra is the empty string. The id then comes from
     * "BookEntity.currentBookId", and the flag is also passed to the detail launcher and the list
     * adapter.
     */
    private boolean isBookIdMissing() {
        final String currentId = getIntent().getStringExtra("BookEntity.id");

        return currentId.equals("") ? true : false;

    }

    private void initHeader() {
        //标题
        String displayName = (String) getIntent().getSerializableExtra("BookEntity.displayName");
        String titleContents = getIntent().getStringExtra("titleContents");
        TextView titleTextView = (TextView) this.findViewById(R.id.tv_title);
        // An empty "titleContents" extra shows the book's display name as the title; any other
        // value is shown as given.
        if (titleContents.equals("")) {
            titleTextView.setText(displayName);
        } else if (!titleContents.equals("")) {
            titleTextView.setText(titleContents);
        }
        ImageButton backButton = (ImageButton) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils keyboardUtils = new KeyboardUtils();
                KeyboardUtils.hideKeyboard(v);
                EntryCatalogActivity.this.finish();
            }
        });
    }

    private void loadCurrentCatalog() {
        String bookId = null;
        // With an empty "BookEntity.id", the id is read from "BookEntity.currentBookId" instead.
        if (isBookIdMissing()) {
            bookId = (String) getIntent().getSerializableExtra("BookEntity.currentBookId");
        } else {
            bookId = (String) getIntent().getSerializableExtra("BookEntity.id");
        }
        String titleContents = getIntent().getStringExtra("titleContents");
        // Both branches pass the title text through: empty gives loadCatalog(bookId, ""), and a
        // title of "pump" gives loadCatalog(bookId, "pump").
        if (titleContents.equals("")) {
            loadCatalog(bookId, "");
        } else if (!titleContents.equals("")) {
            loadCatalog(bookId, titleContents);
        }
        // This runs on every call, including reloads after a cleared search. setOnKeyListener and
        // setOnClickListener replace earlier listeners, so after each call they act on the id
        // resolved here.
        initSearch(bookId);
        initAdviceButton(bookId);
    }

    /**
     * 报障
     */
    private void initAdviceButton(final String bookId) {
        Button adviceButton = (Button) this.findViewById(R.id.btn_right);
        adviceButton.setBackgroundResource(R.drawable.btn_advice_selector);
        adviceButton.setVisibility(View.VISIBLE);
        adviceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SubmitAdviceActivity.class);
                // The advice screen gets the same resolved book id under "BookEntity.id".
                intent.putExtra("BookEntity.id", bookId);
                EntryCatalogActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Fetches the catalog for bookId and title through getEntryCatalogByPage. It then either lists
     * the result through showCatalog or, for a single top-level entry, goes straight to that
     * entry's detail.
     */
    private void loadCatalog(final String bookId, final String title) {
        final View view = findViewById(R.id.lyt_parent);
        final ListView listView = (ListView) view.findViewById(R.id.lst_default_list);
        final LinearLayout loadLayout = (LinearLayout) view.findViewById(R.id.lyt_default_list_load);
        final LinearLayout reloadLayout = (LinearLayout) view.findViewById(R.id.lyt_default_list_reload);
        final Button reloadButton = (Button) view.findViewById(R.id.btn_default_list_reload);
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                final ResultHolder resultContainer = new ResultHolder();
                switch (msg.what) {
                    // Case 0 covers both a failed status and an exception in the worker, because a
                    // new Message starts with what 0. The retry button repeats the same load with
                    // the same arguments.
                    case 0:
                        loadLayout.setVisibility(View.GONE);
                        reloadLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        reloadButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadCatalog(bookId, title);
                            }
                        });
                        break;
                    case 2:
                        loadLayout.setVisibility(View.GONE);
                        reloadLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        final ResultHolder rh = (ResultHolder) msg.obj;
                        final EntryCatalogEntity entryCatalog = (EntryCatalogEntity) rh.extra;
                        //只有一个一级目录时直接打开
                        if (entryCatalog.dataList != null && entryCatalog.dataList.size() == 1) {
                            openEntryDetail(bookId, title, entryCatalog);
                            return;
                        }
                        // With a null list, showCatalog shows a notice and closes the activity;
                        // otherwise it builds the list adapter.
                        showCatalog(view, listView, entryCatalog);
                        break;
                }
            }

            // Opens the detail screen for the first and only top-level entry. It passes the whole
            // catalog, the missing-id flag, the intent's machine name, the display name and the
            // book id. It then finishes, so going back from the detail skips this catalog.
            private void openEntryDetail(final String bookId, final String title, final EntryCatalogEntity entryCatalog) {
                final EntryCatalogEntity.EntryLevel1Entity entryLevel1Entity = entryCatalog.dataList.get(0);
                String machineName = getIntent().getStringExtra("search.machine.name");
                EntryDetailLauncher launcher = new EntryDetailLauncher();
                launcher.startEntryDetail(EntryCatalogActivity.this, entryCatalog, isBookIdMissing(), machineName, entryLevel1Entity.id
                        , (String) getIntent().getSerializableExtra("BookEntity.displayName"), bookId, 1);
                EntryCatalogActivity.this.finish();
            }
        };
        // The empty listeners make the loading and reload panels clickable, so taps on them are
        // consumed instead of reaching views behind them.
        loadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        reloadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // The list view's visibility is left alone here; the handler sets it once the answer
        // arrives.
        loadLayout.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.GONE);
        new Thread() { // 发送请求

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // 发送请求，获取数据
                    ResultHolder resultHolder = new HctController(EntryCatalogActivity.this).getEntryCatalogByPage(bookId, title);
                    // Only status 2 is success, and only then is the result attached;
                    // handleMessage relies on this when it casts msg.obj in case 2.
                    if (resultHolder.status == 2) {
                        msg.what = resultHolder.status;
                        msg.obj = resultHolder;
                    } else {
                        msg.what = 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    private void initSearch(final String bookId) {
        EditText searchBox = (EditText) findViewById(R.id.et_search_input);
        final ImageButton clearButton = (ImageButton) findViewById(R.id.btn_clear);
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible exactly when the trimmed text is non-empty, so text
                // made only of spaces counts as empty.
                final String keyword = searchBox.getText().toString().trim();
                if (keyword.equals("")) {
                    clearButton.setVisibility(View.GONE);
                } else if (!keyword.equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        searchBox.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter, the search key and KEYCODE_UNKNOWN all run the search; returning false
                // for any other key leaves it to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                    String keyword = searchBox.getEditableText().toString().trim();
                    // A non-empty keyword runs a search, and an empty one reloads the book's
                    // catalog the same way onCreate did.
                    if (!keyword.equals("")) {
                        searchCatalog(bookId, keyword);
                    } else if (keyword.equals("")) {
                        loadCurrentCatalog();
                    }
                    KeyboardUtils keyboardUtils = new KeyboardUtils();
                    KeyboardUtils.hideKeyboard(v);
                    clearSearchFocus();
                    // Returning true marks the key as consumed.
                    return true;
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text also hides the clear button through the watcher, and then the
                // catalog is reloaded.
                searchBox.setText("");
                loadCurrentCatalog();
            }
        });
    }

    /**
     * Runs a keyword search over the book through getEntryCatalog, with the same panel switching
     * and same-argument retry as loadCatalog.
     */
    private void searchCatalog(final String bookId, final String keyword) {
        final View view = findViewById(R.id.lyt_parent);
        final ListView listView = (ListView) view.findViewById(R.id.lst_default_list);
        final LinearLayout loadLayout = (LinearLayout) view.findViewById(R.id.lyt_default_list_load);
        final LinearLayout reloadLayout = (LinearLayout) view.findViewById(R.id.lyt_default_list_reload);
        final Button reloadButton = (Button) view.findViewById(R.id.btn_default_list_reload);
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                final ResultHolder resultContainer = new ResultHolder();
                switch (msg.what) {
                    case 0:
                        loadLayout.setVisibility(View.GONE);
                        reloadLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        reloadButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                searchCatalog(bookId, keyword);
                            }
                        });
                        break;
                    case 2:
                        // 增加用户积分
                        AppUtil.fetchAddPoints(EntryCatalogActivity.this, 1, "", false);
                        loadLayout.setVisibility(View.GONE);
                        reloadLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        final ResultHolder rh = (ResultHolder) msg.obj;
                        final EntryCatalogEntity entryCatalog = (EntryCatalogEntity) rh.extra;
                        // A search with no matches shows a notice and keeps the activity open,
                        // with the list still showing what it showed before. This differs from a
                        // null list in loadCatalog, which showCatalog closes.
                        if (entryCatalog.dataList == null) {
                            Toast.makeText(EntryCatalogActivity.this, R.string.fuzzy_search_entry_catalog_is_null, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showCatalog(view, listView, entryCatalog);
                        break;
                }
            }
        };
        loadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        reloadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        loadLayout.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.GONE);
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    ResultHolder resultContainer = new HctController(EntryCatalogActivity.this).getEntryCatalog(bookId, keyword);
                    if (resultContainer.status == 2) {
                        msg.what = resultContainer.status;
                        msg.obj = resultContainer;
                    } else {
                        msg.what = 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    private void showCatalog(View view, ListView listView, EntryCatalogEntity entryCatalog) {
        // A null entry list cannot be shown: a short notice appears, and the activity finishes 500
        // ms later from a Timer thread.
        if(entryCatalog.dataList==null){
            Toast.makeText(this, R.string.is_not_complete_entry_catalog, Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    EntryCatalogActivity.this.finish();
                }
            }, 500);
            return;
        }
        final String machineName = getIntent().getStringExtra("search.machine.name");
        // The adapter receives the list view, parent view, entries, machine name and missing-id
        // flag, and it is not kept in a field.
        new EntryCatalogAdapter(listView, this, view, entryCatalog, entryCatalog.dataList, machineName, isBookIdMissing());
    }

    private void clearSearchFocus() {
        // Focus moves to the search icon first and then the input drops its own, so the cursor
        // leaves the box after a search.
        ImageView headerIcon = (ImageView) this.findViewById(R.id.iv_search_icon);
        headerIcon.requestFocus();
        EditText searchInput = (EditText) this.findViewById(R.id.et_search_input);
        searchInput.clearFocus();
    }
}
