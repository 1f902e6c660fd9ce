package com.garbelor.greenservice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;

import cn.zalrorix.reader.network.BookDownloaderService;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The books area runs through the app's services. Robolectric records a started service without running it, so
 * this base plays the part of Android there: one instance per service class, created on first use, gets every
 * intent the app starts it with; the book download service is bound to whoever binds it.
 */
public abstract class BookTestBase extends AppTestBase {
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId;

	/** Creates the download service and lets bindService reach its binder, as Android does. */
	protected void bindableDownloadService() {
		ServiceController<BookDownloaderService> c = service(BookDownloaderService.class);
		ComponentName name = new ComponentName(app, BookDownloaderService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(name, c.get().onBind(new Intent(app, BookDownloaderService.class)));
	}

	@SuppressWarnings("unchecked")
	private <S extends Service> ServiceController<S> service(Class<S> type) {
		ServiceController<S> c = (ServiceController<S>) services.get(type.getName());
		if (c == null) {
			c = Robolectric.buildService(type).create();
			services.put(type.getName(), c);
		}
		return c;
	}

	/** Ends a service as Android does when it is stopped. */
	protected void destroyService(Class<? extends Service> type) {
		services.remove(type.getName()).destroy();
	}

	/** Hands the intents the app started services with to their services. */
	@SuppressWarnings("unchecked")
	protected void runStartedServices() {
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
				ServiceController<? extends Service> c = service(type);
				c.get().onStartCommand(next, 0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Like waitFor, while the app's services run and the main looper's clock goes on (timers, progress polling). */
	protected void waitRunning(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	protected BookEntity book(String bookName) {
		return new LibraryDao(app).findBookByName(bookName);
	}

	/** The visible row of a list whose text (anywhere in it) is this text, or null. */
	protected static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (contains(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	protected static boolean contains(View v, String text) {
		return find(v, text) != null;
	}

	/** Lays the list out so that its rows exist as views. */
	protected static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
	}

	/** Taps the text as a user does: the click goes to the nearest view that handles clicks. */
	protected static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			fail("no text " + text);
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	protected static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the list item whose row shows this text. */
	protected void clickItem(ListView list, String text) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "the items of the list");
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (contains(list.getChildAt(i), text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getAdapter().getItemId(position));
				idle();
				return;
			}
		}
		fail("no item " + text);
	}

	protected void clickPositive(android.app.Dialog d) {
		if (d instanceof androidx.appcompat.app.AlertDialog) {
			((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		}
		idle();
	}

	/** Main menu tile 7, the first open syncing the book list. */
	protected DownloadManagerActivityV2 openDownloadManager(MainActivityV2 main) {
		waitFor(() -> new LibraryDao(app).getAllSeries().size() == 5, "the series of the main screen");
		bindableDownloadService();
		openTile(main, 7);
		DownloadManagerActivityV2 dm = follow(DownloadManagerActivityV2.class);
		ListView tree = dm.findViewById(R.id.lst_three_level_list);
		waitRunning(() -> tree.getAdapter() != null && !dialogShowing(), "the synced book list");
		return dm;
	}

	/** Opens series and child series in the download manager's tree; returns the tree. */
	protected static ListView expand(DownloadManagerActivityV2 dm, String... names) {
		ListView tree = dm.findViewById(R.id.lst_three_level_list);
		for (String name : names) {
			layout(tree);
			row(tree, name).performClick();
		}
		layout(tree);
		return tree;
	}

	/** Downloads a book from an expanded tree (off Wi-Fi: the mobile data warning is confirmed). */
	protected void download(DownloadManagerActivityV2 dm, String displayName, String bookName) {
		ListView tree = dm.findViewById(R.id.lst_three_level_list);
		row(tree, displayName).findViewById(R.id.btn_three_level_download).performClick();
		clickPositive(waitForDialog());
		waitRunning(() -> "book.zip.state.analisis.done".equals(book(bookName).bookZipState), "the unpacked book " + bookName);
		layout(tree);
	}

	/** Logs in, downloads the book in the download manager and opens it there: its catalog screen. */
	protected EntryCatalogActivity openDownloaded(String displayName, String bookName, String... tree) {
		DownloadManagerActivityV2 dm = openDownloadManager(login(PHONE));
		ListView list = expand(dm, tree);
		download(dm, displayName, bookName);
		row(list, displayName).performClick();
		return follow(EntryCatalogActivity.class);
	}

	/** Presses Enter in the field, as the soft keyboard's search key does. */
	protected void enter(android.app.Activity a, int id, String text) {
		type(a, id, text);
		a.findViewById(id).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		idle();
	}

	protected static boolean dialogShowing() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}
}
