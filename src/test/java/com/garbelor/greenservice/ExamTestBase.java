/*
 * Helpers that drive the exam screens the way a user would: each waits for a popup list, a list
 * row, the current question page or the latest dialog, acts on it, then calls idle() before the
 * caller checks the screen. Most steps follow one order: waitFor with a condition and a
 * description, then the click, then idle(). Lists are addressed by adapter position, which counts
 * header views, while rows() counts only data rows. The `app` and `server` fields of the base
 * class are shared by all of them, and records() lets a test compare what the screen showed with
 * what the server's store kept.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;

import org.taptwo.android.widget.ViewFlow;

import java.util.List;

/** Steps of the exam screens as a user takes them: popups, list rows, the question pages, the dialogs. */
public abstract class ExamTestBase extends AppTestBase {

	/** Picks row index of the popup that was shown last, once its list has loaded. */
	protected void pickInPopup(int index) {
		// A one-element array because a lambda may only capture effectively final locals; the wait
		// stores the popup it found so the tap below acts on that same popup.
		final PopupWindow[] popup = new PopupWindow[1];
		waitFor(() -> {
			popup[0] = shadowOf(app).getLatestPopupWindow();
			// A missing or hidden popup keeps the wait going, and this check also keeps
			// findViewById from running on a null popup.
			if (popup[0] == null || !popup[0].isShowing()) {
				return false;
			}
			ListView list = popup[0].getContentView().findViewById(R.id.lst_default_list);
			// The row must exist before it is tapped: index 2 needs a count of at least 3.
			return list.getAdapter() != null && list.getAdapter().getCount() > index;
		}, "the popup list");
		// The list is looked up again from the stored popup, because the lambda's local `list` is
		// out of scope here.
		tapRow((ListView) popup[0].getContentView().findViewById(R.id.lst_default_list), index);
	}

	/** Waits for rows (list positions count the header) and taps the one at position. */
	protected void tapRow(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		// Besides the row existing, the adapter must report the position enabled, so a position it
		// marks disabled is never tapped.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position
				&& list.getAdapter().isEnabled(position), "list row " + position);
		tapRow(list, position);
	}

	/** The view of list position (counting the header) as the list's adapter makes it. */
	protected View row(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		// The adapter builds a new view with no convertView, so the result is not the view the
		// list has on screen and is not attached to it.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Nothing is awaited here, so callers wait first; performItemClick passes the position and the
	 * adapter's item id to the list's item-click listener, as a real tap would.
	 */
	private void tapRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		idle();
	}

	/** The rows of a list, without its header and footer. */
	protected int rows(ListView list) {
		// Example: an adapter count of 5 with one header and one footer gives 3 rows; a list with
		// no adapter yet gives 0.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The question page on screen. */
	protected View page(Activity exam) {
		// The page shown is the ViewFlow's selected view; when there is none the assertion fails
		// the test with the message "question page".
		View page = ((ViewFlow) exam.findViewById(R.id.viewflow)).getSelectedView();
		assertNotNull("question page", page);
		return page;
	}

	protected void waitForQuestions(Activity exam) {
		// The questions count as loaded once the ViewFlow has a selected view, which is also what
		// page() asserts.
		waitFor(() -> ((ViewFlow) exam.findViewById(R.id.viewflow)).getSelectedView() != null, "the questions");
	}

	protected String pageText(Activity exam, int id) {
		return ((TextView) page(exam).findViewById(id)).getText().toString();
	}

	/** Waits for the questions, then taps option index of the group on the page (single, multiple, true/false). */
	protected void answer(Activity exam, int groupId, int index) {
		// The wait comes first because page() fails outright when no page is selected yet.
		waitForQuestions(exam);
		((ViewGroup) page(exam).findViewById(groupId)).getChildAt(index).performClick();
		idle();
	}

	/**
	 * Nothing is awaited, so the questions must already be on screen, and the current page must
	 * hold an et_answer_input field.
	 */
	protected void fillIn(Activity exam, String text) {
		((EditText) page(exam).findViewById(R.id.et_answer_input)).setText(text);
		idle();
	}

	protected boolean checked(Activity exam, int groupId, int index) {
		// Index counts the group's children, and each child must be a CompoundButton for isChecked
		// to be read.
		return ((android.widget.CompoundButton) ((ViewGroup) page(exam).findViewById(groupId)).getChildAt(index))
				.isChecked();
	}

	protected void next(Activity exam) {
		click(exam, R.id.lyt_next);
	}

	/** Taps a button of the dialog shown last (DialogInterface.BUTTON_POSITIVE ...). */
	protected void dialogButton(int which) {
		// The cast holds only when the latest dialog is an androidx AlertDialog; a platform
		// android.app.AlertDialog would fail it.
		Dialog dialog = waitForDialog();
		((AlertDialog) dialog).getButton(which).performClick();
		idle();
	}

	/** The answer sheet's submit: its title button, then the confirm dialog; returns the dialog's message. */
	protected String confirmSubmit(Activity sheet) {
		click(sheet, R.id.btn_right);
		AlertDialog dialog = (AlertDialog) waitForDialog();
		// The message is read before the positive button is pressed, while the dialog still shows.
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return message;
	}

	/** The history list shows the one record the backend kept: passed, with its score. */
	protected void assertPassedRecord(Activity history, int score) {
		ListView list = history.findViewById(R.id.lst_default_list);
		// rows() leaves out header and footer views, so this waits for exactly one data row.
		waitFor(() -> rows(list) == 1, "the record in the history");
		// Position 1 is the first data row when the list has one header view at position 0.
		View row = row(history, R.id.lst_default_list, 1);
		// The expected text is the hint string followed by the score, so a score of 90 expects the
		// hint then "90".
		assertEquals(app.getString(R.string.exam_history_score_hint) + score,
				((TextView) row.findViewById(R.id.tv_score)).getText().toString());
		// getCreatedFromResId tells which drawable resource the image was loaded from, which
		// identifies the passed icon.
		assertEquals(R.drawable.ic_exam_his_pass, shadowOf(((ImageView) row.findViewById(R.id.img_pass_status))
				.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, row.findViewById(R.id.tv_cache).getVisibility());
	}

	/** The records the backend kept of this kind (ExamEndpoints: examRecord, saleExamRecord). */
	protected List<JSONObject> records(String kind) {
		// The kind is the key under which the server's store keeps submitted bodies.
		return server.store.submitted(kind);
	}
}
