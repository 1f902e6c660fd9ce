/*
 * Lets the user pick a series, a child series under it and a time option from drop-down popups,
 * plus keyword and theme text, then opens TerminalLearningListActivity with those choices as
 * intent extras. The choices live in the series, childSeries and time fields. The public setters
 * write them, and the update methods copy them into the button labels. The child-series popup
 * depends on the chosen series and stays cached until clearChildSeries drops it. onCreate wires
 * everything in a fixed order. While BookStateStore reports the update book open, searching only
 * shows a notice dialog.
 */
package com.garbelor.greenservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.model.MessageTopThirdEntity;
import com.garbelor.greenservice.ui.adapter.TerminalStudyListAdapter;
import com.garbelor.greenservice.ui.list.ListPresenter;
import com.garbelor.greenservice.ui.widget.TerminalTrainPopup;
import com.garbelor.greenservice.ui.widget.SeriesPopup;
import com.garbelor.greenservice.utils.UpdateChecker;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.KeyboardUtils;

public class TerminalLearningMaterialsActivity extends BaseActivity {
    private SeriesPopup seriesPopup;

    private Button seriesButton;

    private SeriesPopup childSeriesPopup;

    private Button childSeriesButton;

    private TerminalTrainPopup timePopup;

    private Button selectTimeButton;

    /**
     * Chosen top-level series. It is null until setSeries is called, and the child-series popup
     * cannot be built without it.
     */
    private AttrEntity series;

    /**
     * Chosen child series; clearChildSeries resets it to null.
     */
    private AttrEntity childSeries;

    /**
     * Chosen time option. Its dateType is sent as the "time" extra, or an empty string while this
     * is null.
     */
    private MessageTopThirdEntity time;

    private Button searchButton;

    private EditText keyWordInput;

    private EditText themeInput;

    /**
     * The activity itself, assigned in onCreate. The popups, dialogs, toasts and the update task
     * all receive it.
     */
    private TerminalLearningMaterialsActivity context;

    ListView listView;

    View rootView;

    private LinearLayout contentLayout;

    private LinearLayout loadLayout;

    private LinearLayout reloadLayout;

    private Button reloadButton;

    private TextView loadTextView;

    private boolean dataLoaded = false;

    /**
     * Binds the shared loading, reload and content panels. contentLayout is the one the back key
     * hides.
     */
    private void initDefaultViews() {

        contentLayout = (LinearLayout) findViewById(R.id.lyt_default_content);

        loadLayout = (LinearLayout) findViewById(R.id.lyt_default_load);

        reloadLayout = (LinearLayout) findViewById(R.id.lyt_default_reload);

        reloadButton = (Button) findViewById(R.id.btn_default_reload);

        loadTextView = (TextView) findViewById(R.id.tv_default_load);
    }

    /**
     * Finds the filter controls and the list. The list is looked up inside rootView, so rootView
     * must be found first.
     */
    private void initViews() {
        rootView = findViewById(R.id.lyt_parent);

        seriesButton = (Button) findViewById(R.id.btn_series);

        childSeriesButton = (Button) findViewById(R.id.btn_child_series);

        selectTimeButton = (Button) findViewById(R.id.btn_select_time);

        keyWordInput = (EditText) findViewById(R.id.et_keyWord_input);

        themeInput = (EditText) findViewById(R.id.et_theme_input);

        searchButton = (Button) findViewById(R.id.btn_search);

        listView = (ListView) rootView.findViewById(R.id.lst_default_list);


    }

