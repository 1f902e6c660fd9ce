/*
 * Shows three fixed tip images in a ViewFlow pager, starting on the first, after clearing
 * swipeEnabled before the layout is set.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.view.View;

import com.garbelor.greenservice.model.TipsEntity;
import com.garbelor.greenservice.ui.adapter.TipsAdapter;

import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

public class TipsActivity extends BaseActivity {

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeEnabled = false;
        setContentView(R.layout.activity_tips);

        setupPlaceholder();
        initViewFlow();
    }

    private void setupPlaceholder() {
    }

    private void initViewFlow() {
        ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        ArrayList<TipsEntity> mTipsList = buildTipsList();

        TipsAdapter adapter = new TipsAdapter(this, mTipsList);
        // The adapter and the page count come from the same list, so both agree on three pages.
        viewFlow.a(adapter, mTipsList.size());
        viewFlow.setSelection(0);

        // The switch listener is empty, so changing pages has no side effects here.
        viewFlow.setOnViewSwitchListener(new ViewFlow.b() {
            @Override
            public void a(View view, int position) {

            }
        });
    }

    /**
     * Builds the pages in display order, one TipsEntity per drawable.
     */
    private ArrayList<TipsEntity> buildTipsList() {
        ArrayList<TipsEntity> list = new ArrayList<TipsEntity>();

        TipsEntity tips = new TipsEntity();
        tips.drawable_id = R.drawable.ic_tips_1;
        list.add(tips);

        TipsEntity tips1 = new TipsEntity();
        tips1.drawable_id = R.drawable.ic_tips_2;
        list.add(tips1);

        TipsEntity tips2 = new TipsEntity();
        tips2.drawable_id = R.drawable.ic_tips_3;
        list.add(tips2);

        return list;
    }

}
