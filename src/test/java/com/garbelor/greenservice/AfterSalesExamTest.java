/*
 * Walks an after-sales exam end to end against the backend's sample paper EP1, whose four
 * questions and answer keys give the scores traced below. One test answers every question and
 * submits, then checks the score, the result texts, the backend record, the per-question analysis
 * and the history count. The other test saves a half-done paper, resumes it from the history and
 * submits it. Both tests use openSearch and startPaper to log in, reach the exam search through
 * the training hub and open the paper. The answering and submit steps come from ExamTestBase.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.dao.ExamDao;
import com.garbelor.greenservice.examine.CountDownExamDetailActivity;
import com.garbelor.greenservice.examine.PaperActivity;
import com.garbelor.greenservice.examine.ResultsShowActivity;
import com.garbelor.greenservice.examine.SeeNotYetActivity;
import com.garbelor.greenservice.examine.ShowSituationListActivity;
import com.garbelor.greenservice.examine.WroExamDetailActivity;

import org.junit.Test;

/**
 * After-sales exams (exam-mobile!): search, paper list, paper, answering, answer sheet, submit, results, analysis,
 * review, history; reached through the training entry of the main menu and its after-sales training.
 */
public class AfterSalesExamTest extends ExamTestBase {

	/**
	 * Waiting for the history count to read "0" ensures the search screen's record request has
	 * returned before any filter is used. It also asserts that the user starts each test with no
	 * saved or submitted papers.
	 */
	private ExamSearchActivity openSearch() {
		TrainActivity train = openTrainHub(PHONE);
		click(train, R.id.lyt_train_examine);
		ExamSearchActivity search = follow(ExamSearchActivity.class);
		waitFor(() -> "0".equals(text(search, R.id.tv_exam_history)), "the record count");
		return search;
	}

	/** Module 空调售后, series 家用空调, the key typed: the list holds paper EP1 (家用空调维修基础) only. */
	private CountDownExamDetailActivity startPaper(ExamSearchActivity search) {
		// Each popup takes its first row: the first module, then the first series under it, which
		// the assertion pins to 家用空调.
		click(search, R.id.btn_series);
		pickInPopup(0);
		click(search, R.id.btn_child_series);
		pickInPopup(0);
		assertEquals("家用空调", text(search, R.id.btn_child_series));
		type(search, R.id.et_input, "维修");
		click(search, R.id.btn_search);
		ExamListActivity list = follow(ExamListActivity.class);
		tapRow(list, R.id.lst_default_list, 1);
		assertEquals(1, rows((ListView) list.findViewById(R.id.lst_default_list)));
		PaperActivity paper = follow(PaperActivity.class);
		assertEquals("家用空调维修基础", text(paper, R.id.paper_title));
		// Total 20 and pass mark 12 are the numbers the scores in both tests are measured against.
		assertEquals("20", text(paper, R.id.tv_score));
		assertEquals("12", text(paper, R.id.tv_qualified_score));
		click(paper, R.id.btn_start);
		return follow(CountDownExamDetailActivity.class);
	}

	@Test
	public void answerSubmitAndSeeTheScoreAndTheAnalysis() {
		ExamSearchActivity search = openSearch();
		CountDownExamDetailActivity exam = startPaper(search);
		answer(exam, R.id.rg_single_topic_selection, 1); // B: right, 5
		assertEquals(string(R.string.q_type_1_1), text(exam, R.id.tv_title));
		next(exam);
		answer(exam, R.id.lyt_multiple_choice, 0); // A of A;C: half right, 2.5
		next(exam);
		answer(exam, R.id.rg_true_or_false, 1); // 错误 (B) against A: wrong
		next(exam);
		fillIn(exam, "r32"); // R32, case ignored: right, 5
		// On the last question this button leads to the answer sheet, not to another question.
		click(exam, R.id.btn_right);

		SeeNotYetActivity sheet = follow(SeeNotYetActivity.class);
		// The sheet has one cell per question, answered or not.
		assertEquals(4, ((GridView) sheet.findViewById(R.id.gv_not_yet)).getAdapter().getCount());
		// With all four questions answered, the confirmation shows the all-answered hint rather
		// than the count of blanks seen in the resume test.
		assertEquals(string(R.string.make_sure_dialog_content_total_hint), confirmSubmit(sheet));
		waitForToast("提交成功!");
		ResultsShowActivity results = follow(ResultsShowActivity.class);
		assertEquals("12", text(results, R.id.tv_score)); // 12.5, rounded half-even
		// 12 reaches the pass mark of 12, so the pass tip shows.
		assertEquals(string(R.string.exam_tips_pass), text(results, R.id.exam_tips));
		// The half-right multiple choice counts as wrong. That leaves right 2 (single choice,
		// fill-in) and wrong 2 (multiple choice, true/false), so the ratio is 2 / 4 = 50.00%.
		assertEquals(string(R.string.exam_right_num) + 2 + string(R.string.exam_result_unit),
				text(results, R.id.tv_right_num));
		assertEquals(string(R.string.exam_wrong_num) + 2 + string(R.string.exam_result_unit),
				text(results, R.id.tv_wrong_num));
		assertEquals(string(R.string.exam_right_percent) + "50.00%", text(results, R.id.tv_ratio));
		// the staff role the main screen fetched: an installer and repairer keeps learning
		assertEquals(string(R.string.exam_right_button_paper), text(results, R.id.btn_right));
		// The backend record holds the rounded score 12, not 12.5, along with the pass flag 1.
		JSONObject record = records("examRecord").get(0);
		assertEquals("EP1 P1001 12 1 6", record.getString("pageId") + " " + record.getString("personId") + " "
				+ record.getString("score") + " " + record.getString("isPass") + " " + record.getString("staffRole"));

		click(results, R.id.btn_show_situation_lst);
		ShowSituationListActivity situation = follow(ShowSituationListActivity.class);
		// Submitted 4, right 2, wrong 2, empty 0, which matches the counts on the result screen.
		assertEquals("4 2 2 0", text(situation, R.id.tv_sub_num) + " " + text(situation, R.id.tv_right_num) + " "
				+ text(situation, R.id.tv_wrong_num) + " " + text(situation, R.id.tv_empty_num));
		GridView grid = situation.findViewById(R.id.gv_not_yet);
		// Cell 1 is the multiple-choice question. Its view is taken from the adapter rather than
		// from the grid's children, so the click needs no layout pass.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.lyt_selector).performClick();
		WroExamDetailActivity review = follow(WroExamDetailActivity.class);
		View page = page(review);
		assertEquals(View.VISIBLE, page.findViewById(R.id.lyt_answer).getVisibility());
		assertEquals(string(R.string.answer_header_hint) + "A;C", pageText(review, R.id.tv_answer));
		// The user's pick A is shown checked but can't be changed, while the key line reads A;C.
		assertTrue(checked(review, R.id.lyt_multiple_choice, 0));
		assertFalse(((ViewGroup) page.findViewById(R.id.lyt_multiple_choice)).getChildAt(0).isClickable());

		// Back from the results returns to the search screen, whose count must then show the
		// submitted paper.
		click(results, R.id.btn_back);
		waitFor(() -> "1".equals(text(search, R.id.tv_exam_history)), "the record count after the submit");
		click(search, R.id.lyt_exam_history);
		ExamHistoryListActivity history = follow(ExamHistoryListActivity.class);
		assertPassedRecord(history, 12);
	}

