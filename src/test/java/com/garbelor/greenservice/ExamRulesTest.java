/*
 * Opens the exam answering screen on paper EP2, loaded from the fake backend, and checks how each
 * answer is scored, the submit path through the answer sheet and results screen, and the error
 * paths. startEP2 logs in and launches the screen directly with a paper entity whose pass mark is
 * set on the client. Scores are read from the ViewFlow adapter's question objects, and results
 * between screens are passed back by hand with receiveResult. Backend errors are made by changing
 * the server's stored exams.json during a test.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.examine.CountDownExamDetailActivity;
import com.garbelor.greenservice.examine.PaperActivity;
import com.garbelor.greenservice.examine.ResultsShowActivity;
import com.garbelor.greenservice.examine.SeeNotYetActivity;
import com.garbelor.greenservice.examine.SeeWrongActivity;
import com.garbelor.greenservice.model.AllExamListEntity;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.ExamSubEntity;

import org.junit.Test;
import org.taptwo.android.widget.ViewFlow;

import java.util.ArrayList;

/**
 * The rules the exam screens score by, as the code has them, and their error paths. The answering screen is opened
 * here with the paper the paper screen hands it ("PagerEntity"); paper EP2 has: 1 single (key C, 4 points),
 * 2 multiple (A;B;D, 3), 3 multiple (B;C, 6), 4 true/false (B, 5), 5 fill-in ("15", 3); pass mark 14.
 */
public class ExamRulesTest extends ExamTestBase {

	private CountDownExamDetailActivity startEP2() {
		login(PHONE);
		ExamPaperEntity paper = new ExamPaperEntity();
		paper.id = "EP2";
		// The pass mark comes from this entity, not from the backend.
		paper.passScore = 14;
		CountDownExamDetailActivity exam = launch(CountDownExamDetailActivity.class,
				new Intent(app, CountDownExamDetailActivity.class).putExtra("PagerEntity", paper));
		waitForQuestions(exam);
		return exam;
	}

	private static String scored(CountDownExamDetailActivity exam, int question) {
		ExamSubEntity sub = (ExamSubEntity) ((ViewFlow) exam.findViewById(R.id.viewflow)).getAdapter().getItem(question);
		// A question never scored gives an empty result, so the string starts with a space, as in
		// " 0.0".
		return sub.inputAnswerResult + " " + sub.inputAnswerScore;
	}

	@Test
	public void eachQuestionTypeScoresByItsRule() {
		CountDownExamDetailActivity exam = startEP2();
		answer(exam, R.id.rg_single_topic_selection, 0);
		assertEquals("all.wrong 0.0", scored(exam, 0));
		answer(exam, R.id.rg_single_topic_selection, 2);
		assertEquals("all.right 4.0", scored(exam, 0));
		next(exam);
		// A multiple choice scores as soon as its page is built: untouched, it is already wrong.
		assertEquals("all.wrong 0.0", scored(exam, 1));
		// Each tap on a multiple-choice option toggles it: tap 2 adds C, tap 0 adds A, a second
		// tap on 2 drops C and leaves A, then taps 1 and 3 add B and D.
		answer(exam, R.id.lyt_multiple_choice, 2); // C only
		assertEquals("all.wrong 0.0", scored(exam, 1));
		answer(exam, R.id.lyt_multiple_choice, 0); // A and C: a wrong pick spoils a right one
		assertEquals("all.wrong 0.0", scored(exam, 1));
		answer(exam, R.id.lyt_multiple_choice, 2); // A alone: half the points
		// A correct but partial pick earns half: 3 points / 2 = 1.5.
		assertEquals("half.right 1.5", scored(exam, 1));
		answer(exam, R.id.lyt_multiple_choice, 1);
		answer(exam, R.id.lyt_multiple_choice, 3); // A, B, D
		assertEquals("all.right 3.0", scored(exam, 1));
		next(exam);
		next(exam);
		answer(exam, R.id.rg_true_or_false, 0); // the first option is A
		assertEquals("all.wrong 0.0", scored(exam, 3));
		answer(exam, R.id.rg_true_or_false, 1);
		assertEquals("all.right 5.0", scored(exam, 3));
		next(exam);
		assertEquals(" 0.0", scored(exam, 4)); // an untouched fill-in is not scored
		// The trailing space makes the answer wrong, so the match is exact with no trimming.
		fillIn(exam, "15 ");
		assertEquals("all.wrong 0.0", scored(exam, 4));
		fillIn(exam, "15");
		assertEquals("all.right 3.0", scored(exam, 4));
	}

