/*
 * Lets the user pick a series and an optional child series from AttrPopup drop-downs and type a
 * search key. The search button then opens ExamListActivity with those values. A history row shows
 * a count of cached papers plus the server's record count, computed on a background thread, and
 * tapping the row opens ExamHistoryListActivity. A "fresh_examine_num_action" broadcast recomputes
 * that count. The public setters and show methods store the chosen AttrEntity values and button
 * labels that the search button and the child popup later read. The back key and taps on the
 * parent layout first restore a hidden top layout and move focus off the input.
 */
package com.garbelor.greenservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.ExamDao;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.ui.widget.AttrPopup;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

public class ExamSearchActivity
        extends BaseActivity
{
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ExamSearchActivity.ExamSearchReceiver receiver;
    private AttrPopup seriesPopup;
    /**
     * The chosen series. It must be set before the child popup can be built, and its id becomes
     * the "moduleId" extra.
     */
    private AttrEntity series;
    /**
     * Built on first tap with the current series id and then reused. clearChildSeries sets it to
     * null so the next tap builds it again.
     */
    private AttrPopup childSeriesPopup;
    private AttrEntity childSeries;
    /**
     * Set to this in onCreate. The inner classes use it as the Context and as the owner passed to
     * the popups.
     */
    private ExamSearchActivity activity;

    /**
     * Binds the history row and starts a new count. Each refresh broadcast calls this again, which
     * replaces the click listener and starts another thread.
     */
    private void loadHistoryCount()
    {
        final TextView historyView = (TextView) this.findViewById(R.id.tv_exam_history);
        this.findViewById(R.id.lyt_exam_history).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(ExamSearchActivity.this, ExamHistoryListActivity.class);
                ExamSearchActivity.this.startActivity(intent);
            }
        });
        (new HandlerThread("getHistoryNum")
        {
            public void run()
            {
                // History count = locally cached papers + records on the server
                LoginResultEntity loginResult = LoginResultStore.getLoginResult(ExamSearchActivity.this.activity);
                String personId = loginResult.personId;
                // Read before the server call so the failure path can still show it.
                final int cachedCount = (new ExamDao(ExamSearchActivity.this.activity)).countPapersByPersonId(personId);
                final HctController controller = new HctController(ExamSearchActivity.this);

                try
                {
                    final ResultHolder countResult = controller.getPersonRecordCount(loginResult.personId);
                    // A null holder leaves the previous count text in place.
                    if (countResult != null)
                    {
                        ExamSearchActivity.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // extra is turned into text and parsed as an int. Example: 5
                                // cached papers and an extra of 8 show "13".
                                int remoteCount = Integer.valueOf(countResult.extra + "").intValue();
                                historyView.setText(String.valueOf(remoteCount + cachedCount));
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // When the server call throws, the count shows only the cached papers.
                    ExamSearchActivity.this.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            historyView.setText("" + cachedCount);
                        }
                    });
                }

            }
        }).start();
    }

    private void initParentClick()
    {
        ((LinearLayout) this.findViewById(R.id.lyt_parent)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // A tap outside the input restores the top layout if hidden and closes the
                // keyboard.
                ExamSearchActivity.this.toggleTopLayout();
                KeyboardUtils.hideKeyboard(view);
            }
        });
    }

    /**
     * If the top layout is GONE, this shows it and returns true; otherwise it returns false.
     * Both paths move focus off the input. onKeyDown relies on the return value.
     */
    private boolean toggleTopLayout()
    {
        LinearLayout topLayout = (LinearLayout) this.findViewById(R.id.lyt_top);
        if (topLayout.getVisibility() == View.GONE)
        {
            topLayout.setVisibility(View.VISIBLE);
            this.resetFocus();
            return true;
        }
        else
        {
            this.resetFocus();
            return false;
        }
    }

    private void initTitleBar()
    {
        ((TextView) this.findViewById(R.id.tv_title)).setText(this.getString(R.string.train_examine));
        ((ImageButton) this.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                (new KeyboardUtils()).hideKeyboard(view);
                ExamSearchActivity.this.finish();
            }
        });
    }

    private void initFilters()
    {
        this.initSeriesButton();
        this.initChildSeriesButton();
        this.initSearchButton();
    }

    private void initSeriesButton()
    {
        ((Button) this.findViewById(R.id.btn_series)).setOnClickListener(new View.OnClickListener()
        {
            private void prepareSeriesPopup()
            {
                // A new popup is built on every tap, fed the currently selected series.
                activity.seriesPopup = new AttrPopup(activity, activity.series, ExamSearchActivity.this.activity, 0, (String) null);
            }

            private void showSeriesPopup(View view)
            {
                prepareSeriesPopup();
                seriesPopup.showAsDropDown(view);
            }

            public void onClick(View view)
            {
                showSeriesPopup(view);
            }
        });
    }

    private void initChildSeriesButton()
    {
        ((Button) this.findViewById(R.id.btn_child_series)).setOnClickListener(new View.OnClickListener()
        {
            private void prepareChildSeriesPopup()
            {
                // A child series needs a parent series; without one a hint toast appears. A popup
                // built earlier and not cleared is still shown after the toast.
                if (ExamSearchActivity.this.series == null)
                {
                    Toast.makeText(ExamSearchActivity.this.activity, ExamSearchActivity.this.getString(R.string.learning_materials_two_hint), Toast.LENGTH_LONG).show();
                }
                else if (childSeriesPopup == null)
                {
                    // Keeps the series id given here until clearChildSeries sets the popup to
                    // null.
                    childSeriesPopup = new AttrPopup(activity, childSeries, activity, 1,
                            series.id);
                }

            }

            private void showChildSeriesPopup(View view)
            {
                prepareChildSeriesPopup();
                if (childSeriesPopup != null)
                {
                    childSeriesPopup.showAsDropDown(view);
                }

            }

            public void onClick(View view)
            {
                showChildSeriesPopup(view);
            }
        });
    }

    private void initSearchButton()
    {
        final Button seriesButton = (Button) this.findViewById(R.id.btn_series);
        final EditText inputView = (EditText) this.findViewById(R.id.et_input);
        (
                (Button) this.findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                String seriesText = seriesButton.getText().toString();
                // The check reads the series button label that showSeriesName writes, not the
                // series field. An empty label shows a hint instead of searching.
                if (seriesText.equals(""))
                {
                    Toast.makeText(ExamSearchActivity.this, R.string.examination_two_hint, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    ExamSearchActivity.this.toggleTopLayout();
                    (new KeyboardUtils()).hideKeyboard(view);
                    Intent intent = new Intent(ExamSearchActivity.this, ExamListActivity.class);
                    intent.putExtra("moduleId", ExamSearchActivity.this.series.id);
                    // With no child series an empty string is sent rather than leaving the extra
                    // out.
                    intent.putExtra("childtypeId", ExamSearchActivity.this.childSeries != null ? childSeries.id : "");
                    // Passed as typed, and it may be empty.
                    intent.putExtra("searchKey", inputView.getText().toString());
                    ExamSearchActivity.this.startActivity(intent);
                }
            }
        });
    }

    private void resetFocus()
    {
        // Both branches of toggleTopLayout call this so the input loses focus after every toggle.
        this.findViewById(R.id.iv_request_focus).requestFocus();
        ((EditText) this.findViewById(R.id.et_input)).clearFocus();
    }

    private void registerRefreshReceiver()
    {
        this.receiver = new ExamSearchActivity.ExamSearchReceiver();
        // Any sender of this action string makes the history count reload.
        IntentFilter filter = new IntentFilter("fresh_examine_num_action");
        this.registerReceiver(this.receiver, filter);
    }

    /**
     * Clears the label, the selection and the built popup, so the next child tap builds a popup
     * for the current series.
     */
    public void clearChildSeries()
    {
        ((Button) this.findViewById(R.id.btn_child_series)).setText("");
        this.childSeries = null;
        this.childSeriesPopup = null;
    }

    /**
     * A null entity leaves the label unchanged.
     */
    public void showChildSeries(AttrEntity entity)
    {
        if (entity != null)
        {
            Button childButton = (Button) this.findViewById(R.id.btn_child_series);
            childButton.setText(entity.name);
        }
    }

    public void onSearchStateChanged(boolean state)
    {
    }

    public void setSeries(AttrEntity entity)
    {
        this.series = entity;
    }

    public void setChildSeries(AttrEntity entity)
    {
        this.childSeries = entity;
    }

    /**
     * Sets the label that the search button checks. entity must be non-null.
     */
    public void showSeriesName(AttrEntity entity)
    {
        ((Button) this.findViewById(R.id.btn_series)).setText(entity.name);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_examination);
        // Must come before loadHistoryCount and the popups, because they read activity.
        this.activity = this;
        this.applyBackground();
        this.registerRefreshReceiver();
        this.initTitleBar();
        this.loadHistoryCount();
        this.initFilters();
        this.initParentClick();
    }

    protected void onDestroy()
    {
        if (this.receiver != null)
        {
            this.unregisterReceiver(this.receiver);
        }

        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // keyCode 4 is KeyEvent.KEYCODE_BACK. A first press, not a repeat, re-shows a hidden top
        // layout and is consumed. Otherwise the default handling runs.
        if (keyCode == 4 && event.getRepeatCount() == 0)
        {
            if (this.toggleTopLayout())
            {
                return true;
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    class ExamSearchReceiver extends BroadcastReceiver
    {
        ExamSearchReceiver()
        {
        }

        public void onReceive(Context context, Intent intent)
        {
            // Runs on the main thread and restarts the count with a new background thread.
            ExamSearchActivity.this.loadHistoryCount();
        }


    }
}
