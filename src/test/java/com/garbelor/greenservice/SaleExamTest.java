/*
 * Walks the sale exam screens against the test server. The path runs from tile 17 of the main menu
 * through the exam hub, its filters and record count, the paper list and the paper, into the
 * countdown exam where the questions are answered. It then goes through the answer sheet, the
 * results, the per-question grid and the review, and on to the history of records and saved
 * papers. The step comments trace the scores: each right answer is worth 5. Records the app posts
 * are read back with records("saleExamRecord"). The hub stays open under the later screens, so its
 * record count is checked again once they close.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.dao.TerminalExamDao;
import com.garbelor.greenservice.model.BookListEntity;

import org.junit.Test;

/**
 * Sale exams (sale-exam-mobile!): from the terminal training tile of the main menu through the exam hub (recent
 * papers, module/series/time filters, record count), the paper list, the paper, answering, the answer sheet, the
 * results, the analysis and the review; a paper opened from a study detail; a saved paper resumed from the history.
 */
public class SaleExamTest extends ExamTestBase {

	private TerminalExamActivity openHub() {
		MainActivityV2 main = login(PHONE);
		openTile(main, 17);
		TerminalTrainActivity train = follow(TerminalTrainActivity.class);
		click(train, R.id.lyt_terminal_examination);
		TerminalExamActivity hub = follow(TerminalExamActivity.class);
		// The record count and the recent papers load separately, so both are awaited; the count
		// is 0 because nothing has been submitted yet.
		waitFor(() -> "0".equals(text(hub, R.id.tv_exam_history)), "the record count");
		ListView recent = hub.findViewById(R.id.lst_default_list);
		waitFor(() -> rows(recent) == 4, "the recent papers");
		return hub;
	}

