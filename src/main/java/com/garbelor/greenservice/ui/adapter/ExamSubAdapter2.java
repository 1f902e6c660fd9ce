/*
 * Builds one page per exam question for a ViewFlow, rendering it as single choice, multiple
 * choice, true/false or fill-in by its type code, and records and scores the answer on the
 * ExamSubEntity itself. getView inflates a fresh page, and bindItem splits the option, wrongAnswer
 * and answer strings on ';' before picking a show method for the type. Each show method rebuilds
 * its widgets, restores the stored answer, attaches listeners that write inputAnswer or
 * inputAnswerList and rescore, and checks the recorded wrong answer. Scoring happens only when the
 * hosting activity is a TerminalCountDownExamDetailActivity, and readOnly disables input and shows
 * the answer panel.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TerminalCountDownExamDetailActivity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

public class ExamSubAdapter2 extends BaseAdapter {
	/**
	 * Read and written only through getPosition and setPosition; getView uses its own position
	 * argument instead.
	 */
	private int position = 0;

	/**
	 * Maps an option index to the letter stored as an answer: index 0 gives "A", index 2 gives
	 * "C". The restore and mark helpers skip indexes past these 26 entries.
	 */
	private String[] optionLabels = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	/**
	 * Letters recorded for true/false picks; scoreTrueFalse maps a stored "y" to index 0 ("A") and
	 * "n" to index 1 ("B").
	 */
	private String[] trueFalseLabels = { "A", "B" };

	/**
	 * Starts as true, so widgets are non-clickable and the answer panel shows until
	 * setReadOnly(false) is called before pages are built.
	 */
	private boolean readOnly = true;
	private Activity activity;
	private ViewFlow viewFlow;
	private List<ExamSubEntity> entities;
	private LayoutInflater inflater;

	public ExamSubAdapter2(Activity activity, ViewFlow viewFlow,
			List<ExamSubEntity> entities, String inputAnswer) {
		super();

		this.activity = activity;
		this.viewFlow = viewFlow;
		this.entities = entities;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Fills the three answer lists the show methods read, so it must run before them; option,
	 * wrongAnswer and answer must be non-null. A type outside "1" to "4" leaves all four
	 * containers at their layout-defined visibility.
	 */
	private void bindItem(View parentView, final ExamSubEntity entity) {

		RadioGroup rgSingleTopicSelection = (RadioGroup) parentView
				.findViewById(R.id.rg_single_topic_selection);
		LinearLayout lytMultipleChoice = (LinearLayout) parentView
				.findViewById(R.id.lyt_multiple_choice);
		RadioGroup rgTrueOrFalse = (RadioGroup) parentView
				.findViewById(R.id.rg_true_or_false);
		LinearLayout lytFillInTheBlanks = (LinearLayout) parentView
				.findViewById(R.id.lyt_fill_in_the_blanks);

		// prepare offer answer, wrong answer, right answer list
		entity.offerAnswerList = splitAnswers(entity.option);
		entity.wrongAnswerList = splitAnswers(entity.wrongAnswer);
		entity.rightAnswerList = splitAnswers(entity.answer);

		// 试题类型,单选1/多选2/判断3/填空4
		if (entity.type.equals("1")) {
			// radio
			showSingleChoice(parentView, entity, rgSingleTopicSelection,
					lytMultipleChoice, rgTrueOrFalse, lytFillInTheBlanks);
		} else if (entity.type.equals("2")) {
			// checkbox
			showMultipleChoice(parentView, entity, rgSingleTopicSelection,
					lytMultipleChoice, rgTrueOrFalse, lytFillInTheBlanks);
		} else if (entity.type.equals("3")) {
			// true or false
			showTrueFalse(parentView, entity, rgSingleTopicSelection,
					lytMultipleChoice, rgTrueOrFalse, lytFillInTheBlanks);
		} else if (entity.type.equals("4")) {
			// fill in
			showFillIn(parentView, entity, rgSingleTopicSelection,
					lytMultipleChoice, rgTrueOrFalse, lytFillInTheBlanks);
		}
	}

	/**
	 * removeAllViews drops buttons left from an earlier bind before one RadioButton per offered
	 * option is added, each with the option index as its id.
	 */
	private void showSingleChoice(View parentView, ExamSubEntity entity,
			RadioGroup rgSingleTopicSelection, LinearLayout lytMultipleChoice,
			RadioGroup rgTrueOrFalse, LinearLayout lytFillInTheBlanks) {
		// visibility change
		{
			rgSingleTopicSelection.setVisibility(View.VISIBLE);
			lytMultipleChoice.setVisibility(View.GONE);
			rgTrueOrFalse.setVisibility(View.GONE);
			lytFillInTheBlanks.setVisibility(View.GONE);
		}

		// bind data
		RadioGroup rg = (RadioGroup) parentView
				.findViewById(R.id.rg_single_topic_selection);
		rg.removeAllViews();

		for (int i = 0; i < entity.offerAnswerList.size(); i++) {
			RadioButton rb = (RadioButton) activity.getLayoutInflater()
					.inflate(R.layout.rb_single_choice_layout, null);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			String s = entity.offerAnswerList.get(i);
			rb.setId(i);
			rb.setText(s);

			// check recorded answer, if exists.
			restoreRadio(entity, i, rb);

			bindRadioListener(entity, i, rb);

			// Runs after restoreRadio, so a recorded wrong answer is also shown checked.
			// restoreRadio needs inputAnswer non-null and this needs wrongAnswer non-null.
			markWrongRadio(entity, i, rb);

			if (readOnly) {
				rb.setClickable(false);
			}

			rg.addView(rb, i);
		}
	}

	/**
	 * Exact string compare of the chosen letter with answer: answer "B" and input "B" gives
	 * all.right and point.intValue() (a fractional point is truncated); any other input, including
	 * the empty string left after unchecking, gives all.wrong and 0.
	 */
	private void scoreSingleChoice(final ExamSubEntity entity) {
		if (activity instanceof TerminalCountDownExamDetailActivity) {
			double score = 0;

			if (entity.inputAnswer.equals(entity.answer)) {
				// calculation score
				entity.inputAnswerResult = "all.right";
				score = entity.point.intValue();
			} else if (!entity.inputAnswer.equals(entity.answer)) {
				// 答错
				entity.inputAnswerResult = "all.wrong";
				score = 0;
			} else {
				return;
			}

			entity.inputAnswerScore = score;
		}
	}

	/**
	 * For each right answer: if chosen, containRight is set and any chosen letter outside the
	 * right list sets containWrong; if not chosen, partRight is set. With right answers [A, C] and
	 * point 4: [A, C] gives all.right, 4; [A] gives half.right, 2.0; [A, B] gives all.wrong, 0;
	 * [B] never sets containRight and gives all.wrong, 0.
	 */
	private void scoreMultipleChoice(final ExamSubEntity entity) {
		if (activity instanceof TerminalCountDownExamDetailActivity) {
			// all.right, all.wrong, half..
			boolean containRight = false;
			boolean containWrong = false;
			boolean partRight = false;

			double score = 0;

			// check validate answer( selection set contains right answer list )
			for (String rightAnswer : entity.rightAnswerList) {
				if (entity.inputAnswerList.contains(rightAnswer)) {
					// part right, near right answer, or just answer right
					containRight = true;

					for (String inputAnswer : entity.inputAnswerList) {
						if (!entity.rightAnswerList.contains(inputAnswer)) {
							// part right, contains wrong answer
							containWrong = true;
						}
					}
				} else if (!entity.inputAnswerList.contains(rightAnswer)) {
					// part right, a right answer is missing
					partRight = true;
				}
			}

			if (containRight) {
				// all.right or half.right or all.wrong
				if (containRight && !partRight && !containWrong) {
					// all right, score
					entity.inputAnswerResult = "all.right";

					score = entity.point.intValue();
				} else if (containRight && partRight && !containWrong) {
					// half right, half score
					entity.inputAnswerResult = "half.right";

					score = entity.point.intValue() / 2.0;
				} else if (containRight && containWrong) {
					// all wrong, zero
					entity.inputAnswerResult = "all.wrong";

					score = 0;
				} else {
					return;
				}
			} else {
				// all.wrong
				entity.inputAnswerResult = "all.wrong";
				score = 0;
			}

			entity.inputAnswerScore = score;
		}
	}

	/**
	 * Does nothing while inputAnswer is null. The whole input is compared with answer ignoring
	 * case, so "abc" matches "ABC"; with one text box a multi-part answer must match the stored
	 * string exactly, separators included.
	 */
	private void scoreFillIn(final ExamSubEntity entity) {
		if (entity.inputAnswer == null) {
			return;
		}
		if (activity instanceof TerminalCountDownExamDetailActivity) {
			double score = 0;

			if (!entity.inputAnswer.equalsIgnoreCase(entity.answer)) {
				// all wrong
				entity.inputAnswerResult = "all.wrong";
				score = 0;
			} else {
				// all right
				entity.inputAnswerResult = "all.right";
				score = entity.point.intValue();
			}

			entity.inputAnswerScore = score;
		}
	}

	/**
	 * Answer "y" expects "A" and "n" expects "B"; any other answer value is compared as it stands.
	 * inputAnswer must be non-null.
	 */
	private void scoreTrueFalse(final ExamSubEntity entity) {
		if (activity instanceof TerminalCountDownExamDetailActivity) {
			double score = 0;

			// answer uses y/n while inputAnswer holds the button letter
			String expected = "y".equals(entity.answer) ? trueFalseLabels[0]
					: "n".equals(entity.answer) ? trueFalseLabels[1]
							: entity.answer;

			if (entity.inputAnswer.equals(expected)) {
				// all right
				entity.inputAnswerResult = "all.right";
				score = entity.point.intValue();
			} else if (!entity.inputAnswer.equals(expected)) {
				// all wrong
				entity.inputAnswerResult = "all.wrong";
				score = 0;
			} else {
				return;
			}

			entity.inputAnswerScore = score;
		}
	}

	/**
	 * Creates the list only when it is null, so picks restored from earlier are kept; adds
	 * countOfAnswer empty placeholders, none for 0 as showMultipleChoice passes.
	 */
	private void ensureInputList(final ExamSubEntity entity, int countOfAnswer) {
		if (entity.inputAnswerList == null) {
			entity.inputAnswerList = new ArrayList<String>();

			if (countOfAnswer != 0) {
				for (int i = 0; i < countOfAnswer; i++) {
					entity.inputAnswerList.add("");
				}
			}
		}
	}

	private void bindNoOpText(final ExamSubEntity entity, final int index,
			final EditText editText) {
	}

	/**
	 * After each edit the full text goes to inputAnswer, and into inputAnswerList at index when
	 * that list exists and is long enough, then the answer is rescored. restoreText runs before
	 * this watcher is added, so restoring does not fire it.
	 */
	private void bindTextWatcher(final ExamSubEntity entity, final int index,
			final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				entity.inputAnswer = editText.getText().toString();

				// bind input answer
				if (entity.inputAnswerList != null
						&& index < entity.inputAnswerList.size()) {
					entity.inputAnswerList.set(index, editText.getText()
							.toString());
				}

				scoreFillIn(entity);
			}
		});
	}

	/**
	 * On click, stores the option's letter (index 2 gives "C") if the button is now checked, or an
	 * empty string if not, then rescores.
	 */
	private void bindRadioListener(final ExamSubEntity entity,
			final int optionIndex, final RadioButton radioButton) {
		radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				entity.inputAnswer = radioButton.isChecked() ? optionLabels[optionIndex]
						: "";

				scoreSingleChoice(entity);
			}
		});
	}

	/**
	 * Adds or removes the option's letter so inputAnswerList mirrors the box; remove drops only
	 * the first match. Relies on showMultipleChoice having created the list.
	 */
	private void bindCheckBoxListener(final ExamSubEntity entity,
			final int index, final CheckBox checkBox) {
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					entity.inputAnswerList.add(optionLabels[index]);
				} else {
					entity.inputAnswerList.remove(optionLabels[index]);
				}

				scoreMultipleChoice(entity);
			}
		});
	}

	/**
	 * Works like bindRadioListener but records "A" or "B" from trueFalseLabels and scores with
	 * scoreTrueFalse.
	 */
	private void bindTrueFalseListener(final ExamSubEntity entity,
			final int index, final RadioButton radioButton) {
		radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				entity.inputAnswer = radioButton.isChecked() ? trueFalseLabels[index]
						: "";

				scoreTrueFalse(entity);
			}
		});
	}

	/**
	 * Checks the box when its letter is among the stored picks; the rescore runs for every option
	 * in the label range, whether or not its box was checked.
	 */
	private void restoreCheckBox(final ExamSubEntity entity,
			final int optionIndex, final CheckBox checkBox) {
		if (optionIndex < optionLabels.length) {
			for (int i = 0; i < entity.inputAnswerList.size(); i++) {
				if (entity.inputAnswerList.get(i).equals(
						optionLabels[optionIndex])) {
					// same, so checked
					checkBox.setChecked(true);
				}
			}

			scoreMultipleChoice(entity);
		}
	}

	/**
	 * Checks each box whose letter is in wrongAnswerList on top of those restoreCheckBox checked;
	 * it never unchecks a box.
	 */
	private void markWrongCheckBox(final ExamSubEntity entity,
			final int optionIndex, final CheckBox checkBox) {
		if (optionIndex < optionLabels.length) {
			for (int i = 0; i < entity.wrongAnswerList.size(); i++) {
				if (entity.wrongAnswerList.get(i).equals(
						optionLabels[optionIndex])) {
					// same, so checked
					checkBox.setChecked(true);
				}
			}
		}
	}

	/**
	 * Checks the button and rescores when inputAnswer equals this option's letter; inputAnswer
	 * must be non-null.
	 */
	private void restoreRadio(final ExamSubEntity entity,
			final int optionIndex, final RadioButton radioButton) {
		if (optionIndex < optionLabels.length) {
			if (entity.inputAnswer.equals(optionLabels[optionIndex])) {
				radioButton.setChecked(true);

				scoreSingleChoice(entity);
			}
		}
	}

	private void markWrongRadio(final ExamSubEntity entity,
			final int optionIndex, final RadioButton radioButton) {
		if (optionIndex < optionLabels.length) {
			if (entity.wrongAnswer.equals(optionLabels[optionIndex])) {
				radioButton.setChecked(true);
			}
		}
	}

	/**
	 * Leaves the box empty when no answer is stored; optionIndex is unused since one box serves
	 * the whole question.
	 */
	private void restoreText(final ExamSubEntity entity,
			final int optionIndex, final EditText editText) {
		if (entity.inputAnswer != null) {
			editText.setText(entity.inputAnswer);
		}
	}

	/**
	 * Same as restoreRadio but limited to the two true/false letters.
	 */
	private void restoreTrueFalse(final ExamSubEntity entity,
			final int optionIndex, final RadioButton radioButton) {
		if (optionIndex < trueFalseLabels.length) {
			if (entity.inputAnswer.equals(trueFalseLabels[optionIndex])) {
				radioButton.setChecked(true);

				scoreTrueFalse(entity);
			}
		}
	}

	private void markWrongTrueFalse(final ExamSubEntity entity,
			final int optionIndex, final RadioButton radioButton) {
		if (optionIndex < trueFalseLabels.length) {
			if (entity.wrongAnswer.equals(trueFalseLabels[optionIndex])) {
				radioButton.setChecked(true);
			}
		}
	}

	/**
	 * Splits on ';' into a new list: "A;C" gives [A, C]. String.split drops trailing empty pieces,
	 * so "A;C;" also gives [A, C]; a null input throws.
	 */
	private static List<String> splitAnswers(String answers) {
		String[] arr = answers.split(";");

		List<String> answerList = new ArrayList<String>();

		if (arr != null && arr.length > 0) {
			for (int i = 0; i < arr.length; i++) {
				answerList.add(arr[i]);
			}
		}

		return answerList;
	}

	/**
	 * ensureInputList runs first because the restore and listener steps read and change
	 * inputAnswerList. Each CheckBox gets 10-pixel top and bottom margins.
	 */
	private void showMultipleChoice(View parentView, final ExamSubEntity entity,
			RadioGroup rgSingleTopicSelection, LinearLayout lytMultipleChoice,
			RadioGroup rgTrueOrFalse, LinearLayout lytFillInTheBlanks) {
		// init checkbox inputAnswerList
		ensureInputList(entity, 0);

		// visibility change
		{
			rgSingleTopicSelection.setVisibility(View.GONE);
			lytMultipleChoice.setVisibility(View.VISIBLE);
			rgTrueOrFalse.setVisibility(View.GONE);
			lytFillInTheBlanks.setVisibility(View.GONE);
		}

		// bind data
		LinearLayout lyt = (LinearLayout) parentView
				.findViewById(R.id.lyt_multiple_choice);
		lyt.removeAllViews();

		for (int i = 0; i < entity.offerAnswerList.size(); i++) {
			CheckBox cb = (CheckBox) activity.getLayoutInflater().inflate(
					R.layout.cb_multiple_choice_layout, null);

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.setMargins(0, 10, 0, 10);
			cb.setLayoutParams(params);
			String s = entity.offerAnswerList.get(i);
			cb.setId(i);
			cb.setText(s);

			// check recorded answer, if exists.
			restoreCheckBox(entity, i, cb);

			bindCheckBoxListener(entity, i, cb);

			markWrongCheckBox(entity, i, cb);

			if (readOnly) {
				cb.setClickable(false);
			}

			lyt.addView(cb, i);
		}
	}

	/**
	 * Always builds exactly two buttons labelled with the first two offered options, so
	 * offerAnswerList needs at least two entries.
	 */
	private void showTrueFalse(View parentView, final ExamSubEntity entity,
			RadioGroup rgSingleTopicSelection, LinearLayout lytMultipleChoice,
			RadioGroup rgTrueOrFalse, LinearLayout lytFillInTheBlanks) {
		// visibility change
		{
			rgSingleTopicSelection.setVisibility(View.GONE);
			lytMultipleChoice.setVisibility(View.GONE);
			rgTrueOrFalse.setVisibility(View.VISIBLE);
			lytFillInTheBlanks.setVisibility(View.GONE);
		}

		// bind data
		RadioGroup rg = (RadioGroup) parentView
				.findViewById(R.id.rg_true_or_false);
		rg.removeAllViews();

		for (int i = 0; i < 2; i++) {
			RadioButton rb = (RadioButton) activity.getLayoutInflater()
					.inflate(R.layout.rb_true_or_false_layout, null);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			String s = entity.offerAnswerList.get(i);
			rb.setId(i);
			rb.setText(s);

			// check recorded answer, if exists.
			restoreTrueFalse(entity, i, rb);

			bindTrueFalseListener(entity, i, rb);

			markWrongTrueFalse(entity, i, rb);

			if (readOnly) {
				rb.setClickable(false);
			}

			rg.addView(rb, i);
		}
	}

	/**
	 * Lists each offered option as a numbered row, then appends one shared input box below them;
	 * only that box takes the answer, at index 0.
	 */
	private void showFillIn(View parentView, final ExamSubEntity entity,
			RadioGroup rgSingleTopicSelection, LinearLayout lytMultipleChoice,
			RadioGroup rgTrueOrFalse, LinearLayout lytFillInTheBlanks) {
		// visibility change
		{
			rgSingleTopicSelection.setVisibility(View.GONE);
			lytMultipleChoice.setVisibility(View.GONE);
			rgTrueOrFalse.setVisibility(View.GONE);
			lytFillInTheBlanks.setVisibility(View.VISIBLE);
		}

		LinearLayout lyt = (LinearLayout) parentView
				.findViewById(R.id.lyt_fill_in_the_blanks);
		lyt.removeAllViews();

		for (int i = 0; i < entity.offerAnswerList.size(); i++) {
			LinearLayout lytAnswerItem = (LinearLayout) activity
					.getLayoutInflater().inflate(R.layout.lyt_answer_item_layout, null);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lytAnswerItem.setLayoutParams(params);
			
			String s = entity.offerAnswerList.get(i);
			lytAnswerItem.setId(i);

			TextView tvNumber = (TextView) lytAnswerItem
					.findViewById(R.id.tv_number);
			tvNumber.setText(s);

			lyt.addView(lytAnswerItem, i);
		}

		LinearLayout lytAnswerInput = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.lyt_answer_input_layout,
						null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		int topInDp = AppUtil.pxToDp(40, activity);
		int bottomInDp = AppUtil.pxToDp(20, activity);
		params.setMargins(0, topInDp, 0, bottomInDp);
		lytAnswerInput.setLayoutParams(params);

		EditText etAnswerInput = (EditText) lytAnswerInput
				.findViewById(R.id.et_answer_input);

		// 由于每个题目只有一个输入框，可能是几个答案
		restoreText(entity, 0, etAnswerInput);

		bindTextWatcher(entity, 0, etAnswerInput);
		
		bindNoOpText(entity, 0, etAnswerInput);

		// Read-only mode disables the box rather than making it non-clickable, so its text cannot
		// be edited.
		if (readOnly) {
			etAnswerInput.setEnabled(false);
		}

		lyt.addView(lytAnswerInput, params);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public List<ExamSubEntity> getEntities() {
		return entities;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ignores convertView and inflates a new page on every call, so each question's widgets and
	 * listeners are built fresh against its own entity.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View subjectView = inflater.inflate(R.layout.item_exam_detail_child_lst,
				null);

		final ExamSubEntity entity = (ExamSubEntity) getItem(position);

		TextView tvSubjectName = (TextView) subjectView
				.findViewById(R.id.tv_subject);
		// Shows the 1-based number over the total: position 0 of 10 questions gives "1/10   ."
		// followed by the name.
		tvSubjectName.setText((position + 1) + "/" + entities.size() + "   ."
				+ entity.name);

		bindItem(subjectView, entity);

		TextView tvHint = (TextView) subjectView.findViewById(R.id.tv_hint);
		tvHint.setText(activity.getString(R.string.hint_header)
				+ entity.analyze);

		// Answer "y" or "n" shows the yes or no hint string; anything else shows the answer header
		// followed by the raw answer, such as "A;C" for a multiple choice question.
		String answer = "";

		// 试题正确答案.如果是多选,每个答案以";"隔开.如果type是判断题,正确答案用y,n表示,y表示正确,n表示错误
		if (entity.answer.equals("y")) {
			// yes
			answer = activity.getString(R.string.answer_yes_hint);
		} else if (entity.answer.equals("n")) {
			// no
			answer = activity.getString(R.string.answer_no_hint);
		} else {
			answer = activity.getString(R.string.answer_header_hint)
					+ entity.answer;
		}

		TextView tvAnswer = (TextView) subjectView.findViewById(R.id.tv_answer);
		tvAnswer.setText(answer);

		ImageView imgStatus = (ImageView) subjectView
				.findViewById(R.id.img_status);
		// Only all.right shows the right icon; half.right, all.wrong and an unscored question all
		// show the wrong icon.
		imgStatus
				.setImageResource("all.right".equals(entity.inputAnswerResult) ? R.drawable.ic_exam_result_right
						: R.drawable.ic_exam_result_wrong);

		LinearLayout lytAnswer = (LinearLayout) subjectView
				.findViewById(R.id.lyt_answer);
		// The panel with the correct answer and hint is shown only in read-only mode.
		lytAnswer.setVisibility(readOnly ? View.VISIBLE : View.GONE);

		return subjectView;
	}

}
