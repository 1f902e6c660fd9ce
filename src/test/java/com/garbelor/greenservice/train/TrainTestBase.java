/*
 * Holds helpers shared by the training tests for intents the app started, popup lists, list rows
 * and their text, and the list's pull and load-more gestures. Lookups that depend on asynchronous
 * loading go through waitFor and return only once the popup, list or row exists. Gestures end with
 * idle so that their effects have run.
 */
package com.garbelor.greenservice.train;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.AppTestBase;
import com.garbelor.greenservice.R;


/** The training screens: taking the screens the app starts, the popups it shows and the lists' gestures. */
public abstract class TrainTestBase extends AppTestBase {

	/** Whether the app has started a screen of this class (and not yet been followed). */
	protected boolean hasStarted(Class<?> type) {
		// Takes started intents off the queue until one names this class. Every intent read, the
		// match included, is consumed, so a later check cannot see it again.
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The popup the screen shows now, once its list has rows. */
	protected ListView popupList() {
		// A one-element array lets the lambda assign the popup, since it can only capture an
		// effectively final reference; it carries the popup out of waitFor.
		final PopupWindow[] popup = new PopupWindow[1];
		// Also waits for rows, so a popup that shows before its data arrives is not taken while
		// empty.
		waitFor(() -> (popup[0] = shadowOf(app).getLatestPopupWindow()) != null
				&& popup[0].isShowing() && list(popup[0]).getAdapter() != null
				&& list(popup[0]).getAdapter().getCount() > 0, "a popup list");
		return list(popup[0]);
	}

	/** The content of the popup the screen shows now. */
	protected android.view.View popupView() {
		final PopupWindow[] popup = new PopupWindow[1];
		waitFor(() -> (popup[0] = shadowOf(app).getLatestPopupWindow()) != null && popup[0].isShowing(), "a popup");
		return popup[0].getContentView();
	}

	private static ListView list(PopupWindow popup) {
		// The popup's list uses the same id as the screens' lists.
		return (ListView) popup.getContentView().findViewById(R.id.lst_default_list);
	}

	protected String text(android.view.View v, int id) {
		// Throws ClassCastException if the view is not a TextView.
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the row of a list whose text is this. */
	protected void pick(ListView list, String text) {
		// Taps the first row whose text contains the given text. The tapped view is a fresh one
		// built by the adapter, and the id passed is the position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (rowText(list, i).contains(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		// A missing row fails the test.
		throw new AssertionError("no row " + text);
	}

	protected String rowText(ListView list, int i) {
		StringBuilder b = new StringBuilder();
		// The row is built anew by the adapter, so its text can be read even when the row is off
		// screen.
		collect(list.getAdapter().getView(i, null, list), b);
		return b.toString();
	}

	/**
	 * Walks the views depth-first, adding each TextView's text followed by a bar. A row with texts
	 * A and B gives A|B|, which is why tests match the title plus a bar.
	 */
	private static void collect(android.view.View v, StringBuilder b) {
		if (v instanceof android.widget.TextView) {
			b.append(((android.widget.TextView) v).getText()).append('|');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Pulls the list down from its top and lets go (pull to refresh). */
	protected void pullDown(ListView list) {
		// Goes down at y 10, moves every 50 pixels up to 610 with event times t + y, and goes up
		// at t + 700, making a 600-pixel pull.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 10; y <= 610; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 610, 0));
		idle();
	}

	/** The view that shows this row of a list now (positions count the list's header). */
	protected android.view.View row(final ListView list, final int position) {
		// Child indexes start at the first visible position, so the test waits until the wanted
		// row is laid out on screen.
		waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null, "row " + position);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the list's "load more" footer. */
	protected void loadMore(Activity a) {
		// Fails at once if the screen has no footer, rather than tapping nothing.
		android.view.View footer = a.findViewById(R.id.lib_xlistview_footer_content);
		assertNotNull(footer);
		footer.performClick();
		idle();
	}
}