	@Test
	public void answerSubmitAndSeeTheScoreAndTheAnalysis() {
		TerminalExamActivity hub = openHub();
		// The newest paper comes first among the recent ones.
		assertEquals("空调导购话术", ((TextView) row(hub, R.id.lst_default_list, 0).findViewById(R.id.tv_msg_title))
				.getText().toString());
		click(hub, R.id.btn_series);
		pickInPopup(0); // 门店导购
		click(hub, R.id.btn_child_series);
		pickInPopup(0); // 空调导购
		click(hub, R.id.btn_time);
		pickInPopup(0); // a week: SP2 (20 days old) drops out
		assertEquals(string(R.string.terminal_train_one_week), text(hub, R.id.btn_time));
		click(hub, R.id.btn_search);
		TerminalExamineListActivity list = follow(TerminalExamineListActivity.class);
		tapRow(list, R.id.lst_default_list, 1);
		assertEquals(1, rows((ListView) list.findViewById(R.id.lst_default_list)));
		TerminalPaperActivity paper = follow(TerminalPaperActivity.class);
		// Title, full score 20 and pass mark 12 of the chosen paper.
		assertEquals("空调导购话术 20 12", text(paper, R.id.paper_title) + " " + text(paper, R.id.tv_score) + " "
				+ text(paper, R.id.tv_qualified_score));
		click(paper, R.id.btn_start);

		TerminalCountDownExamDetailActivity exam = follow(TerminalCountDownExamDetailActivity.class);
		// Choice indexes start at 0, so 1 is B.
		answer(exam, R.id.rg_single_topic_selection, 1); // B: right, 5
		next(exam);
		answer(exam, R.id.lyt_multiple_choice, 0);
		answer(exam, R.id.lyt_multiple_choice, 1);
		answer(exam, R.id.lyt_multiple_choice, 3); // A;B;D: right, 5
		next(exam);
		answer(exam, R.id.rg_true_or_false, 1); // B against A: wrong
		next(exam);
		fillIn(exam, "1.5"); // right, 5
		// On the last question this button opens the answer sheet.
		click(exam, R.id.btn_right);
		TerminalSeeNotYetActivity sheet = follow(TerminalSeeNotYetActivity.class);
		// All four questions are answered, so the confirm text is the total variant rather than
		// the one that counts unanswered questions.
		assertEquals(string(R.string.make_sure_dialog_content_total_hint), confirmSubmit(sheet));
		waitForToast("提交成功!");

		TerminalResultsShowActivity results = follow(TerminalResultsShowActivity.class);
		// Three right answers at 5 each make 15, which reaches the pass mark of 12; 3 of 4 right
		// is 75.00%.
		assertEquals("15", text(results, R.id.tv_score));
		assertEquals(string(R.string.exam_tips_pass), text(results, R.id.exam_tips));
		assertEquals(string(R.string.exam_right_percent) + "75.00%", text(results, R.id.tv_ratio));
		JSONObject record = records("saleExamRecord").get(0);
		assertEquals("SP1 P1001 15 1", record.getString("pageId") + " " + record.getString("personId") + " "
				+ record.getString("score") + " " + record.getString("isPass"));
		click(results, R.id.btn_show_situation_lst);
		TerminalShowSituationListActivity situation = follow(TerminalShowSituationListActivity.class);
		// Answered 4, right 3, wrong 1, blank 0.
		assertEquals("4 3 1 0", text(situation, R.id.tv_sub_num) + " " + text(situation, R.id.tv_right_num) + " "
				+ text(situation, R.id.tv_wrong_num) + " " + text(situation, R.id.tv_empty_num));
		GridView grid = situation.findViewById(R.id.gv_not_yet);
		// Cell 2 is the third question, the true/false one answered B; its review shows the right
		// answer A and keeps B checked.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.lyt_selector).performClick();
		TerminalWroExamDetailActivity review = follow(TerminalWroExamDetailActivity.class);
		assertEquals(string(R.string.answer_header_hint) + "A", pageText(review, R.id.tv_answer));
		assertTrue(checked(review, R.id.rg_true_or_false, 1));
		assertEquals(string(R.string.q_type_2), text(review, R.id.tv_title));

		// Back from the results returns to the hub, which reloads its count to include the new
		// record.
		click(results, R.id.btn_back);
		waitFor(() -> "1".equals(text(hub, R.id.tv_exam_history)), "the record count after the submit");
		click(hub, R.id.lyt_exam_history);
		TerminalExamHistoryListActivity history = follow(TerminalExamHistoryListActivity.class);
		assertPassedRecord(history, 15);
	}

	/**
	 * A study detail opens the paper by its id (extra "PaperId"); the paper lists its related books that are on
	 * the device; the chain then runs as from the list.
	 */
	@Test
	public void aPaperOpenedFromAStudyDetail() {
		login(PHONE);
		BookListEntity.BookEntity downloaded = new BookListEntity.BookEntity();
		downloaded.id = "B102";
		downloaded.bookName = downloaded.displayName = "空调促销政策汇编";
		// Only B102 is added to the library, so the paper lists it alone among its related books.
		new LibraryDao(app).insertBook(downloaded); // B103, the other related book, is not on the device
		TerminalPaperActivity paper = launch(TerminalPaperActivity.class,
				new Intent(app, TerminalPaperActivity.class).putExtra("PaperId", "SP2"));
		waitFor(() -> "空调促销活动规则".equals(text(paper, R.id.paper_title)), "the paper");
		ListView books = paper.findViewById(R.id.relate_materials_lv);
		assertEquals(1, books.getAdapter().getCount());
		assertEquals("空调促销政策汇编", ((TextView) books.getAdapter().getView(0, null, books)
				.findViewById(R.id.related_book_name)).getText().toString());
		assertEquals(View.VISIBLE, paper.findViewById(R.id.tips_tv).getVisibility());
		click(paper, R.id.btn_start);
		TerminalCountDownExamDetailActivity exam = follow(TerminalCountDownExamDetailActivity.class);
		answer(exam, R.id.rg_true_or_false, 1); // B against A: wrong
		click(exam, R.id.btn_right);
		confirmSubmit(follow(TerminalSeeNotYetActivity.class));
		TerminalResultsShowActivity results = follow(TerminalResultsShowActivity.class);
		// The only answer is wrong, so the score is 0, below the pass mark, and the record has
		// isPass 0.
		assertEquals("0 " + string(R.string.exam_tips_fail), text(results, R.id.tv_score) + " "
				+ text(results, R.id.exam_tips));
		assertEquals("SP2 0", records("saleExamRecord").get(0).getString("pageId") + " "
				+ records("saleExamRecord").get(0).getString("isPass"));
	}

