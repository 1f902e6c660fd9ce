/*
 * Renders one row per exam question from the supplied ExamSubEntity list and records and scores
 * the user's answers directly on those entities. getView builds the question header, then
 * updateChoiseLayout splits the option, wrong-answer and answer strings into lists and hands off
 * to one of four renderers chosen by entity.type. Each renderer draws the widgets, restores a
 * stored answer, attaches a listener that writes the new answer back and rescores, and marks the
 * recorded wrong answer. Scores and results go into the same entity objects the caller passed in,
 * so getmEntities exposes them. The shared bShowAnswerLayout flag decides between review mode
 * (answer panel shown, inputs locked) and answering mode.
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

/**
 * 考试详情页的题详情的内容适配器，
 * <p>
 * 该适配器负责“答案显示”
 * <p>
 * 1、输入答案
 * 2、判题，并得到得分
 *
 */
public class ExamDetailChildListAdapter extends BaseAdapter {

    /**
     * 当前位置
     */
    private int mIndex = 0;
    /**
     * Maps an option's position to its answer letter: position 0 is "A", position 2 is "C". Any
     * option past the 26th has no letter, so the render helpers skip their checks for it.
     */
    private String[] mChoiceIndexLst = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * True/false letters: "A" stands for true (answer "y") and "B" for false (answer "n"),
     * matching the conversion in scoreTrueOrFalseChoice.
     */
    private String[] mTrueOrFalseIndexLst = {"A", "B"};

    /**
     * 是否显示答案
     */
    private boolean bShowAnswerLayout = true;

    /**
     * Used to inflate option widgets, read strings, and decide whether scoring runs, which happens
     * only when this is a CountDownExamDetailActivity.
     */
    private Activity mActivity;
    private ViewFlow mViewFlow;
    /**
     * The caller's list, used directly; the answer and score fields of its entities are changed in
     * place as the user answers.
     */
    private List<ExamSubEntity> mEntities;
    private LayoutInflater mInflater;