	@Test
	public void aSavedPaperResumesFromTheHistory() {
		ExamSearchActivity search = openSearch();
		CountDownExamDetailActivity exam = startPaper(search);
		// The true/false question is skipped below by calling next twice without answering, so
		// this paper holds three answers.
		answer(exam, R.id.rg_single_topic_selection, 1); // B: right
		next(exam);
		answer(exam, R.id.lyt_multiple_choice, 0);
		answer(exam, R.id.lyt_multiple_choice, 2); // A;C: right
		next(exam);
		next(exam);
		fillIn(exam, "r32"); // right
		// Back in mid-exam asks whether to keep the paper; the positive button saves it locally
		// and closes the exam.
		click(exam, R.id.btn_back);
		dialogButton(DialogInterface.BUTTON_POSITIVE); // save
		waitFor(exam::isFinishing, "the exam screen to close");
		// The history count includes locally saved papers, not only submitted ones.
		waitFor(() -> "1".equals(text(search, R.id.tv_exam_history)), "the saved paper in the count");

		click(search, R.id.lyt_exam_history);
		ExamHistoryListActivity history = follow(ExamHistoryListActivity.class);
		tapRow(history, R.id.lst_default_list, 1);
		View row = row(history, R.id.lst_default_list, 1);
		// The row of a saved, unsubmitted paper shows the cache marker and "-" instead of a score.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_cache).getVisibility());
		assertEquals("-", ((TextView) row.findViewById(R.id.tv_score)).getText().toString());
		PaperActivity paper = follow(PaperActivity.class);
		click(paper, R.id.btn_start);
		exam = follow(CountDownExamDetailActivity.class);
		waitForQuestions(exam);
		// The single-choice pick and the fill-in text are restored from the saved paper.
		assertTrue(checked(exam, R.id.rg_single_topic_selection, 1));
		next(exam);
		assertFalse(checked(exam, R.id.lyt_multiple_choice, 0)); // multiple-choice picks are not kept
		next(exam);
		next(exam);
		assertEquals("r32", pageText(exam, R.id.et_answer_input));
		click(exam, R.id.btn_right);

		SeeNotYetActivity sheet = follow(SeeNotYetActivity.class);
		// Two blanks are reported: the true/false question never answered and the multiple choice
		// whose picks were not kept.
		assertEquals(string(R.string.make_sure_dialog_content_header_hint) + 2
				+ string(R.string.make_sure_dialog_content_footer_hint), confirmSubmit(sheet));
		ResultsShowActivity results = follow(ResultsShowActivity.class);
		// The kept fill-in text is shown again but not scored again: only the single choice counts.
		assertEquals("5", text(results, R.id.tv_score));
		// 5 is below the pass mark of 12, so the fail tip shows.
		assertEquals(string(R.string.exam_tips_fail), text(results, R.id.exam_tips));
		assertEquals(5, records("examRecord").get(0).getIntValue("score"));
		// After the submit, the locally saved paper of the person is deleted, so the count drops
		// to zero.
		waitFor(() -> new ExamDao(results).countPapersByPersonId("P1001") == 0, "the saved paper deleted");
	}
}
