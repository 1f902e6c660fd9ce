/*
 * Walks the after-sales learning screens from the training hub. It filters and searches the
 * materials, shows a person's exam result in the list, praises or steps on an item, and opens the
 * item's detail, video and exam. Backend data is seeded through server.store and HctController
 * before the screens read it. server.store.submitted counts the evaluations the app actually sent.
 * The third test calls the controller directly to check how the backend counts repeated
 * evaluations.
 */
package com.garbelor.greenservice.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.garbelor.greenservice.LearningActivity;
import com.garbelor.greenservice.LearningListActivity;
import com.garbelor.greenservice.MainActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.StudyDetailActivity;
import com.garbelor.greenservice.TrainActivity;
import com.garbelor.greenservice.VideoPartsActivity;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.examine.PaperActivity;
import com.garbelor.greenservice.model.StudyEntity;

import org.junit.Test;

/**
 * After-sales learning: the training entry → after-sales training → learning materials → list → detail; praise
 * and step.
 */
public class AfterSalesLearningTest extends TrainTestBase {

	/**
	 * Each call logs in through openTrainHub and presses the learning materials entry.
	 */
	private LearningActivity openMaterials() {
		TrainActivity hub = openTrainHub(PHONE);
		click(hub, R.id.lyt_train_learning_materials);
		return follow(LearningActivity.class);
	}

	/**
	 * Type, child type and keyword find an item with the person's exam result; it is praised once, and its detail
	 * opens its exam.
	 */
	@Test
	public void searchPraiseAndDetail() {
		LearningActivity materials = openMaterials();
		// A failed exam record for P1001 and paper EP1 is stored before the search, so the found
		// item shows the failed status.
		com.alibaba.fastjson.JSONObject paper = new com.alibaba.fastjson.JSONObject();
		paper.put("personId", "P1001");
		paper.put("pageId", "EP1");
		paper.put("isPass", 0);
		server.store.submit("examRecord", paper);
		click(materials, R.id.btn_series);
		pick(popupList(), "空调维修");
		click(materials, R.id.btn_child_series);
		pick(popupList(), "故障代码");
		type(materials, R.id.et_input, "E1");
		click(materials, R.id.btn_search);
		LearningListActivity list = follow(LearningListActivity.class);
		ListView rows = list.findViewById(R.id.lst_default_list);
		// Positions count the list header, so row 1 is the first item.
		waitFor(() -> rows.getAdapter().getCount() == 3, "the list");
		assertTrue(rowText(rows, 1).startsWith("故障代码E1|"));
		assertEquals("未通过", ((android.widget.TextView) row(rows, 1).findViewById(R.id.tv_exam_status)).getText().toString());
		// Praising raises the item's count to 10 and is acknowledged by a toast.
		row(rows, 1).findViewById(R.id.img_praise).performClick();
		waitForToast("谢谢您的点评");
		assertEquals("10", ((StudyEntity) rows.getAdapter().getItem(1)).praises);
		// A step after the praise is refused with the already-evaluated toast, and the backend
		// still holds only one evaluation.
		row(rows, 1).findViewById(R.id.img_step).performClick();
		idle();
		waitForToast("您已经进行过评价");
		assertEquals(1, server.store.submitted("studyEvaluation").size());

		// Tapping row 1 opens that item's detail. This item has no related video, so its video
		// entry stays hidden.
		rows.performItemClick(row(rows, 1), 1, 1);
		StudyDetailActivity detail = follow(StudyDetailActivity.class);
		WebView content = detail.findViewById(R.id.wv_msg_contents);
		waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null, "the content");
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("高压保护"));
		assertEquals(android.view.View.GONE, detail.findViewById(R.id.lyt_study_video).getVisibility());
		// The exam entry starts the paper screen with the item's paper id.
		click(detail, R.id.lyt_study_examine);
		assertEquals("EP1", started(PaperActivity.class).getStringExtra("PaperId"));
	}

	/** The newest items open their detail; an evaluation given earlier comes back with the list. */
	@Test
	public void newestItemsAndEarlierEvaluation() {
		LearningActivity materials = openMaterials();
		// Sends an evaluation for P1001 on S101 before the list loads, so it comes back with the
		// list.
		new HctController(materials).addStudyCount("P1001", "S101", "0");
		ListView newest = materials.findViewById(R.id.lst_default_list);
		// The newest items load asynchronously; at least six must appear before one can be picked
		// by its title.
		waitFor(() -> newest.getAdapter() != null && newest.getAdapter().getCount() >= 6, "the newest items");
		pick(newest, "挂机安装步骤");
		StudyDetailActivity detail = follow(StudyDetailActivity.class);
		// This item has a related video, so its entry shows once the detail has loaded.
		waitFor(() -> detail.findViewById(R.id.lyt_study_video).isShown(), "the related video");
		click(detail, R.id.lyt_study_video);
		assertEquals("V201", started(VideoPartsActivity.class).getStringExtra("videoId"));

		// Searching with no filters lists every item.
		click(materials, R.id.btn_search);
		LearningListActivity list = follow(LearningListActivity.class);
		ListView rows = list.findViewById(R.id.lst_default_list);
		waitFor(() -> rows.getAdapter().getCount() == 8, "all items");
		// The item's position is not fixed, so the rows are scanned for the one whose first text
		// is its title.
		int s101 = 0;
		while (!rowText(rows, s101).startsWith("挂机安装步骤|")) {
			s101++;
		}
		// The step count includes the earlier evaluation. Because this person has already
		// evaluated the item, a praise is refused and nothing more is sent.
		assertEquals("2", ((StudyEntity) rows.getAdapter().getItem(s101)).step);
		row(rows, s101).findViewById(R.id.img_praise).performClick();
		waitForToast("您已经进行过评价");
		assertEquals(1, server.store.submitted("studyEvaluation").size());
	}

	/** The backend counts one evaluation a person and item, whatever comes later. */
	@Test
	public void evaluationCountedOncePerPersonAndItem() throws Exception {
		// Of the four calls, only P1001's first and P1002's may count, so P1001's later ones must
		// leave both totals unchanged.
		MainActivityV2 main = login(PHONE);
		HctController controller = new HctController(main);
		controller.addStudyCount("P1001", "S102", "1");
		controller.addStudyCount("P1001", "S102", "1");
		controller.addStudyCount("P1001", "S102", "0");
		controller.addStudyCount("P1002", "S102", "0");
		// Reads the item back through the controller; its extra field carries the StudyEntity.
		StudyEntity study = (StudyEntity) controller.getStudyDataById("S102").extra;
		assertEquals("4", study.praises);
		assertEquals("1", study.step);
	}
}