    public ExamDetailChildListAdapter(Activity activity
            , ViewFlow viewFlow
            , List<ExamSubEntity> entities
            , String sFrom) {
        super();

        mActivity = activity;
        mViewFlow = viewFlow;
        mEntities = entities;

        // The activity's inflater is used for the row layout; the per-option widgets are inflated
        // through mActivity.getLayoutInflater().
        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getmIndex() {
        return mIndex;
    }

    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public List<ExamSubEntity> getmEntities() {
        return mEntities;
    }

    public boolean isbShowAnswerLayout() {
        return bShowAnswerLayout;
    }

    /**
     * Read only while views are built, so a change shows up the next time getView runs for a row.
     */
    public void setbShowAnswerLayout(boolean bShowAnswerLayout) {
        this.bShowAnswerLayout = bShowAnswerLayout;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and the passed convertView is never reused.
        // Because of this, each widget gets exactly one listener and starts with no leftover state
        // from another question.
        convertView = mInflater.inflate(R.layout.item_exam_detail_child_lst, null);

        final ExamSubEntity entity = (ExamSubEntity) getItem(position);

        TextView subjectTv = (TextView) convertView.findViewById(R.id.tv_subject);
        // Header reads as the 1-based position over the total, then the name; for example, the
        // third of ten questions is shown as "3/10   ." followed by its name.
        subjectTv.setText((position + 1) + "/" + mEntities.size() + "   ." + entity.name);

        //选择答案
        updateChoiseLayout(convertView, entity);

        //对照答案
        TextView hintTv = (TextView) convertView.findViewById(R.id.tv_hint);
        hintTv.setText(mActivity.getString(R.string.hint_header) + entity.analyze);

        TextView answerTv = (TextView) convertView.findViewById(R.id.tv_answer);

        // Only true/false questions store "y" or "n"; these get a fixed yes or no text. Every
        // other answer is shown raw after a header, for example "A;C" for a multiple choice.
        // answer must not be null.
        if (entity.answer.equals("y")) {
            answerTv.setText(mActivity.getString(R.string.answer_yes_hint));
        } else if (entity.answer.equals("n")) {
            answerTv.setText(mActivity.getString(R.string.answer_no_hint));
        } else {
            answerTv.setText(mActivity.getString(R.string.answer_header_hint)+entity.answer);
        }

        ImageView imgStatus = (ImageView) convertView.findViewById(R.id.img_status);

        // Only "all.right" gets the right icon. "half.right", "all.wrong" and a result that was
        // never set all show the wrong icon.
        if ("all.right".equals(entity.inputAnswerResult)) {
            imgStatus.setImageResource(R.drawable.ic_exam_result_right);
        } else {
            imgStatus.setImageResource(R.drawable.ic_exam_result_wrong);
        }

        LinearLayout answerLyt = (LinearLayout) convertView.findViewById(R.id.lyt_answer);

        // In review mode the panel holding the analysis, the correct answer and the status icon is
        // shown; otherwise it is hidden while the user answers.
        if (bShowAnswerLayout) {
            answerLyt.setVisibility(View.VISIBLE);
        } else {
            answerLyt.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 更新选择题的布局
     *
     * @param convertView
     * @param entity
     */
    private void updateChoiseLayout(View convertView, final ExamSubEntity entity) {

        final RadioGroup singleRg = (RadioGroup) convertView.findViewById(R.id.rg_single_topic_selection);
        final LinearLayout multipleLyt = (LinearLayout) convertView.findViewById(R.id.lyt_multiple_choice);
        final RadioGroup trueOrFalseRg = (RadioGroup) convertView.findViewById(R.id.rg_true_or_false);
        final LinearLayout fillInTheBlanksLyt = (LinearLayout) convertView.findViewById(R.id.lyt_fill_in_the_blanks);

        // Each string is split on ";" by Answer2List. For example, option "x;y;z" gives three
        // choices, and answer "A;C" gives rightAnswerList ["A","C"].
        entity.offerAnswerList = Answer2List(entity.option);
        entity.wrongAnswerList = Answer2List(entity.wrongAnswer);
        entity.rightAnswerList = Answer2List(entity.answer);

        // Types "1" to "4" are single choice, multiple choice, true/false and fill-in. For any
        // other type, no renderer runs and the four input containers keep whatever visibility the
        // layout gives them.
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

    /**
     * 单选采用单选按钮
     * 多选采用复选按钮
     * 判断-正确则勾上A，错误则勾上B
     * 填空-直接显示答案
     */

    private void scoreSingleChoice(ExamSubEntity entity) {
        // Scoring runs only inside CountDownExamDetailActivity; in any other host, result and
        // score stay as loaded. Single choice needs an exact match of letters: input "B" against
        // answer "B" earns the full point value as an int, while any other input, including "",
        // scores 0.
        if (mActivity instanceof CountDownExamDetailActivity) {
            if (entity.inputAnswer.equals(entity.answer)) {
                entity.inputAnswerResult = "all.right";
                entity.inputAnswerScore = (double) entity.point.intValue();
            } else if (!entity.inputAnswer.equals(entity.answer)) {
                entity.inputAnswerResult = "all.wrong";
                entity.inputAnswerScore = (double) 0;
            }
        }
    }

    private void scoreMultipleChoice(ExamSubEntity entity) {
        if (mActivity instanceof CountDownExamDetailActivity) {

            // isHalfRight is set when at least one correct letter was chosen, hasEmpty when some
            // correct letter was left out, and hasWrong when a chosen letter is not among the
            // correct ones.
            boolean isHalfRight = false;
            boolean hasEmpty = false;
            boolean hasWrong = false;
            //不等于空，找出与这个答案相等的值
            //正确的答案里,用户输入是否有空
            //是否有用户选择的答案不在正确的答案里
            for (String sRightAnswer : entity.rightAnswerList) {
                // The check for wrong choices runs only once a correct letter has matched. When
                // nothing matched, the result is all.wrong anyway, so those choices are never
                // examined.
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

            // Example with correct answers ["A","C"] and point 5: choosing ["A","C"] gives
            // all.right and 5.0; ["A"] gives half.right and 2.5; ["A","B"] gives all.wrong and 0
            // even though A is correct; [] gives all.wrong and 0.
            if (!isHalfRight) {
                entity.inputAnswerResult = "all.wrong";
                entity.inputAnswerScore = (double) 0;
            } else if (isHalfRight && !hasEmpty && !hasWrong) {
                entity.inputAnswerResult = "all.right";
                entity.inputAnswerScore = (double) entity.point.intValue();
            } else if (isHalfRight && hasEmpty && !hasWrong) {
                entity.inputAnswerResult = "half.right";
                // Half credit is half of the int point value, computed in double so that an odd
                // point keeps its fraction, for example 3 becomes 1.5.
                entity.inputAnswerScore = ((double) entity.point.intValue() / (double) 2);
            } else if (isHalfRight && hasWrong) {
                entity.inputAnswerResult = "all.wrong";
                entity.inputAnswerScore = (double) 0;
            }
        }
    }

    private void scoreTrueOrFalseChoice(ExamSubEntity entity) {
        if (mActivity instanceof CountDownExamDetailActivity) {
            // 正确对应A，错误对应B
            String sAnswer = "y".equals(entity.answer) ? mTrueOrFalseIndexLst[0]
                    : "n".equals(entity.answer) ? mTrueOrFalseIndexLst[1] : entity.answer;
            if (entity.inputAnswer.equals(sAnswer)) {
                entity.inputAnswerResult = "all.right";
                entity.inputAnswerScore = (double) entity.point.intValue();
            } else if (!entity.inputAnswer.equals(sAnswer)) {
                entity.inputAnswerResult = "all.wrong";
                entity.inputAnswerScore = (double) 0;
            }
        }
    }

    private void scoreFillInTheBlanksChoice(ExamSubEntity entity) {

        // No scoring happens until the user has some text. Matching ignores case, so input "abc"
        // against answer "ABC" earns full points; whitespace is not trimmed, so a trailing space
        // scores 0.
        if (entity.inputAnswer != null) {
            if (mActivity instanceof CountDownExamDetailActivity) {

                if (!entity.inputAnswer.equalsIgnoreCase(entity.answer)) {
                    entity.inputAnswerResult = "all.wrong";
                    entity.inputAnswerScore = (double) 0;
                } else {
                    entity.inputAnswerResult = "all.right";
                    entity.inputAnswerScore = (double) entity.point.intValue();
                }
            }
        }
    }

    /**
     * 初始化选择题
     *
     * @param entity
     * @param answerNum
     */
    private void initInputAnswerList(ExamSubEntity entity, int answerNum) {
        // Only an absent list is created, so choices already picked survive when the row is
        // rebuilt. When answerNum is above 0, the list starts with that many "" slots; the
        // multiple-choice renderer passes 0 and so starts with an empty list.
        if (entity.inputAnswerList == null) {
            entity.inputAnswerList = new ArrayList<String>();

            if (answerNum != 0) {
                for (int i = 0; i < answerNum; i++) {
                    entity.inputAnswerList.add("");
                }
            }
        }
    }

    /**
     * 绘制单选水平列表
     *
     * @param singleRg
     */
    private void renderSingleChoiceLayout(View convertView, final ExamSubEntity entity, RadioGroup singleRg, LinearLayout multipleLyt, RadioGroup trueOrFalseRg, LinearLayout fillInTheBlanksLyt) {
        singleRg.setVisibility(View.VISIBLE);
        multipleLyt.setVisibility(View.GONE);
        trueOrFalseRg.setVisibility(View.GONE);
        fillInTheBlanksLyt.setVisibility(View.GONE);

        // Looks up the same RadioGroup passed in as singleRg.
        RadioGroup group = (RadioGroup) convertView.findViewById(R.id.rg_single_topic_selection);
        LinearLayout.LayoutParams params;

        // Clears any children before the options are added, so the group holds only this
        // question's buttons.
        group.removeAllViews();

        for (int i = 0; i < entity.offerAnswerList.size(); i++) {
            final RadioButton choiceRb = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.rb_single_choice_layout, null);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            choiceRb.setLayoutParams(params);
            final String sChoice = entity.offerAnswerList.get(i);
            // Gives each button its option position as its id, which lines up with the letter
            // index used by the three helpers below.
            choiceRb.setId(i);
            choiceRb.setText(sChoice);

            final int index = i;

            // The stored answer is restored before the click listener is set, and the recorded
            // wrong answer is checked after that, so both can be set before the button joins the
            // group.
            renderInputSingleChoice(entity, index, choiceRb);
            saveInputSingleChoice(entity, index, choiceRb);
            renderWroSingleChoice(entity, index, choiceRb);

            if (bShowAnswerLayout) {
                // In review mode the buttons show the state but ignore taps, so the stored answer
                // cannot change.
                choiceRb.setClickable(false);
            }

            group.addView(choiceRb, i);
        }
    }

    /**
     * 保存用户输入的单选答案
     *
     * @param entity
     * @param i
     * @param choiceRb
     */
    private void saveInputSingleChoice(final ExamSubEntity entity, final int i, final RadioButton choiceRb) {
        choiceRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the button stores its letter, for example "C" for position 2; otherwise
                // the answer is cleared to "". The question is then rescored.
                if (choiceRb.isChecked()) {
                    entity.inputAnswer = mChoiceIndexLst[i];
                } else {
                    entity.inputAnswer = "";
                }
                scoreSingleChoice(entity);
            }
        });
    }

    /**
     * 显示用户输入的单选答案
     *
     * @param entity
     * @param i
     * @param choiceRb
     */
    private void renderInputSingleChoice(final ExamSubEntity entity, final int i, final RadioButton choiceRb) {
        if (i < mChoiceIndexLst.length) {
            // inputAnswer must be non-null here. A match checks the button and rescores, so a
            // restored answer gets its result even if it is never tapped again.
            if (entity.inputAnswer.equals(mChoiceIndexLst[i])) {
                choiceRb.setChecked(true);
                scoreSingleChoice(entity);
            }
        }

    }

    /**
     * 显示错误的选择项
     *
     * @param entity
     * @param i
     * @param choiceRb
     */
    private void renderWroSingleChoice(final ExamSubEntity entity, final int i, final RadioButton choiceRb) {
        if (i < mChoiceIndexLst.length) {
            // Marks the option whose letter matches the recorded wrong answer; this can check a
            // second button besides the user's own choice.
            if (entity.wrongAnswer.equals(mChoiceIndexLst[i])) {
                choiceRb.setChecked(true);
            }
        }

    }

    /**
     * 绘制多选水平列表
     *
     * @param singleRg
     */
    private void renderMultipleChoiceLayout(View convertView, final ExamSubEntity entity, RadioGroup singleRg, LinearLayout multipleLyt, RadioGroup trueOrFalseRg, LinearLayout fillInTheBlanksLyt) {

        // Must come before the loop, because the restore and save helpers read and change
        // inputAnswerList; passing 0 leaves a new list empty.
        initInputAnswerList(entity, 0);

        singleRg.setVisibility(View.GONE);
        multipleLyt.setVisibility(View.VISIBLE);
        trueOrFalseRg.setVisibility(View.GONE);
        fillInTheBlanksLyt.setVisibility(View.GONE);

        LinearLayout group = (LinearLayout) convertView.findViewById(R.id.lyt_multiple_choice);
        LinearLayout.LayoutParams params;

        group.removeAllViews();

        for (int i = 0; i < entity.offerAnswerList.size(); i++) {
            final CheckBox choiceCb = (CheckBox) mActivity.getLayoutInflater().inflate(R.layout.cb_multiple_choice_layout, null);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Adds 10 units of space above and below each checkbox, unlike the single-choice
            // buttons.
            params.setMargins(0, 10, 0, 10);
            choiceCb.setLayoutParams(params);
            final String sChoice = entity.offerAnswerList.get(i);
            choiceCb.setId(i);
            choiceCb.setText(sChoice);

            final int index = i;

            renderInputMultipleChoice(entity, index, choiceCb);
            saveInputMultipleChoice(entity, index, choiceCb);
            renderWroMultipleChoice(entity, index, choiceCb);

            if (bShowAnswerLayout) {
                choiceCb.setClickable(false);
            }

            group.addView(choiceCb, i);
        }

    }

    /**
     * 保存用户输入的多选答案
     *
     * @param entity
     * @param i
     * @param choiceCb
     */
    private void saveInputMultipleChoice(final ExamSubEntity entity, final int i, final CheckBox choiceCb) {
        choiceCb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (choiceCb.isChecked()) {
                    // Toggling adds or removes this option's letter, so the list holds the chosen
                    // letters in the order they were clicked. Scoring checks membership only, so
                    // that order has no effect on the result.
                    entity.inputAnswerList.add(mChoiceIndexLst[i]);
                } else {
                    entity.inputAnswerList.remove(mChoiceIndexLst[i]);
                }
                scoreMultipleChoice(entity);
            }
        });
    }

    /**
     * 显示用户输入的多选答案
     *
     * @param entity
     * @param i
     * @param choiceCb
     */
    private void renderInputMultipleChoice(final ExamSubEntity entity, final int i, final CheckBox choiceCb) {
        if (i < mChoiceIndexLst.length) {
            // Checks the box if its letter is among the stored choices. The question is then
            // rescored whether or not it matched, so it is scored once for each option up to the
            // 26th.
            for (int j = 0; j < entity.inputAnswerList.size(); j++) {
                if (entity.inputAnswerList.get(j).equals(mChoiceIndexLst[i])) {
                    choiceCb.setChecked(true);
                }
            }
            scoreMultipleChoice(entity);
        }
    }

   /**
     * 显示错误的选择项
     *
     * @param entity
     * @param i
     * @param choiceCb
     */
    private void renderWroMultipleChoice(final ExamSubEntity entity, final int i, final CheckBox choiceCb) {

        if (i < mChoiceIndexLst.length) {
            // Checks every box whose letter appears in wrongAnswerList, the ";"-split of the
            // recorded wrong answer.
            for (int j = 0; j < entity.wrongAnswerList.size(); j++) {
                if (entity.wrongAnswerList.get(j).equals(mChoiceIndexLst[i])) {
                    choiceCb.setChecked(true);
                }
            }
        }
    }

    /**
     * 绘制判断水平列表
     *
     * @param singleRg
     */
    private void renderTrueOrFalseLayout(View convertView, final ExamSubEntity entity, RadioGroup singleRg, LinearLayout multipleLyt, RadioGroup trueOrFalseRg, LinearLayout fillInTheBlanksLyt) {

        singleRg.setVisibility(View.GONE);
        multipleLyt.setVisibility(View.GONE);
        trueOrFalseRg.setVisibility(View.VISIBLE);
        fillInTheBlanksLyt.setVisibility(View.GONE);

        RadioGroup group = (RadioGroup) convertView.findViewById(R.id.rg_true_or_false);
        LinearLayout.LayoutParams params;

        group.removeAllViews();

        /**
         * 跟单选布局一样
         */
        for (int i = 0; i < 2; i++) {

            final RadioButton choiceRb = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.rb_true_or_false_layout, null);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            choiceRb.setLayoutParams(params);
            final String sChoice = entity.offerAnswerList.get(i);
            choiceRb.setId(i);
            choiceRb.setText(sChoice);

            final int index = i;

            renderInputTrueOrFalseChoice(entity, index, choiceRb);
            saveInputTrueOrFalseChoice(entity, index, choiceRb);
            renderWroTrueOrFalseChoice(entity, index, choiceRb);

            if (bShowAnswerLayout) {
                choiceRb.setClickable(false);
            }

            group.addView(choiceRb, i);
        }
    }

    /**
     * 显示判断的答案
     *
     * @param entity
     * @param i
     * @param choiceRb
     */
    private void renderInputTrueOrFalseChoice(final ExamSubEntity entity, final int i, final RadioButton choiceRb) {
        if (i < mTrueOrFalseIndexLst.length) {
            // inputAnswer must be non-null. A match with "A" or "B" checks that button and
            // rescores using the y/n conversion.
            if (entity.inputAnswer.equals(mTrueOrFalseIndexLst[i])) {
                choiceRb.setChecked(true);
                scoreTrueOrFalseChoice(entity);
            }
        }
    }


    /**
     * 保存用户输入的判断答案
     *
     * @param entity
     * @param i
     * @param choiceRb
     */
    private void saveInputTrueOrFalseChoice(final ExamSubEntity entity, final int i, final RadioButton choiceRb) {
        choiceRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceRb.isChecked()) {
                    // Stores "A" for the first button and "B" for the second, or "" when
                    // unchecked, then rescores.
                    entity.inputAnswer = mTrueOrFalseIndexLst[i];
                } else {
                    entity.inputAnswer = "";
                }
                scoreTrueOrFalseChoice(entity);
            }
        });
    }

   /**
     * 显示错误的选择项
     *
     * @param entity
     * @param i
     * @param choiceRb
     */
    private void renderWroTrueOrFalseChoice(final ExamSubEntity entity, final int i, final RadioButton choiceRb) {

        if (i < mTrueOrFalseIndexLst.length) {
            // Compared against the letter, so the recorded wrong answer is expected to be "A" or
            // "B" rather than "y"/"n".
            if (entity.wrongAnswer.equals(mTrueOrFalseIndexLst[i])) {
                choiceRb.setChecked(true);
            }
        }

    }

    /**
     * 绘制填空水平列表
     *
     * @param singleRg
     */
    private void renderFillInTheBlanksLayout(View convertView, final ExamSubEntity entity, RadioGroup singleRg, LinearLayout multipleLyt, RadioGroup trueOrFalseRg, LinearLayout fillInTheBlanksLyt) {

        singleRg.setVisibility(View.GONE);
        multipleLyt.setVisibility(View.GONE);
        trueOrFalseRg.setVisibility(View.GONE);
        fillInTheBlanksLyt.setVisibility(View.VISIBLE);

        LinearLayout group = (LinearLayout) convertView.findViewById(R.id.lyt_fill_in_the_blanks);
        LinearLayout.LayoutParams params;

        group.removeAllViews();

        // For fill-in questions the options are only shown as numbered text rows; they cannot be
        // selected.
        for (int i = 0; i < entity.offerAnswerList.size(); i++) {
            LinearLayout choiceLyt = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.lyt_answer_item_layout, null);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            choiceLyt.setLayoutParams(params);
            final String sChoice = entity.offerAnswerList.get(i);
            choiceLyt.setId(i);

            TextView numberTv = (TextView) choiceLyt.findViewById(R.id.tv_number);
            numberTv.setText(sChoice);

            group.addView(choiceLyt, i);
        }

        {
            LinearLayout inputLyt = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.lyt_answer_input_layout, null);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Top and bottom margins of 40 and 20 go through AppUtil.pxToDp with the activity.
            params.setMargins(0, AppUtil.pxToDp(40, mActivity), 0, AppUtil.pxToDp(20, mActivity));
            inputLyt.setLayoutParams(params);

            final EditText contentEt = (EditText) inputLyt.findViewById(R.id.et_answer_input);

            final int index = 0;

            // Restoring the text before the watcher is attached keeps that setText from triggering
            // a save and rescore.
            renderInputFillInTheBlanksChoice(entity, index, contentEt);
            saveInputFillInTheBlanksChoice(entity, index, contentEt);
            renderWroFillInTheBlanksChoice(entity, index, contentEt);

            if (bShowAnswerLayout) {
                // Disabling the field in review mode stops the user from editing the answer that
                // is shown.
                contentEt.setEnabled(false);
            }

            group.addView(inputLyt, params);
        }

    }

    /**
     * 保存用户输入的填空答案
     *
     * @param index
     * @param contentEt
     */
    private void saveInputFillInTheBlanksChoice(final ExamSubEntity entity, final int index, final EditText contentEt) {
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit replaces inputAnswer with the whole field text and rescores. Slot 0 of
                // inputAnswerList is also updated, but only if that list already exists and has a
                // slot.
                entity.inputAnswer = contentEt.getText().toString();
                if (entity.inputAnswerList != null) {
                    if (index < entity.inputAnswerList.size()) {
                        entity.inputAnswerList.set(index, contentEt.getText().toString());
                    }
                }
                scoreFillInTheBlanksChoice(entity);
            }
        });
    }

    /**
     * 显示用户输入的填空答案
     *
     * @param entity
     * @param index
     * @param contentEt
     */
    private void renderInputFillInTheBlanksChoice(final ExamSubEntity entity, final int index, final EditText contentEt) {
        // A null inputAnswer leaves the new field empty.
        if (entity.inputAnswer != null) {
            contentEt.setText(entity.inputAnswer);
        }

    }

    /**
     * 填空题的错误答案显示（当前无操作）
     *
     * @param entity
     * @param index
     * @param contentEt
     */
    private void renderWroFillInTheBlanksChoice(final ExamSubEntity entity, final int index, final EditText contentEt) {
    }

    /***
     * 将答案字符串按分号拆分成列表
     *
     * @param Answer
     */
    private static List<String> Answer2List(String Answer) {
        // String.split never returns null and always gives at least one element, so the else
        // branch below is never reached. "" becomes [""], and trailing separators are dropped:
        // "A;C;" gives ["A","C"]. A null argument throws NullPointerException.
        String[] arrAnswer = Answer.split(";");

        List<String> list = new ArrayList<String>();

        if (arrAnswer != null && arrAnswer.length > 0) {

            for (int i = 0; i < arrAnswer.length; i++) {
                list.add(arrAnswer[i]);
            }
            return list;

        } else {
            return list;
        }
    }
}