	@Test
	public void thePassMarkIsCheckedOnTheUnroundedTotal() {
		CountDownExamDetailActivity exam = startEP2();
		answer(exam, R.id.rg_single_topic_selection, 2); // 4
		next(exam);
		answer(exam, R.id.lyt_multiple_choice, 0); // 1.5
		next(exam);
		next(exam); // question 3 left unanswered
		answer(exam, R.id.rg_true_or_false, 1); // 5
		next(exam);
		// 4 + 1.5 + 0 + 5 + 3 = 13.5, under the pass mark of 14.
		fillIn(exam, "15"); // 3: 13.5 in all
		click(exam, R.id.btn_right);
		SeeNotYetActivity sheet = follow(SeeNotYetActivity.class);
		// The sheet marks question 3 unanswered; tapping it goes back to it.
		GridView grid = sheet.findViewById(R.id.gv_not_yet);
		// Position 2 is question 3, since grid positions start at 0.
		View cell = grid.getAdapter().getView(2, null, grid);
		// The cell is checked by the resource id its background drawable was created from.
		assertEquals(shadowOf(app.getDrawable(R.drawable.not_yet_color)).getCreatedFromResId(),
				shadowOf(cell.findViewById(R.id.tv_index).getBackground()).getCreatedFromResId());
		cell.findViewById(R.id.lyt_selector).performClick();
		assertTrue(sheet.isFinishing());
		// The sheet's result is handed back by hand, since Robolectric does not deliver it to the
		// exam screen.
		shadowOf(exam).receiveResult(new Intent(exam, SeeNotYetActivity.class), shadowOf(sheet).getResultCode(),
				shadowOf(sheet).getResultIntent());
		idle();
		assertTrue(pageText(exam, R.id.tv_subject).startsWith("3/5"));
		click(exam, R.id.btn_right);
		sheet = follow(SeeNotYetActivity.class);
		// The confirm text puts the number of unanswered questions, still 1, between the header
		// and the footer.
		assertEquals(string(R.string.make_sure_dialog_content_header_hint) + 1
				+ string(R.string.make_sure_dialog_content_footer_hint), confirmSubmit(sheet));
		ResultsShowActivity results = follow(ResultsShowActivity.class);
		// 13.5 shows as 14 (half-even) and is sent as 14, yet fails the pass mark of 14.
		assertEquals("14 " + string(R.string.exam_tips_fail), text(results, R.id.tv_score) + " "
				+ text(results, R.id.exam_tips));
		// 60.00% equals 3 of 5, the number of questions answered fully right in this run.
		assertEquals(string(R.string.exam_right_percent) + "60.00%", text(results, R.id.tv_ratio));
		JSONObject record = records("examRecord").get(0);
		// The stored record has score 14 and isPass 0.
		assertEquals("14 0", record.getString("score") + " " + record.getString("isPass"));
	}

	@Test
	public void aSubmitTheBackendRefusesStaysOnTheAnswerSheet() {
		CountDownExamDetailActivity exam = startEP2();
		answer(exam, R.id.rg_single_topic_selection, 2);
		click(exam, R.id.btn_right);
		SeeNotYetActivity sheet = follow(SeeNotYetActivity.class);
		// The paper is withdrawn on the backend meanwhile.
		server.store.data("exams.json").getJSONObject("exam").getJSONArray("papers")
				.removeIf(p -> "EP2".equals(((JSONObject) p).getString("id")));
		confirmSubmit(sheet);
		waitForToast(string(R.string.net_error_hint));
		assertTrue(records("examRecord").isEmpty());
		// After the refusal nothing is recorded and the sheet stays open, so the user can try
		// again.
		assertFalse(sheet.isFinishing());
	}

	@Test
	public void aPaperTheBackendDoesNotKnow() {
		login(PHONE);
		PaperActivity paper = launch(PaperActivity.class, new Intent(app, PaperActivity.class).putExtra("PaperId", "EP9"));
		waitForToast(string(R.string.empty));
		click(paper, R.id.btn_start); // not wired without a paper
		// Goes through every activity started so far and checks that none is the exam screen.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
			assertFalse(started.getComponent().getClassName().endsWith("CountDownExamDetailActivity"));
		}

		ExamPaperEntity unknown = new ExamPaperEntity();
		unknown.id = "EP9";
		CountDownExamDetailActivity exam = launch(CountDownExamDetailActivity.class,
				new Intent(app, CountDownExamDetailActivity.class).putExtra("PagerEntity", unknown));
		waitFor(() -> exam.findViewById(R.id.lyt_default_reload).getVisibility() == View.VISIBLE, "the reload view");
		// Published meanwhile: the reload button loads it.
		JSONObject published = (JSONObject) server.store.data("exams.json").getJSONObject("exam").getJSONArray("papers")
				.getJSONObject(2).clone();
		published.put("id", "EP9");
		server.store.data("exams.json").getJSONObject("exam").getJSONArray("papers").add(published);
		click(exam, R.id.btn_default_reload);
		waitForQuestions(exam);
		// Once the questions load, the reload view is hidden again.
		assertEquals(View.GONE, exam.findViewById(R.id.lyt_default_reload).getVisibility());
	}

	/** Started by no screen; it opens with its extra (the done questions) and closes by its back button. */
	@Test
	public void seeWrongOpensWithItsExtra() {
		AllExamListEntity done = new AllExamListEntity();
		done.dataList = new ArrayList<AllExamListEntity.ExamEntity>();
		AllExamListEntity.ExamEntity chosenWrong = new AllExamListEntity.ExamEntity();
		// Key A against the chosen answer B, a wrongly answered question.
		chosenWrong.rightAnswer = "A";
		chosenWrong.inputAnswerList = new ArrayList<String>();
		chosenWrong.inputAnswerList.add("B");
		done.dataList.add(chosenWrong);
		SeeWrongActivity wrong = launch(SeeWrongActivity.class,
				new Intent(app, SeeWrongActivity.class).putExtra("AllExamListEntity", done));
		assertEquals(string(R.string.train_examine), text(wrong, R.id.tv_title));
		GridView grid = wrong.findViewById(R.id.gv_not_yet);
		// The wrong answer's cell uses the same not_yet_color background as an unanswered one on
		// the answer sheet.
		assertEquals(shadowOf(app.getDrawable(R.drawable.not_yet_color)).getCreatedFromResId(),
				shadowOf(grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_index).getBackground()).getCreatedFromResId());
		click(wrong, R.id.btn_back);
		assertTrue(wrong.isFinishing());
	}
}
