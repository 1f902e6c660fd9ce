/*
 * Checks where the sales and after-sales training hubs lead, and whether the learning screens
 * prompt for a book data update. The prompt depends on how the book data version stored locally
 * through DataVersionStore compares with the backend's. A running update, flagged through
 * BookStateStore, blocks searching. Both values are set on the app before the screens that read
 * them are opened.
 */
package com.garbelor.greenservice.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.garbelor.greenservice.DownloadManagerActivityV2;
import com.garbelor.greenservice.ExamSearchActivity;
import com.garbelor.greenservice.LearningActivity;
import com.garbelor.greenservice.MainActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TerminalExamActivity;
import com.garbelor.greenservice.TerminalLearningMaterialsActivity;
import com.garbelor.greenservice.TerminalTrainActivity;
import com.garbelor.greenservice.TrainActivity;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.DataVersionStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The two training hubs, and the book-data update check of the learning screens. */
public class TrainHubTest extends TrainTestBase {

	@Test
	public void hubsOpenTheExamScreens() {
		MainActivityV2 main = login(PHONE);
		openTile(main, 17);
		TerminalTrainActivity terminal = follow(TerminalTrainActivity.class);
		// The sales hub's exam entry starts the sales exam screen, and its after-sales entry leads
		// to the other hub.
		click(terminal, R.id.lyt_terminal_examination);
		started(TerminalExamActivity.class);
		click(terminal, R.id.lyt_terminal_after_sales_train);
		TrainActivity train = follow(TrainActivity.class);
		// The after-sales hub's exam entry starts the exam search screen.
		click(train, R.id.lyt_train_examine);
		started(ExamSearchActivity.class);
	}

	/** Books older than the backend's: the learning screen offers the download manager. */
	@Test
	public void outdatedBooksOfferTheDownloadManager() {
		TrainActivity train = openTrainHub(PHONE);
		click(train, R.id.lyt_train_learning_materials);
		follow(LearningActivity.class);
		// The version check finishes after the screen opens, so the test waits for the dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the update prompt");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.terminal_update_data_content),
				org.robolectric.Shadows.shadowOf(prompt).getMessage().toString());
		// Accepting the prompt starts the download manager, flagged as coming from terminal
		// learning.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(started(DownloadManagerActivityV2.class).getBooleanExtra("fromTerminalLearning", false));
	}

	/** Books as new as the backend's: no prompt; while a book update runs, a search only says so. */
	@Test
	public void currentBooksNoPromptAndSearchWaitsForUpdate() {
		MainActivityV2 main = login(PHONE);
		// Set before the tile is opened, so the check finds the local books as new as the
		// backend's.
		DataVersionStore.setBookDataVersion(main, "20261201");
		openTile(main, 17);
		click(follow(TerminalTrainActivity.class), R.id.lyt_terminal_learning_materials);
		TerminalLearningMaterialsActivity materials = follow(TerminalLearningMaterialsActivity.class);
		ListView recent = materials.findViewById(R.id.lst_default_list);
		// the check runs before the recent items load, on the same task queue
		waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() > 0, "the recent items");
		// One more idle lets any prompt still queued show before the check that none did.
		idle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Marks a book update as running; the search then only shows a dialog, and no list screen
		// starts.
		BookStateStore.setUpdateBookOpen(materials, true);
		click(materials, R.id.btn_search);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(hasStarted(com.garbelor.greenservice.TerminalLearningListActivity.class));
	}
}
