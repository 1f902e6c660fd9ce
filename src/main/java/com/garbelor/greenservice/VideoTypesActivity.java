/*
 * Lists video categories for the logged-in person and offers a keyword search with a saved
 * history. onCreate wires the title bar, the download and history buttons, and the search box,
 * then fetches categories on a background thread. A UI-thread Handler puts the result into a
 * pull-to-refresh list. The search box shows past keywords while it has focus and hides them when
 * focus is lost. A search by key or by history item opens VideoDetailsActivity with the keyword as
 * both "searchName" and "typeName". Keywords are kept in VideoTypeStore as one "/"-joined string.
 * The system back key, after any open search history has been dismissed, and the title-bar back
 * button both restart MainActivityV2 when the "fromMain" extra is true.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.KeywordListEntity;
import com.garbelor.greenservice.model.KeywordListEntity.KeywordEntity;
import com.garbelor.greenservice.model.VideoTypeEntity;
import com.garbelor.greenservice.ui.adapter.SearchHistoryAdapter;
import com.garbelor.greenservice.ui.adapter.VideoTypeAdapter;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.VideoTypeStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频分类
 * 
 */
public class VideoTypesActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // When the activity was started with "fromMain" true, the main screen is started again
        // before this one finishes.
        if (getIntent().getBooleanExtra("fromMain", false)) {
            startActivity(new Intent(VideoTypesActivity.this, MainActivityV2.class));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        applyBackground();
        initTitle();
        initRightButtons();
        initSearch();
        loadVideoTypes();
    }

    /**
     * btn_right opens play history and btn_right_first opens the download list; both get their
     * background and are set to visible here.
     */
    private void initRightButtons() {
        Button btn_right_first = (Button) findViewById(R.id.btn_right_first);
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right_first.setBackgroundResource(R.drawable.btn_video_download);
        btn_right_first.setVisibility(View.VISIBLE);
        btn_right.setBackgroundResource(R.drawable.btn_pwd_history_selector);
        btn_right.setVisibility(View.VISIBLE);

        btn_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoTypesActivity.this, VideoHistoryActivity.class);
                startActivity(intent);
            }
        });

        btn_right_first.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(VideoTypesActivity.this, VideoDownloadActivity.class));
            }
        });
    }

    /**
     * Fetches categories for the logged-in person's id on a new thread. A result is posted as what
     * 2, and any failure as an empty what 0.
     */
    private void loadVideoTypes() {
        final View parentView = findViewById(R.id.lyt_parent);
        final PullToRefreshListView listView = (PullToRefreshListView) parentView
                .findViewById(R.id.lst_default_list);
        final View loadingView = parentView.findViewById(R.id.lyt_default_list_load);
        final Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    case 0:
                        break;
                    case 2:
                        ResultHolder result = (ResultHolder) msg.obj;
                        @SuppressWarnings("unchecked")
                        List<VideoTypeEntity> videos = (List<VideoTypeEntity>) result.extra;
                        // A null or empty list leaves the list view with no adapter, though it is
                        // still made visible below.
                        if (videos != null && videos.size() > 0) {
                            VideoTypeAdapter adapter = new VideoTypeAdapter(VideoTypesActivity.this,
                                    videos);
                            listView.setAdapter(adapter);
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every message, so the loading view is also hidden after a failure.
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                super.dispatchMessage(msg);
            }// END METHOD
        };

        loadingView.setVisibility(View.VISIBLE);

        new Thread() {
            @Override
            public void run() {
                HctController controller = new HctController(VideoTypesActivity.this);
                try {
                    // Any exception here, including one raised while reading the login result,
                    // lands in the catch and is reported as what 0.
                    ResultHolder result = controller.getVideos(LoginResultStore
                            .getLoginResult(getApplicationContext()).personId);
                    handler.sendMessage(handler.obtainMessage(2, result));
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }// END METHOD
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts; auto-repeat events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // the back key first closes the search history, if it is shown
            if (hideSearchHistory()) {
                // Consuming the press here keeps the activity open while the history list is
                // closed.
                return true;
            }
            return super.onKeyDown(keyCode, event);

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns true only when it actually hid a visible history list, which lets onKeyDown decide
     * whether to consume the back press.
     */
    private boolean hideSearchHistory() {
        View lytHistory = findViewById(R.id.lyt_search_history);
        if (lytHistory.getVisibility() == View.VISIBLE) {
            lytHistory.setVisibility(View.GONE);
            clearSearchFocus();
            return true;
        }
        return false;
    }

    private void initTitle() {
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.play_video_title));
        final ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getBooleanExtra("fromMain", false)) {
                    startActivity(new Intent(VideoTypesActivity.this, MainActivityV2.class));
                }
                finish();
            }
        });
    }

    /**
     * Focus is requested on the search icon and cleared from the input. When the input loses
     * focus, its focus listener hides the history.
     */
    private void clearSearchFocus() {
        ImageView searchIcon = (ImageView) findViewById(R.id.iv_search_icon);
        searchIcon.requestFocus();
        EditText searchText = (EditText) findViewById(R.id.et_search_input);
        searchText.clearFocus();
    }

    /**
     * Builds the keyword list from the stored string and shows the history panel only if at least
     * one non-blank keyword exists.
     */
    private void showSearchHistory(EditText searchText) {
        LinearLayout historyLyt = (LinearLayout) findViewById(R.id.lyt_search_history);
        ListView historyList = (ListView) findViewById(R.id.lst_default_list_search);
        // saved keywords are stored as one string separated by "/"
        KeywordListEntity keywords = new KeywordListEntity();
        String videoTypeSearch = VideoTypeStore.getVideoTypeSearch(getApplicationContext());
        if (videoTypeSearch != null && videoTypeSearch.trim().length() > 0) {

            // For example, "/cats/dogs" splits into "", "cats" and "dogs". The blank first piece
            // is skipped below, leaving two keywords.
            String[] strings = videoTypeSearch.split("/");
            if (strings != null && videoTypeSearch.length() > 0) {
                keywords.dataList = new ArrayList<KeywordListEntity.KeywordEntity>();

                for (String infoString : strings) {
                    if (infoString != null && infoString.trim().length() > 0) {
                        KeywordEntity keyword = new KeywordEntity();
                        keyword.keyword = infoString;
                        keywords.dataList.add(keyword);
                    }
                }
            }
        }

        // With no keywords, the panel is hidden and the method returns before any adapter or
        // listener is set.
        if (keywords.dataList != null && keywords.dataList.size() > 0) {
            historyLyt.setVisibility(View.VISIBLE);
        } else if (keywords.dataList == null || keywords.dataList.isEmpty()) {
            historyLyt.setVisibility(View.GONE);
            return;
        }

        // The adapter receives historyList itself; the instance is not kept here.
        new SearchHistoryAdapter(this, historyList, keywords.dataList, 1);
        historyList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes keywords.dataList, the same list that was passed to the
                // adapter.
                KeywordEntity entity = keywords.dataList.get(position);
                searchText.setText(entity.keyword);
                hideSearchHistory();
                new KeyboardUtils();
                KeyboardUtils.hideSoftInput(VideoTypesActivity.this);
                clearSearchFocus();

                // A history pick opens the results directly and is not written back to the stored
                // history.
                Intent intent = new Intent(VideoTypesActivity.this, VideoDetailsActivity.class);
                intent.putExtra("searchName", entity.keyword);
                intent.putExtra("typeName", entity.keyword);
                startActivity(intent);
            }
        });
    }

    private void initSearch() {
        final EditText searchText = (EditText) findViewById(R.id.et_search_input);
        final ImageButton clearBtn = (ImageButton) findViewById(R.id.btn_clear);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the trimmed text is not empty.
                String text = searchText.getText().toString().trim();
                if (text.equals("")) {
                    clearBtn.setVisibility(View.GONE);
                } else if (text.equals("")) {
                    return;
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the history, and losing it hides the history.
                if (!hasFocus) {
                    hideSearchHistory();
                } else if (hasFocus) {
                    showSearchHistory(searchText);
                }
            }
        });

        searchText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The search, enter and unknown key codes all trigger a search.
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_UNKNOWN
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // one key press (down and up) searches once, on the key up
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        // The down event is consumed too, so it never reaches the text field.
                        return true;
                    }
                    hideSearchHistory();
                    // The keyword is stored before the search opens; blank input is ignored by
                    // saveSearchKeyword.
                    saveSearchKeyword(searchText);
                    new KeyboardUtils();
                    KeyboardUtils.hideSoftInputFromView(v);
                    clearSearchFocus();

                    String searchKey = searchText.getText().toString();
                    // Blank input opens nothing, but the key is still consumed.
                    if (searchKey.trim().length() > 0) {
                        Intent intent = new Intent(VideoTypesActivity.this,
                                VideoDetailsActivity.class);
                        intent.putExtra("searchName", searchKey);
                        intent.putExtra("typeName", searchKey);
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }

            // Appends "/" plus the trimmed text to the stored string, with no duplicate check, so
            // a keyword searched twice is listed twice. For example, stored "/cats" and a search
            // for "dogs" give "/cats/dogs".
            private void saveSearchKeyword(EditText searchText) {
                String data = searchText.getEditableText().toString().trim();
                if (data.equals("")) {
                    return;
                }

                String videoTypeSearch = VideoTypeStore.getVideoTypeSearch(getApplicationContext());
                videoTypeSearch = videoTypeSearch + "/" + data;
                VideoTypeStore.saveVideoTypeSearch(getApplicationContext(), videoTypeSearch);

            }// save keyword END
        });

        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also hides the clear button through the text watcher, then
                // closes the history and the keyboard.
                searchText.setText("");
                hideSearchHistory();
                new KeyboardUtils();
                KeyboardUtils.hideSoftInputFromView(v);
                clearSearchFocus();
            }
        });
    }

    /**
     * Holds a text and a count, which default to "" and 0.
     */
    public static class HightLightEntity extends BaseEntity {
        private static final long serialVersionUID = -9042256048143460873L;

        public String sContents = "";
        public int iCount = 0;
    }

}
