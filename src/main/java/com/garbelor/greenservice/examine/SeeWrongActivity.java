/*
 * Displays, in a grid, the exam entries carried by the launching intent, under a title bar whose
 * back button closes the screen. onCreate sets the layout first so the view lookups that follow
 * can find their ids. It then reads the entity extra, wires the title bar and the parent's finish
 * receiver, and hands the entity's data list to an adapter built on the grid.
 */
package com.garbelor.greenservice.examine;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.ParentActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.AllExamListEntity;
import com.garbelor.greenservice.ui.adapter.ExamDoneListAdapter;

import java.util.List;

/**
 * 
 * @category 查看错题界面
 * 
 * 
 */
public class SeeWrongActivity extends ParentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_not_yet_activity);
		// The intent must carry this extra under this key; if it is absent the cast yields null
		// and reading dataList below throws.
		AllExamListEntity viewBean = (AllExamListEntity) getIntent()
				.getSerializableExtra("AllExamListEntity");
		initTitleButtonBar();
		initFinshExamineActivityReceiver();
		initWindow(viewBean.dataList);
	}

	private void initTitleButtonBar() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(this.getString(R.string.train_examine));
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWindow(List<AllExamListEntity.ExamEntity> datas) {
		GridView main = (GridView) findViewById(R.id.gv_not_yet);
		new ExamDoneListAdapter(this, main, datas);
	}

}