    private void initTitleBar() {

        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        tv_title.setText(getString(R.string.train_learning_materials));

        ImageButton ibn_back = (ImageButton) findViewById(R.id.btn_back);

        ibn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the loader first, then one click listener per popup button, then search. Each step
     * reads views found in initViews.
     */
    private void initAll() {

        initLoader();

        initSeriesPopup();

        initChildSeriesPopup();

        initTimePopup();

        initSearch();
    }

    /**
     * Builds a ListPresenter over rootView and a TerminalStudyListAdapter on listView with the
     * loading and reloading layouts. Both views come from initViews.
     */
    private void initLoader() {
        ListPresenter baseListPresenter
                = new ListPresenter(this, rootView);

        TerminalStudyListAdapter adapter = new TerminalStudyListAdapter(listView, this, R.layout.layout_loading,
                R.layout.layout_reloading, baseListPresenter);
    }

    private void initSearch() {

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new KeyboardUtils().hideKeyboard(view);
                // While the update book is open, a notice dialog replaces the search and no
                // activity is started.
                if (BookStateStore.isUpdateBookOpen(context)) {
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
                    // Text is trimmed, so input made only of spaces is sent as an empty string.
                    String keyWord = keyWordInput.getText().toString().trim();
                    String themeWord = themeInput.getText().toString().trim();

                    Intent intent = new Intent(TerminalLearningMaterialsActivity.this,
                            TerminalLearningListActivity.class);
                    // Each unset choice becomes an empty string. For example, with no series, no
                    // child series and no time chosen, all three extras go out as "".
                    intent.putExtra("studyTypeId", series == null ? "" : series.id);

                    intent.putExtra("childTypeId", childSeries == null ? "" : childSeries.id);
                    intent.putExtra("time", time == null ? "" : time.dateType);


                    intent.putExtra("themeWord", themeWord);
                    intent.putExtra("keyWord", keyWord);
                    startActivity(intent);

                }

            }
        });
    }

    private void initSeriesPopup() {
        seriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopup();
                showPopup(v);
            }

            private void createPopup() {
                // Built anew on each click with the current series as its selection, mode 0 and no
                // parent id.
                seriesPopup = new SeriesPopup(TerminalLearningMaterialsActivity.this, series, context, 0, null);

            }

            private void showPopup(View view) {

                seriesPopup.showAsDropDown(view);
            }

        });

    }

    private void initChildSeriesPopup() {
        childSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopup();
                showPopup(v);
            }

            private void createPopup() {

                // With no series chosen, a hint toast is shown, and showPopup then opens only a
                // popup that is already cached.
                if (series == null) {

                    Toast.makeText(context, getString(R.string.learning_materials_two_hint), Toast.LENGTH_LONG).show();

                } else if (childSeriesPopup == null) {

                    // Created once per parent series, with mode 1 and series.id as the parent.
                    // clearChildSeries nulls it, so the next click rebuilds it for the current
                    // series.
                    childSeriesPopup = new SeriesPopup(TerminalLearningMaterialsActivity.this, childSeries, context, 1, series.id);
                }

            }

            private void showPopup(View view) {
                if (childSeriesPopup != null)
                    childSeriesPopup.showAsDropDown(view);
            }

        });

    }

    private void initTimePopup() {
        selectTimeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createPopup();
                showPopup(v);
            }

            private void createPopup() {
                // Rebuilt on every click so it opens with the current time choice.
                timePopup = new TerminalTrainPopup(TerminalLearningMaterialsActivity.this, time, context);

            }

            private void showPopup(View view) {
                timePopup.showAsDropDown(view);
            }

        });

    }

    /**
     * Starts an UpdateChecker task asynchronously with the terminal data-update texts and this
     * activity as context.
     */
    public void checkDataUpdate() {

        UpdateChecker.CheckUpdateTask asyncTask = new UpdateChecker().new CheckUpdateTask(R.string.terminal_update_data_content, R.string.terminal_update_data_title, context, true,
                null, null, null, null, null);
        asyncTask.execute(context);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is handled here. A visible content panel is hidden
        // and the base class is skipped for that press; otherwise back goes to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (contentLayout.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.GONE);
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initRootClick() {
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.lyt_parent);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new KeyboardUtils().hideKeyboard(view);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_learning_materials);
        // Must come before checkDataUpdate and initAll, which both pass context on.
        context = TerminalLearningMaterialsActivity.this;

        applyBackground();
        initDefaultViews();
        checkDataUpdate();
        // initViews must run before initAll and initRootClick, which attach listeners to the views
        // it finds.
        initViews();
        initTitleBar();
        initAll();
        initRootClick();

    }

    /**
     * The label comes from the series field, not the argument, so setSeries must be called before
     * this.
     */
    public void updateSeriesButton(AttrEntity selectSeries) {
        Button seriesButton = (Button) findViewById(R.id.btn_series);
        seriesButton.setText(series.name);
    }

    public void setSeries(AttrEntity series) {
        this.series = series;
    }

    public void updateTimeButton(MessageTopThirdEntity time) {
        Button timeButton = (Button) findViewById(R.id.btn_select_time);
        timeButton.setText(time.name);
    }

    public void setTime(MessageTopThirdEntity time) {
        this.time = time;
    }

    /**
     * Resets the label, the selection and the cached popup together. The next search then sends an
     * empty childTypeId, and the next click builds a popup for the current series.id.
     */
    public void clearChildSeries() {
        Button childSeriesButton = (Button) findViewById(R.id.btn_child_series);
        childSeriesButton.setText("");

        this.childSeries = null;
        this.childSeriesPopup = null;
    }

    public void setChildSeries(AttrEntity childSeries) {
        this.childSeries = childSeries;
    }

    /**
     * A null argument leaves the button untouched. Otherwise the text comes from the childSeries
     * field, so setChildSeries is expected first.
     */
    public void updateChildSeriesButton(AttrEntity selectChildSeries) {
        if (selectChildSeries == null)
            return;

        Button childSeriesButton = (Button) findViewById(R.id.btn_child_series);
        childSeriesButton.setText(childSeries.name);
    }


}