	@Test
	public void savingAPaperWhoseQuestionsDidNotLoadLeavesIt() {
		// The server stops after the paper has loaded but before the questions load, so the exam
		// shows the reload layout; saving must still close the screen.
		tapRow(openHub(), R.id.lst_default_list, 0);
		TerminalPaperActivity paper = follow(TerminalPaperActivity.class);
		server.stop();
		click(paper, R.id.btn_start);
		TerminalCountDownExamDetailActivity exam = follow(TerminalCountDownExamDetailActivity.class);
		waitFor(() -> exam.findViewById(R.id.lyt_default_reload).getVisibility() == View.VISIBLE, "the failed load");
		click(exam, R.id.btn_back);
		dialogButton(DialogInterface.BUTTON_POSITIVE); // save
		waitFor(exam::isFinishing, "the exam screen to close");
	}

	@Test
	public void aSavedPaperResumesFromTheHistory() {
		TerminalExamActivity hub = openHub();
		tapRow(hub, R.id.lst_default_list, 0); // the newest: SP1
		TerminalPaperActivity paper = follow(TerminalPaperActivity.class);
		click(paper, R.id.btn_start);
		TerminalCountDownExamDetailActivity exam = follow(TerminalCountDownExamDetailActivity.class);
		answer(exam, R.id.rg_single_topic_selection, 1); // B: right
		click(exam, R.id.btn_back);
		dialogButton(DialogInterface.BUTTON_POSITIVE); // save
		waitFor(exam::isFinishing, "the exam screen to close");
		// A saved paper counts in the hub's record count just like a submitted one.
		waitFor(() -> "1".equals(text(hub, R.id.tv_exam_history)), "the saved paper in the count");

		click(hub, R.id.lyt_exam_history);
		TerminalExamHistoryListActivity history = follow(TerminalExamHistoryListActivity.class);
		tapRow(history, R.id.lst_default_list, 1);
		// tv_cache shows on the history row of a saved paper.
		assertEquals(View.VISIBLE, row(history, R.id.lst_default_list, 1).findViewById(R.id.tv_cache).getVisibility());
		paper = follow(TerminalPaperActivity.class);
		click(paper, R.id.btn_start);
		exam = follow(TerminalCountDownExamDetailActivity.class);
		waitForQuestions(exam);
		// The saved answer B is restored when the exam is resumed.
		assertTrue(checked(exam, R.id.rg_single_topic_selection, 1));
		click(exam, R.id.btn_right);
		TerminalSeeNotYetActivity sheet = follow(TerminalSeeNotYetActivity.class);
		// Three questions remain unanswered, so the confirm message puts 3 between its header and
		// footer.
		assertEquals(string(R.string.make_sure_dialog_content_header_hint) + 3
				+ string(R.string.make_sure_dialog_content_footer_hint), confirmSubmit(sheet));
		TerminalResultsShowActivity results = follow(TerminalResultsShowActivity.class);
		// Only the restored right answer scores: 5.
		assertEquals("5", text(results, R.id.tv_score));
		assertEquals(5, records("saleExamRecord").get(0).getIntValue("score"));
		// Submitting deletes the saved copy from the device, leaving no saved paper for P1001.
		waitFor(() -> new TerminalExamDao(results).countPapersByPersonId("P1001") == 0, "the saved paper deleted");
	}
}
