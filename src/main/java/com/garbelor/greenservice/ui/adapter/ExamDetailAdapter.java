/*
 * Renders each exam question as one page of a ViewFlow and records the user's answers and scores
 * back onto the question entities. getView inflates a fresh page, and bindChoices splits the
 * semicolon-separated option, answer and wrong-answer strings into lists. It then picks one of
 * four builders by the entity's type code: "1" single choice, "2" multiple choice, "3" true/false,
 * "4" fill in the blank. Each builder restores saved input, attaches a listener that writes new
 * input to the entity, and rescores through the matching score method. Scoring only happens when
 * the host activity is a CountDownExamDetailActivity. The readOnly flag shows the answer panel and
 * locks the inputs.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.garbelor.greenservice.ShowMegaImageActivity;
import com.garbelor.greenservice.examine.CountDownExamDetailActivity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.ImageLoader;
import com.garbelor.greenservice.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

public class ExamDetailAdapter extends BaseAdapter {
	/**
	 * 当前页的index
	 */
	private int				position		= 0;
	private Activity		activity;
	private ViewFlow		viewFlow;
	private List<ExamSubEntity>	entities;
	private LayoutInflater	inflater;

	/**
	 * Maps option index to the letter stored as the user's answer, so option 0 is "A" and option 2
	 * is "C"; an index past 25 has no letter.
	 */
	private String[]		optionLetters	= { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * True/false answers are stored as "A" for the first button and "B" for the second.
	 */
	private String[]		judgeLetters	= { "A", "B" };

	/**
	 * 是否是回顾试题
	 */
	private boolean			readOnly		= true;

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

	/**
	 * Inflates with the activity's LayoutInflater; collectId is accepted but not kept.
	 */
	public ExamDetailAdapter(Activity activity, ViewFlow viewFlow, List<ExamSubEntity> entities, String collectId) {
		this.activity = activity;
		this.viewFlow = viewFlow;
		this.entities = entities;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_after_sales_exam_detail_child_lst, null);
		ExamSubEntity entity = (ExamSubEntity) this.getItem(index);
		TextView tvSubject = (TextView) convertView.findViewById(R.id.tv_subject);
		// Heading reads e.g. "3/10   .Question text" for index 2 of ten entities.
		tvSubject.setText((index + 1) + "/" + entities.size() + "   ." + entity.name);
		// Must run before the status icon below, because the restore helpers it triggers rescore
		// the entity and set inputAnswerResult.
		bindChoices(convertView, entity);

		TextView tvHint = (TextView) convertView.findViewById(R.id.tv_hint);
		tvHint.setText(activity.getString(R.string.hint_header) + entity.analyze);

		TextView tvAnswer = (TextView) convertView.findViewById(R.id.tv_answer);
		String answerText = "";
		// "y" and "n" are the true/false answer codes; any other answer is shown after a header,
		// e.g. "A;C" for multiple choice.
		if (entity.answer.equals("y")) {
			answerText = activity.getString(R.string.answer_yes_hint);
		} else if (entity.answer.equals("n")) {
			answerText = activity.getString(R.string.answer_no_hint);
		} else {
			answerText = activity.getString(R.string.answer_header_hint) + entity.answer;
		}
		tvAnswer.setText(answerText);
		ImageView imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
		// Only "all.right" gets the right icon, so a "half.right" multiple-choice result shows the
		// wrong icon.
		imgStatus
				.setImageResource(("all.right".equals(entity.inputAnswerResult) ? R.drawable.ic_exam_result_right
						: R.drawable.ic_exam_result_wrong));

		LinearLayout answerLayout = (LinearLayout) convertView.findViewById(R.id.lyt_answer);
		// The answer, hint and status panel is visible only when reviewing (readOnly).
		answerLayout.setVisibility(this.readOnly ? View.VISIBLE : View.GONE);

		return convertView;
	}

	/**
	 * Splits on ";", e.g. "A;B;C" gives [A, B, C]; an empty string gives one empty entry, not an
	 * empty list.
	 */
	private static List<String> splitAnswers(String content) {
		String[] args = content.split(";");
		List<String> list = new ArrayList<String>();
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				list.add(args[i]);
			}
		}
		return list;
	}

	private void bindChoices(View view, final ExamSubEntity entity) {
		RadioGroup singleChoice = (RadioGroup) view.findViewById(R.id.rg_single_topic_selection);// 单选
		LinearLayout multipleChoice = (LinearLayout) view.findViewById(R.id.lyt_multiple_choice);// 多选
		RadioGroup trueOrFalse = (RadioGroup) view.findViewById(R.id.rg_true_or_false);// 判断
		LinearLayout fillInBlanks = (LinearLayout) view.findViewById(R.id.lyt_fill_in_the_blanks);// 填空

		// The lists are rebuilt from the raw strings on each bind, so they always match the
		// entity's current option, wrongAnswer and answer fields.
		entity.offerAnswerList = splitAnswers(entity.option);// 给出答案列表
		entity.wrongAnswerList = splitAnswers(entity.wrongAnswer);// 之前的错误答案
		entity.rightAnswerList = splitAnswers(entity.answer);// 给出正确答案列表
		entity.pictureAnswerList = getPictureList(entity);

		if (entity.type.equals("1")) {
			showSingleChoice(view, entity, singleChoice, multipleChoice, trueOrFalse, fillInBlanks);
		} else if (entity.type.equals("2")) {
			showMultipleChoice(view, entity, singleChoice, multipleChoice, trueOrFalse, fillInBlanks);
		} else if (entity.type.equals("3")) {
			showTrueOrFalse(view, entity, singleChoice, multipleChoice, trueOrFalse, fillInBlanks);
		} else if (entity.type.equals("4")) {
			showFillInBlanks(view, entity, singleChoice, multipleChoice, trueOrFalse, fillInBlanks);
		}

	}

	/**************************************************************** 单选 ****************************************************************/
	private void showSingleChoice(View view, final ExamSubEntity entity, RadioGroup singleChoice, LinearLayout multipleChoice,
			RadioGroup trueOrFalse, LinearLayout fillInBlanks) {
		singleChoice.setVisibility(View.VISIBLE);// 单选
		multipleChoice.setVisibility(View.GONE);// 多选
		trueOrFalse.setVisibility(View.GONE);// 判断
		fillInBlanks.setVisibility(View.GONE);// 填空

		singleChoice = (RadioGroup) view.findViewById(R.id.rg_single_topic_selection);
		singleChoice.removeAllViews();
		RadioButton singleChoiceRadioButton = null;
		int startId = entity.offerAnswerList.size();
		int j = 0;
		// Button IDs are the option indexes 0..n-1, and picture IDs start above n so they never
		// clash; with 4 options the first picture gets ID 5.
		for (int n = 0; n < entity.offerAnswerList.size(); n++) {
			singleChoiceRadioButton = (RadioButton) activity.getLayoutInflater().inflate(R.layout.rb_single_choice_layout, null);
			singleChoiceRadioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			final String text = entity.offerAnswerList.get(n);
			singleChoiceRadioButton.setId(n);
			singleChoiceRadioButton.setText(text);

			ImageView answerPic = new ImageView(activity);
			// Only options 0–3 can have a picture, because the picture list holds pic_a to pic_d.
			if (getPictureAnswer(entity, n).equals("") || getPictureAnswer(entity, n).equals("null")) {
			} else {
				startId++;
				answerPic.setId(startId);
				LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(480, 320);
				picParams.setMargins(0, 10, 0, 0);
				answerPic.setLayoutParams(picParams);
				answerPic.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_default_pic));
				loadPicture(getPictureAnswer(entity, n), answerPic);
			}
			// 先恢复 答案
			restoreRadio(entity, n, singleChoiceRadioButton);
			setRadioListener(entity, n, singleChoiceRadioButton);
			// Runs after the restore, so an earlier wrong answer also shows as checked.
			restoreWrongRadio(entity, n, singleChoiceRadioButton);
			if (readOnly) {
				singleChoiceRadioButton.setClickable(false);
			}
			// 添加文字
			singleChoice.addView(singleChoiceRadioButton, j);
			// j tracks the insertion point: a button alone advances it by one, and a button
			// followed by its picture advances it by two, keeping each picture directly under its
			// option.
			if (getPictureAnswer(entity, n).equals("")) {
				j++;
			} else {
				// 添加图片
				singleChoice.addView(answerPic, j + 1);
				j += 2;
			}

		}
	}

	/**
	 * 计算分数
	 */
	private void scoreSingleChoice(ExamSubEntity entity) {
		if ((activity instanceof CountDownExamDetailActivity)) {// 只有考试 才计算分数
			// Exact match of the letter against the answer, e.g. input "B" with answer "B" scores
			// the full point value, truncated to an int.
			if (entity.inputAnswer.equals(entity.answer)) {// 全对
				entity.inputAnswerResult = "all.right";
				entity.inputAnswerScore = Double.valueOf(entity.point.intValue());
			} else if (!entity.inputAnswer.equals(entity.answer)) {// 全错
				entity.inputAnswerResult = "all.wrong";
				entity.inputAnswerScore = 0.0;
			}
		}
	}

	private void setRadioListener(final ExamSubEntity entity, final int index, final RadioButton radioButton) {
		radioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking sets the letter for this option, or clears it when the button ends up
				// unchecked.
				entity.inputAnswer = radioButton.isChecked() ? optionLetters[index] : "";// 选中|取消选中
				scoreSingleChoice(entity);
			}
		});
	}

	private void restoreRadio(ExamSubEntity entity, int index, RadioButton radioButton) {
		// The index guard keeps options beyond "Z" from reading past optionLetters.
		if (index < optionLetters.length && entity.inputAnswer.equals(optionLetters[index])) {
			radioButton.setChecked(true);
			scoreSingleChoice(entity);
		}
	}

	private void restoreWrongRadio(ExamSubEntity entity, int index, RadioButton radioButton) {
		if (index < optionLetters.length && entity.wrongAnswer.equals(optionLetters[index])) {
			radioButton.setChecked(true);
		}
	}

	/**************************************************************** 多选 ****************************************************************/

	private void showMultipleChoice(View view, final ExamSubEntity entity, RadioGroup singleChoice, LinearLayout multipleChoice,
			RadioGroup trueOrFalse, LinearLayout fillInBlanks) {
		// 答案列表
		ensureInputList(entity, 0);

		singleChoice.setVisibility(View.GONE);// 单选
		multipleChoice.setVisibility(View.VISIBLE);// 多选
		trueOrFalse.setVisibility(View.GONE);// 判断
		fillInBlanks.setVisibility(View.GONE);// 填空

		multipleChoice = (LinearLayout) view.findViewById(R.id.lyt_multiple_choice);
		multipleChoice.removeAllViews();
		CheckBox multipleChoiceCheckBox = null;
		int startId = entity.offerAnswerList.size();
		int j = 0;
		for (int n = 0; n < entity.offerAnswerList.size(); n++) {
			multipleChoiceCheckBox = (CheckBox) activity.getLayoutInflater().inflate(R.layout.cb_multiple_choice_layout, null);
			LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			checkBoxParams.setMargins(0, 10, 0, 10);
			multipleChoiceCheckBox.setLayoutParams(checkBoxParams);
			final String text = entity.offerAnswerList.get(n);
			multipleChoiceCheckBox.setId(n);
			multipleChoiceCheckBox.setText(text);

			ImageView answerPic = new ImageView(activity);
			if (getPictureAnswer(entity, n).equals("") || getPictureAnswer(entity, n).equals("null")) {
			} else {
				startId++;
				answerPic.setId(startId);
				LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(480, 320);
				picParams.setMargins(0, 10, 0, 0);
				answerPic.setLayoutParams(picParams);
				answerPic.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_default_pic));
				loadPicture(getPictureAnswer(entity, n), answerPic);
			}
			// 先恢复 答案
			restoreCheckBox(entity, n, multipleChoiceCheckBox);
			setCheckBoxListener(entity, n, multipleChoiceCheckBox);
			restoreWrongCheckBox(entity, n, multipleChoiceCheckBox);
			if (readOnly) {
				multipleChoiceCheckBox.setClickable(false);
			}
			// 添加文字
			multipleChoice.addView(multipleChoiceCheckBox, j);
			if (getPictureAnswer(entity, n).equals("")) {
				j++;
			} else {
				// 添加图片
				multipleChoice.addView(answerPic, j + 1);
				j += 2;
			}

		}
	}

	/**
	 * 计算分数
	 */
	private void scoreMultipleChoice(ExamSubEntity entity) {
		if ((activity instanceof CountDownExamDetailActivity)) {// 只有考试 才计算分数
			boolean allRight = false;// 选对
			boolean exist = false;// 漏选
			boolean wrong = false;// 选错
			for (String answer : entity.rightAnswerList) {
				if (entity.inputAnswerList.contains(answer)) {
					allRight = true;
					for (String input : entity.inputAnswerList) {
						if (!entity.rightAnswerList.contains(input)) {
							wrong = true;
						}
					}
				} else if (!entity.inputAnswerList.contains(answer)) {
					exist = true;
				}
			}

			if (allRight == false) {// 全错
				entity.inputAnswerResult = "all.wrong";
				entity.inputAnswerScore = 0.0;

			} else if (allRight && exist == false && wrong == false) {// 全对 == 返回原始分数
				entity.inputAnswerResult = "all.right";
				entity.inputAnswerScore = (double) entity.point.intValue();

			} else if (allRight && exist && wrong == false) {// 半对
				entity.inputAnswerResult = "half.right";
				// Uses the int part of point, so 3 points gives 1.5 for a partial answer.
				entity.inputAnswerScore = entity.point.intValue() / 2.0;

			} else if (allRight && wrong) {// 选错
				entity.inputAnswerResult = "all.wrong";
				entity.inputAnswerScore = 0.0;
			}
		}
	}

	/**
	 * Checks the box if its letter is in the saved selection, then rescores once per option so the
	 * result is set before getView reads it.
	 */
	private void restoreCheckBox(ExamSubEntity entity, int index, CheckBox checkBox) {
		if (index < optionLetters.length) {
			for (int j = 0; j < entity.inputAnswerList.size(); j++) {
				if (entity.inputAnswerList.get(j).equals(optionLetters[index])) {
					checkBox.setChecked(true);
				}
			}
			scoreMultipleChoice(entity);
		}
	}

	private void restoreWrongCheckBox(ExamSubEntity entity, int index, CheckBox checkBox) {
		if (index < optionLetters.length) {
			for (int j = 0; j < entity.wrongAnswerList.size(); j++) {
				if (entity.wrongAnswerList.get(j).equals(optionLetters[index])) {
					checkBox.setChecked(true);
				}
			}
		}
	}

	/**
	 * Adds or removes this option's letter on each click, so the list holds one entry per checked
	 * box, in click order.
	 */
	private void setCheckBoxListener(final ExamSubEntity entity, final int index, final CheckBox checkBox) {
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					entity.inputAnswerList.add(optionLetters[index]);
				} else {
					entity.inputAnswerList.remove(optionLetters[index]);
				}
				scoreMultipleChoice(entity);
			}
		});
	}

	private void ensureInputList(ExamSubEntity entity, int initialSize) {
		if (entity.inputAnswerList == null) {
			entity.inputAnswerList = new ArrayList<String>();
			if (initialSize != 0) {
				for (int i = 0; i < initialSize; i++) {
					entity.inputAnswerList.add("");
				}
			}
		}
	}

	/**************************************************************** 判断 ****************************************************************/

	private void showTrueOrFalse(View view, final ExamSubEntity entity, RadioGroup singleChoice, LinearLayout multipleChoice,
			RadioGroup trueOrFalse, LinearLayout fillInBlanks) {
		singleChoice.setVisibility(View.GONE);// 单选
		multipleChoice.setVisibility(View.GONE);// 多选
		trueOrFalse.setVisibility(View.VISIBLE);// 判断
		fillInBlanks.setVisibility(View.GONE);// 填空

		trueOrFalse = (RadioGroup) view.findViewById(R.id.rg_true_or_false);
		trueOrFalse.removeAllViews();
		RadioButton trueOrFalseRadioButton = null;
		int startId = 2;
		int j = 0;
		try{
		
		LogUtils.log("DATA", "lalalallala1   "+entity.offerAnswerList.size());
		if (entity.offerAnswerList.isEmpty())//预防出现数据异常的问题
		{
			LogUtils.log("DATA", "lalalallala2   "+entity.offerAnswerList.size());
			 return;
		}
		for (int n = 0; n < 2; n++) {
			trueOrFalseRadioButton = (RadioButton) activity.getLayoutInflater().inflate(R.layout.rb_true_or_false_layout, null);
			trueOrFalseRadioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			final String text = entity.offerAnswerList.get(n);
			trueOrFalseRadioButton.setId(n);
			trueOrFalseRadioButton.setText(text);
			
			ImageView answerPic = new ImageView(activity);
			if (getPictureAnswer(entity, n).equals("") || getPictureAnswer(entity, n).equals("null")) {
			} else {
				startId++;
				answerPic.setId(startId);
				LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(480, 320);
				picParams.setMargins(0, 10, 0, 0);
				answerPic.setLayoutParams(picParams);
				answerPic.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_default_pic));
				loadPicture(getPictureAnswer(entity, n), answerPic);
			}
			// 先恢复 答案
			restoreJudgeRadio(entity, n, trueOrFalseRadioButton);
			setJudgeListener(entity, n, trueOrFalseRadioButton);
			restoreWrongJudgeRadio(entity, n, trueOrFalseRadioButton);
			if (readOnly) {
				trueOrFalseRadioButton.setClickable(false);
			}
			// 添加文字
			trueOrFalse.addView(trueOrFalseRadioButton, j);
			if (getPictureAnswer(entity, n).equals("")) {
				j++;
			} else {
				// 添加图片
				trueOrFalse.addView(answerPic, j + 1);
				j += 2;
			}

		}
	}
	catch(Exception e)
	{
		
	}

	}

	/**
	 * 计算分数
	 */
	private void scoreTrueOrFalse(ExamSubEntity entity) {
		// inputAnswer holds "A" or "B" from judgeLetters; an answer of "y" or "n" is mapped to
		// "A" or "B" before the exact comparison.
		if ((activity instanceof CountDownExamDetailActivity)) {// 只有考试 才计算分数
			// With answer "y", expected becomes "A", so tapping the first button scores the full
			// points; answer "n" expects "B".
			String expected = "y".equals(entity.answer) ? judgeLetters[0]
					: "n".equals(entity.answer) ? judgeLetters[1] : entity.answer;
			if (entity.inputAnswer.equals(expected)) {// 全对
				entity.inputAnswerResult = "all.right";
				entity.inputAnswerScore = Double.valueOf(entity.point.intValue());
			} else if (!entity.inputAnswer.equals(expected)) {// 全错
				entity.inputAnswerResult = "all.wrong";
				entity.inputAnswerScore = 0.0;
			}
		}
	}

	private void restoreJudgeRadio(ExamSubEntity entity, int index, RadioButton radioButton) {
		// The index guard limits restoring to the two judge letters.
		if (index < judgeLetters.length && entity.inputAnswer.equals(judgeLetters[index])) {
			radioButton.setChecked(true);
			scoreTrueOrFalse(entity);
		}
	}

	private void restoreWrongJudgeRadio(ExamSubEntity entity, int index, RadioButton radioButton) {
		if (index < judgeLetters.length && entity.wrongAnswer.equals(judgeLetters[index])) {
			radioButton.setChecked(true);
		}
	}

	private void setJudgeListener(final ExamSubEntity entity, final int index, final RadioButton radioButton) {
		radioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				entity.inputAnswer = radioButton.isChecked() ? judgeLetters[index] : "";// 选中|取消选中
				scoreTrueOrFalse(entity);
			}
		});
	}

	/**************************************************************** 填空 ****************************************************************/

	private void showFillInBlanks(View view, final ExamSubEntity entity, RadioGroup singleChoice, LinearLayout multipleChoice,
			RadioGroup trueOrFalse, LinearLayout fillInBlanks) {
		singleChoice.setVisibility(View.GONE);// 单选
		multipleChoice.setVisibility(View.GONE);// 多选
		trueOrFalse.setVisibility(View.GONE);// 判断
		fillInBlanks.setVisibility(View.VISIBLE);// 填空

		fillInBlanks = (LinearLayout) view.findViewById(R.id.lyt_fill_in_the_blanks);
		fillInBlanks.removeAllViews();
		LinearLayout fillInBlanksTextView = null;
		// 填空的答案
		for (int n = 0; n < entity.offerAnswerList.size(); n++) {
			fillInBlanksTextView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.lyt_answer_item_layout, null);
			fillInBlanksTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			final String text = entity.offerAnswerList.get(n);
			fillInBlanksTextView.setId(n);
			TextView tvAnswer = (TextView) fillInBlanksTextView.findViewById(R.id.tv_number);
			tvAnswer.setText(text);
			fillInBlanks.addView(fillInBlanksTextView, n);
		}

		// 填空的输入
		LinearLayout firstFillInBlanksInput = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.lyt_answer_input_layout, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Top and bottom margins pass 40 and 20 through AppUtil.pxToDp for the current activity.
		layoutParams.setMargins(0, AppUtil.pxToDp(40, activity), 0, AppUtil.pxToDp(20, activity));
		firstFillInBlanksInput.setLayoutParams(layoutParams);
		EditText firstAnswerInput = (EditText) firstFillInBlanksInput.findViewById(R.id.et_answer_input);
		// 先恢复 答案
		restoreText(entity, 0, firstAnswerInput);
		setTextListener(entity, 0, firstAnswerInput);
		restoreWrongText(entity, 0, firstAnswerInput);
		if (readOnly) {
			firstAnswerInput.setEnabled(false);
		}
		fillInBlanks.addView(firstFillInBlanksInput, layoutParams);
	}

	/**
	 * 计算分数
	 */
	private void scoreFillInBlank(ExamSubEntity entity) {
		// Returns without scoring until some text has been entered or restored.
		if (entity.inputAnswer == null) {
			return;
		}
		if ((activity instanceof CountDownExamDetailActivity)) {// 只有考试 才计算分数
			// Case-insensitive, so "abc" matches an answer of "ABC".
			if (!entity.inputAnswer.equalsIgnoreCase(entity.answer)) {// 全错
				entity.inputAnswerResult = "all.wrong";
				entity.inputAnswerScore = 0.0;
			} else {// 全对
				entity.inputAnswerResult = "all.right";
				entity.inputAnswerScore = Double.valueOf(entity.point.intValue());
			}
		}
	}

	private void restoreText(ExamSubEntity entity, int index, EditText editText) {

		if (entity.inputAnswer != null) {
			editText.setText(entity.inputAnswer);
		}
	}

	/**
	 * Left empty, so fill-in questions show no earlier wrong answer in the input.
	 */
	private void restoreWrongText(ExamSubEntity entity, int index, EditText editText) {
	}

	private void setTextListener(final ExamSubEntity entity, final int index, final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit overwrites inputAnswer with the full text and rescores it.
				entity.inputAnswer = editText.getText().toString();
				// The list slot is updated only if a list already exists with that index; the
				// fill-in builder never creates one.
				if (null != entity.inputAnswerList && index < entity.inputAnswerList.size()) {
					entity.inputAnswerList.set(index, editText.getText().toString());
				}
				scoreFillInBlank(entity);
			}
		});
	}

	/**************************************************************** 图片 ****************************************************************/
	private static List<String> getPictureList(ExamSubEntity entity) {
		List<String> list = new ArrayList<String>();
		list.add(entity.pic_a);
		list.add(entity.pic_b);
		list.add(entity.pic_c);
		list.add(entity.pic_d);
		return list;
	}

	private String getPictureAnswer(ExamSubEntity entity, int i) {
		// Indexes past the four pictures yield "", which the builders treat as no picture.
		if (i >= entity.pictureAnswerList.size()) {
			return "";
		}
		return entity.pictureAnswerList.get(i);
	}

	private void loadPicture(final String url, final ImageView iv_scan) {

		// Tags the view with a hash of the URL before the load starts.
		iv_scan.setTag(HashUtil.hash(url));
		iv_scan.setImageDrawable(null);
		// The loader returns a cached drawable at once or null; the callback sets the image later,
		// or the default picture when loading yields null.
		Drawable cacheImage = new ImageLoader().loadImage(url, activity, true, new ImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
				if (iv_scan != null) {
					if (imageDrawable != null) {
						iv_scan.setImageDrawable(imageDrawable);
					} else {
						iv_scan.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_default_pic));
					}
				}
			}

		});
		if (cacheImage != null) {
			iv_scan.setImageDrawable(cacheImage);
		} else {
			iv_scan.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_default_pic));
		}

		// Tapping a picture opens ShowMegaImageActivity with its URL in the "image" extra, and
		// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance.
		iv_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("image", url);
				intent.setClass(activity, ShowMegaImageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		});
	}

}
