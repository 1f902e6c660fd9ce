/*
 * Builds one view per exam question, showing the question title, the answer controls for its type,
 * the analysis text, the correct answer and a right or wrong icon, all read from ExamSubEntity
 * fields. getView calls updateChoiseLayout, which fills the entity's offerAnswerList,
 * wrongAnswerList and rightAnswerList and then picks a render path by entity.type: "1" single
 * choice, "2" multiple choice, "3" true/false, "4" fill in the blanks. Each render path shows its
 * own container, hides the other three, restores the saved input, attaches a listener that writes
 * new input back into the entity, and then marks the recorded wrong answer. Scoring writes
 * inputAnswerResult and inputAnswerScore back into the same entity, but only when the host
 * activity is a CountDownExamDetailActivity. bShowAnswerLayout switches every path between an
 * answering mode and a read-only review mode.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.examine.CountDownExamDetailActivity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

public class ExamDetailChildListAdapterV2 extends BaseAdapter {
	private Activity mActivity;
	private ViewFlow mViewFlow;
	private List<ExamSubEntity> mEntities;
	private LayoutInflater mInflater;
	/**
	 * Page index held for callers through getmIndex and setmIndex; no method in this class reads
	 * it.
	 */
	private int mIndex = 0;
	/**
	 * Maps an option's position to the letter stored as the user's answer, so index 0 is "A" and
	 * index 2 is "C"; the render methods skip positions at or beyond these 26 letters.
	 */
	private String[] mChoiceIndexLst = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Letters stored for the two true/false buttons; the scoring step turns an answer of "y" into
	 * "A" and "n" into "B" before comparing.
	 */
	private String[] mTrueOrFalseIndexLst = new String[] { "A", "B" };
	/**
	 * When true, the answer section is shown and every choice or text field is made read-only, so
	 * the page works as a review of the stored answers.
	 */
	private boolean bShowAnswerLayout = true;

	public ExamDetailChildListAdapterV2(Activity activity, ViewFlow viewFlow, List<ExamSubEntity> entities, String sFrom) {
		this.mActivity = activity;
		this.mViewFlow = viewFlow;
		this.mEntities = entities;
		this.mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	public int getmIndex() {
		return mIndex;
	}

	public void setmIndex(int index) {
		this.mIndex = index;
	}

	public List<ExamSubEntity> getmEntities() {
		return mEntities;
	}

	public boolean isbShowAnswerLayout() {
		return bShowAnswerLayout;
	}

	public void setbShowAnswerLayout(boolean bShow) {
		this.bShowAnswerLayout = bShow;
	}

	@Override
	public int getCount() {
		return mEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no widget state is
		// carried over from another question.
		View view = mInflater.inflate(R.layout.item_exam_detail_child_lst, null);

		ExamSubEntity entity = (ExamSubEntity) getItem(position);

		TextView subjectTv = (TextView) view.findViewById(R.id.tv_subject);
		// Writes the position and total ahead of the name, so position 0 in a list of 10 shows
		// "1/10   ." followed by the question name.
		subjectTv.setText((position + 1) + "/" + mEntities.size() + "   ." + entity.name);

		updateChoiseLayout(view, entity);

		TextView hintTv = (TextView) view.findViewById(R.id.tv_hint);
		hintTv.setText(mActivity.getString(R.string.hint_header) + entity.analyze);

		TextView answerTv = (TextView) view.findViewById(R.id.tv_answer);

		// Answers "y" and "n" are shown as fixed yes or no strings; any other answer, such as
		// "A;C", is shown after the answer header text.
		if (entity.answer.equals("y")) {
			answerTv.setText(mActivity.getString(R.string.answer_yes_hint));
		} else if (entity.answer.equals("n")) {
			answerTv.setText(mActivity.getString(R.string.answer_no_hint));
		} else {
			answerTv.setText(mActivity.getString(R.string.answer_header_hint) + entity.answer);
		}

		ImageView imgStatus = (ImageView) view.findViewById(R.id.img_status);

		// Only "all.right" gets the right icon, so "half.right" and "all.wrong" both show the
		// wrong icon.
		if ("all.right".equals(entity.inputAnswerResult)) {
			imgStatus.setImageResource(R.drawable.ic_exam_result_right);
		} else {
			imgStatus.setImageResource(R.drawable.ic_exam_result_wrong);
		}

		LinearLayout answerLyt = (LinearLayout) view.findViewById(R.id.lyt_answer);

		if (bShowAnswerLayout) {
			answerLyt.setVisibility(View.VISIBLE);
		} else {
			answerLyt.setVisibility(View.GONE);
		}

		return view;
	}

	private void updateChoiseLayout(View convertView, ExamSubEntity entity) {
		RadioGroup singleRg = (RadioGroup) convertView.findViewById(R.id.rg_single_topic_selection);
		LinearLayout multipleLyt = (LinearLayout) convertView.findViewById(R.id.lyt_multiple_choice);
		RadioGroup trueOrFalseRg = (RadioGroup) convertView.findViewById(R.id.rg_true_or_false);
		LinearLayout fillInTheBlanksLyt = (LinearLayout) convertView.findViewById(R.id.lyt_fill_in_the_blanks);

		// These lists are rebuilt from the raw strings each time the page is drawn; a null option,
		// wrongAnswer or answer throws here, because Answer2List calls split on its argument.
		entity.offerAnswerList = Answer2List(entity.option);
		entity.wrongAnswerList = Answer2List(entity.wrongAnswer);
		entity.rightAnswerList = Answer2List(entity.answer);

		// A type other than "1" to "4" draws no choices, and all four containers keep the
		// visibility set by the layout file.
		if (entity.type.equals("1")) {
			renderSingleChoiceLayout(convertView, entity, singleRg, multipleLyt, trueOrFalseRg, fillInTheBlanksLyt);
		} else if (entity.type.equals("2")) {
			renderMultipleChoiceLayout(convertView, entity, singleRg, multipleLyt, trueOrFalseRg, fillInTheBlanksLyt);
		} else if (entity.type.equals("3")) {
			renderTrueOrFalseLayout(convertView, entity, singleRg, multipleLyt, trueOrFalseRg, fillInTheBlanksLyt);
		} else if (entity.type.equals("4")) {
			renderFillInTheBlanksLayout(convertView, entity, singleRg, multipleLyt, trueOrFalseRg, fillInTheBlanksLyt);
		}
	}

	private void scoreSingleChoice(ExamSubEntity entity) {
		if (mActivity instanceof CountDownExamDetailActivity) {
			// Exact string match, so a stored input of "C" scores full points only when the answer
			// is also exactly "C".
			if (entity.inputAnswer.equals(entity.answer)) {
				entity.inputAnswerResult = "all.right";
				entity.inputAnswerScore = (double) entity.point;
			} else if (!entity.inputAnswer.equals(entity.answer)) {
				entity.inputAnswerResult = "all.wrong";
				entity.inputAnswerScore = 0.0;
			}
		}
	}

	private void scoreMultipleChoice(ExamSubEntity entity) {
		if (mActivity instanceof CountDownExamDetailActivity) {
			// isHalfRight records that at least one correct letter was picked, hasEmpty that a
			// correct letter was left out, and hasWrong that a picked letter is not among the
			// correct ones.
			boolean isHalfRight = false;
			boolean hasEmpty = false;
			boolean hasWrong = false;

			for (String sRightAnswer : entity.rightAnswerList) {
				if (entity.inputAnswerList.contains(sRightAnswer)) {
					isHalfRight = true;

					for (String sInputAnswer : entity.inputAnswerList) {
						if (!entity.rightAnswerList.contains(sInputAnswer)) {
							hasWrong = true;
						}
					}

				} else if (!entity.inputAnswerList.contains(sRightAnswer)) {

					hasEmpty = true;
				}
			}

			// With right answers [A, C], input [A, C] gives "all.right" and full points, [A] gives
			// "half.right" and, for 5 points, a score of 2.5, [A, B] gives "all.wrong" because B
			// is not a correct letter, and [B] gives "all.wrong" because no correct letter was
			// picked.
			if (!isHalfRight) {
				entity.inputAnswerResult = "all.wrong";
				entity.inputAnswerScore = 0.0;
			} else if (isHalfRight && !hasEmpty && !hasWrong) {
				entity.inputAnswerResult = "all.right";
				entity.inputAnswerScore = (double) entity.point;
			} else if (isHalfRight && hasEmpty && !hasWrong) {
				entity.inputAnswerResult = "half.right";
				entity.inputAnswerScore = Double.valueOf(entity.point) / 2;
			} else if (isHalfRight && hasWrong) {
				entity.inputAnswerResult = "all.wrong";
				entity.inputAnswerScore = 0.0;
			}
		}
	}

	private void scoreTrueOrFalseChoice(ExamSubEntity entity) {
		if (mActivity instanceof CountDownExamDetailActivity) {
			// Turns the stored "y" or "n" into the button letter "A" or "B" so that it can be
			// compared with inputAnswer; any other answer string is compared as it stands.
			String sAnswer = "y".equals(entity.answer) ? mTrueOrFalseIndexLst[0]
					: "n".equals(entity.answer) ? mTrueOrFalseIndexLst[1] : entity.answer;
			if (entity.inputAnswer.equals(sAnswer)) {
				entity.inputAnswerResult = "all.right";
				entity.inputAnswerScore = (double) entity.point;
			} else if (!entity.inputAnswer.equals(sAnswer)) {
				entity.inputAnswerResult = "all.wrong";
				entity.inputAnswerScore = 0.0;
			}
		}
	}

	private void scoreFillInTheBlanksChoice(ExamSubEntity entity) {
		// A null inputAnswer leaves the previous result and score unchanged; otherwise the text is
		// compared without regard to case, so "Paris" matches "paris".
		if (null != entity.inputAnswer) {
			if (!entity.inputAnswer.equalsIgnoreCase(entity.answer)) {
				if (mActivity instanceof CountDownExamDetailActivity) {
					entity.inputAnswerResult = "all.wrong";
					entity.inputAnswerScore = 0.0;
				}
			} else {
				if (mActivity instanceof CountDownExamDetailActivity) {
					entity.inputAnswerResult = "all.right";
					entity.inputAnswerScore = (double) entity.point;
				}
			}
		}
	}

	/**
	 * Creates the list only when it is null, so the selections already stored in the entity
	 * survive every re-render; the new list holds answerNum empty strings, which is none at all
	 * when answerNum is 0.
	 */
	private void initInputAnswerList(ExamSubEntity entity, int answerNum) {
		if (null == entity.inputAnswerList) {
			entity.inputAnswerList = new ArrayList<String>();

			if (0 != answerNum) {
				for (int i = 0; i < answerNum; i++) {
					entity.inputAnswerList.add("");
				}
			}
		}
	}

	private void renderSingleChoiceLayout(View convertView, final ExamSubEntity entity, RadioGroup singleRg, LinearLayout multipleLyt,
			RadioGroup trueOrFalseRg, LinearLayout fillInTheBlanksLyt) {
		singleRg.setVisibility(View.VISIBLE);
		multipleLyt.setVisibility(View.GONE);
		trueOrFalseRg.setVisibility(View.GONE);
		fillInTheBlanksLyt.setVisibility(View.GONE);

		// Old buttons are removed first so that drawing the page again does not add a second set
		// of choices.
		RadioGroup group = (RadioGroup) convertView.findViewById(R.id.rg_single_topic_selection);
		group.removeAllViews();

		for (int i = 0; i < entity.offerAnswerList.size(); i++) {
			RadioButton choiceRb = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.rb_single_choice_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			choiceRb.setLayoutParams(params);

			final String sChoice = entity.offerAnswerList.get(i);

			final int index = i;

			// The button id is its option index, so the RadioGroup can tell the buttons apart and
			// keep only one of them checked.
			choiceRb.setId(i);
			choiceRb.setText(sChoice);

			// The saved input is restored before the click listener is attached and before the
			// wrong answer is marked, so a recorded wrong answer ends up checked last.
			renderInputSingleChoice(entity, index, choiceRb);

			saveInputSingleChoice(entity, index, choiceRb);

			renderWroSingleChoice(entity, index, choiceRb);

			if (bShowAnswerLayout) {
				choiceRb.setClickable(false);
			}

			group.addView(choiceRb, i);
		}
	}

	/**
	 * A click stores the letter for this button's index, for example "C" for index 2, and then
	 * scores the answer again at once.
	 */
	private void saveInputSingleChoice(final ExamSubEntity entity, final int i, final RadioButton choiceRb) {
		choiceRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (choiceRb.isChecked()) {
					entity.inputAnswer = mChoiceIndexLst[i];
				} else {
					entity.inputAnswer = "";
				}

				scoreSingleChoice(entity);
			}
		});
	}

	private void renderInputSingleChoice(ExamSubEntity entity, int i, RadioButton choiceRb) {
		if (i < mChoiceIndexLst.length) {
			// inputAnswer must not be null here, because equals is called on it directly.
			if (entity.inputAnswer.equals(mChoiceIndexLst[i])) {
				choiceRb.setChecked(true);
				scoreSingleChoice(entity);
			}
		}
	}

	private void renderWroSingleChoice(ExamSubEntity entity, int i, RadioButton choiceRb) {
		if (i < mChoiceIndexLst.length) {
			// Checks the button that matches the recorded wrong answer, so in review mode the
			// user's wrong pick is shown as selected.
			if (entity.wrongAnswer.equals(mChoiceIndexLst[i])) {
				choiceRb.setChecked(true);
			}
		}
	}

	private void renderMultipleChoiceLayout(View convertView, final ExamSubEntity entity, RadioGroup singleRg, LinearLayout multipleLyt,
			RadioGroup trueOrFalseRg, LinearLayout fillInTheBlanksLyt) {
		// Makes sure inputAnswerList exists before the checkbox listeners add letters to it or
		// remove letters from it.
		initInputAnswerList(entity, 0);

		singleRg.setVisibility(View.GONE);
		multipleLyt.setVisibility(View.VISIBLE);
		trueOrFalseRg.setVisibility(View.GONE);
		fillInTheBlanksLyt.setVisibility(View.GONE);

		LinearLayout group = (LinearLayout) convertView.findViewById(R.id.lyt_multiple_choice);
		group.removeAllViews();

		for (int i = 0; i < entity.offerAnswerList.size(); i++) {
			final CheckBox choiceCb = (CheckBox) mActivity.getLayoutInflater().inflate(R.layout.cb_multiple_choice_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The margins are raw pixel values, not converted from dp.
			params.setMargins(0, 10, 0, 10);
			choiceCb.setLayoutParams(params);

			String sChoice = entity.offerAnswerList.get(i);

			final int index = i;

			choiceCb.setId(i);
			choiceCb.setText(sChoice);

			renderInputMultipleChoice(entity, index, choiceCb);

			saveInputMultipleChoice(entity, index, choiceCb);

			renderWroMultipleChoice(entity, index, choiceCb);

			if (bShowAnswerLayout) {
				choiceCb.setClickable(false);
			}

			// Each checkbox is added at its option index, so the order on screen follows the order
			// of offerAnswerList.
			group.addView(choiceCb, i);
		}
	}

	private void saveInputMultipleChoice(final ExamSubEntity entity, final int i, final CheckBox choiceCb) {
		choiceCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (choiceCb.isChecked()) {
					// A check appends the letter and an uncheck removes its first occurrence, so
					// the list follows the boxes that are currently ticked.
					entity.inputAnswerList.add(mChoiceIndexLst[i]);
				} else {
					entity.inputAnswerList.remove(mChoiceIndexLst[i]);
				}

				scoreMultipleChoice(entity);
			}
		});
	}

	private void renderInputMultipleChoice(ExamSubEntity entity, int index, CheckBox choiceCb) {
		if (index < mChoiceIndexLst.length) {
			for (int j = 0; j < entity.inputAnswerList.size(); j++) {
				if (entity.inputAnswerList.get(j).equals(mChoiceIndexLst[index])) {
					choiceCb.setChecked(true);
				}
			}

			// Scores again after each box is restored, using the whole list rather than this one
			// box, so the last call leaves the final result for the question.
			scoreMultipleChoice(entity);
		}
	}

	private void renderWroMultipleChoice(ExamSubEntity entity, int index, CheckBox choiceCb) {
		if (index < mChoiceIndexLst.length) {
			for (int j = 0; j < entity.wrongAnswerList.size(); j++) {
				if (entity.wrongAnswerList.get(j).equals(mChoiceIndexLst[index])) {
					choiceCb.setChecked(true);
				}
			}
		}
	}

	private void renderTrueOrFalseLayout(View convertView, final ExamSubEntity entity, RadioGroup singleRg, LinearLayout multipleLyt,
			RadioGroup trueOrFalseRg, LinearLayout fillInTheBlanksLyt) {
		singleRg.setVisibility(View.GONE);
		multipleLyt.setVisibility(View.GONE);
		trueOrFalseRg.setVisibility(View.VISIBLE);
		fillInTheBlanksLyt.setVisibility(View.GONE);

		RadioGroup group = (RadioGroup) convertView.findViewById(R.id.rg_true_or_false);
		group.removeAllViews();

		// Always builds exactly two buttons from offerAnswerList entries 0 and 1, so a true/false
		// option string must split into at least two parts.
		for (int i = 0; i < 2; i++) {
			RadioButton choiceRb = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.rb_true_or_false_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			choiceRb.setLayoutParams(params);

			String sChoice = entity.offerAnswerList.get(i);

			final int index = i;

			choiceRb.setId(i);
			choiceRb.setText(sChoice);

			renderInputTrueOrFalseChoice(entity, index, choiceRb);

			saveInputTrueOrFalseChoice(entity, index, choiceRb);

			renderWroTrueOrFalseChoice(entity, index, choiceRb);

			if (bShowAnswerLayout) {
				choiceRb.setClickable(false);
			}

			group.addView(choiceRb, i);
		}
	}

	private void renderInputTrueOrFalseChoice(ExamSubEntity entity, int i, RadioButton choiceRb) {
		if (i < mTrueOrFalseIndexLst.length) {
			if (entity.inputAnswer.equals(mTrueOrFalseIndexLst[i])) {
				choiceRb.setChecked(true);
				scoreTrueOrFalseChoice(entity);
			}
		}
	}

	private void saveInputTrueOrFalseChoice(final ExamSubEntity entity, final int i, final RadioButton choiceRb) {
		choiceRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (choiceRb.isChecked()) {
					entity.inputAnswer = mTrueOrFalseIndexLst[i];
				} else {
					entity.inputAnswer = "";
				}

				// The score is refreshed on each click, using the "y"/"n" to "A"/"B" mapping in
				// scoreTrueOrFalseChoice.
				scoreTrueOrFalseChoice(entity);
			}
		});
	}

	private void renderWroTrueOrFalseChoice(ExamSubEntity entity, int i, RadioButton choiceRb) {
		if (i < mTrueOrFalseIndexLst.length) {
			if (entity.wrongAnswer.equals(mTrueOrFalseIndexLst[i])) {
				choiceRb.setChecked(true);
			}
		}
	}

	private void renderFillInTheBlanksLayout(View convertView, final ExamSubEntity entity, RadioGroup singleRg, LinearLayout multipleLyt,
			RadioGroup trueOrFalseRg, LinearLayout fillInTheBlanksLyt) {
		singleRg.setVisibility(View.GONE);
		multipleLyt.setVisibility(View.GONE);
		trueOrFalseRg.setVisibility(View.GONE);
		fillInTheBlanksLyt.setVisibility(View.VISIBLE);

		LinearLayout group = (LinearLayout) convertView.findViewById(R.id.lyt_fill_in_the_blanks);
		group.removeAllViews();

		for (int i = 0; i < entity.offerAnswerList.size(); i++) {
			final LinearLayout choiceLyt = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.lyt_answer_item_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			choiceLyt.setLayoutParams(params);

			// Each option part is shown as a numbered label line above the single input box.
			String sChoice = entity.offerAnswerList.get(i);

			choiceLyt.setId(i);
			TextView numberTv = (TextView) choiceLyt.findViewById(R.id.tv_number);
			numberTv.setText(sChoice);

			group.addView(choiceLyt, i);
		}

		final LinearLayout inputLyt = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.lyt_answer_input_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Top and bottom margins go through AppUtil.pxToDp with the values 40 and 20.
		params.setMargins(0, AppUtil.pxToDp(40, mActivity), 0, AppUtil.pxToDp(20, mActivity));
		inputLyt.setLayoutParams(params);

		final EditText contentEt = (EditText) inputLyt.findViewById(R.id.et_answer_input);

		// The saved text is set before the TextWatcher is attached, so restoring it does not
		// rewrite the entity or trigger scoring.
		renderInputFillInTheBlanksChoice(entity, 0, contentEt);

		saveInputFillInTheBlanksChoice(entity, 0, contentEt);

		renderWroFillInTheBlanksChoice(entity, 0, contentEt);

		if (bShowAnswerLayout) {
			// Disabling the field in review mode blocks editing, so the watcher does not fire from
			// user typing.
			contentEt.setEnabled(false);
		}

		group.addView(inputLyt, params);
	}

	private void saveInputFillInTheBlanksChoice(final ExamSubEntity entity, final int i, final EditText contentEt) {
		contentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit copies the full text into inputAnswer, and copies it into slot 0 of
				// inputAnswerList only if that slot already exists, then scores again.
				entity.inputAnswer = contentEt.getText().toString();

				if (null != entity.inputAnswerList) {
					if (i < entity.inputAnswerList.size()) {
						entity.inputAnswerList.set(i, contentEt.getText().toString());
					}
				}

				scoreFillInTheBlanksChoice(entity);
			}
		});
	}

	private void renderInputFillInTheBlanksChoice(ExamSubEntity entity, int i, EditText contentEt) {
		if (null != entity.inputAnswer) {
			contentEt.setText(entity.inputAnswer);
		}
	}

	private void renderWroFillInTheBlanksChoice(ExamSubEntity entity, int i, EditText contentEt) {

	}

	/**
	 * Splits a semicolon-separated answer string into a list.
	 * 
	 * @param Answer
	 * @return List<String>
	 */
	private static List<String> Answer2List(String Answer) {

		// For example, "A;C" gives [A, C] and "A" gives [A]; an empty string gives one empty
		// entry, because String.split never returns a null or zero-length array for it.
		String[] arrAnswer = Answer.split(";");

		List<String> list = new ArrayList<String>();

		if (arrAnswer != null && arrAnswer.length > 0) {
			for (int i = 0; i < arrAnswer.length; i++) {
				list.add(arrAnswer[i]);
			}
		} else {
			return list;
		}

		return list;
	}

	/**
	 * Holds references to the four answer containers that updateChoiseLayout looks up.
	 */
	static class ViewHolder {
		RadioGroup singleRg;
		LinearLayout multipleLyt;
		RadioGroup trueOrFalseRg;
		LinearLayout fillInTheBlanksLyt;
	}
}
