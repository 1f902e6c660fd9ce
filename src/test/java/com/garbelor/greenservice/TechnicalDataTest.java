/*
 * Covers the technical-data search: choosing a series and a child series from popup lists, keyword
 * search, opening a downloaded book, and the block while book data sync. pick clicks a selector
 * button and then an item in the most recent popup window, so it relies on that button having just
 * opened one. The first test has to sync the book data through the download manager before any
 * search can find books.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.garbelor.greenservice.utils.BookStateStore;

public class TechnicalDataTest extends BookTestBase {

	private void pick(int button, TechnicalDataActivityV4 tech, String item) {
		click(tech, button);
		// The latest popup is the one the click just opened; its list holds the choices.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		clickItem(popup.getContentView().findViewById(R.id.lst_default_list), item);
	}

	@Test
	public void booksOfAChildSeriesAreFoundByKeywordAndOpened() {
		MainActivityV2 main = login(PHONE);
		// Five series in the local library show that the series list has been stored since the
		// login.
		waitFor(() -> new com.garbelor.greenservice.dao.LibraryDao(app).getAllSeries().size() == 5, "the series");
		openTile(main, 5);
		TechnicalDataActivityV4 tech = follow(TechnicalDataActivityV4.class);
		// the book data were never loaded: the update dialog leads to the download manager, which syncs them
		Dialog update = waitForDialog();
		assertNotNull(find(update.getWindow().getDecorView(), string(R.string.terminal_update_data_title_2)));
		bindableDownloadService();
		clickPositive(update);
		DownloadManagerActivityV2 dm = follow(DownloadManagerActivityV2.class);
		waitRunning(() -> ((ListView) dm.findViewById(R.id.lst_three_level_list)).getAdapter() != null && !dialogShowing(),
				"the synced books");

		click(tech, R.id.btn_search);
		// Searching checks its inputs in order: without a series the first hint is shown, and with
		// a series but no child series the second one.
		assertEquals(string(R.string.techical_data_two_hint), ShadowToast.getTextOfLatestToast());
		pick(R.id.btn_series, tech, "家用空调");
		assertEquals("家用空调", text(tech, R.id.btn_series));
		click(tech, R.id.btn_search);
		assertEquals(string(R.string.techical_data_three_hint), ShadowToast.getTextOfLatestToast());
		pick(R.id.btn_child_series, tech, "分体挂机");
		type(tech, R.id.et_input, "安装");
		click(tech, R.id.btn_search);
		ListView books = tech.findViewById(R.id.lst_default_list);
		waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 1, "the book found");
		// A single space as keyword lists every book of the child series, 2 books against 1 for
		// the keyword.
		type(tech, R.id.et_input, " ");
		click(tech, R.id.btn_search);
		// every technical data book of the child series, not the training material
		waitFor(() -> books.getAdapter().getCount() == 2, "both books");
		// Laid out first so the list's rows exist before a row is looked up by its text.
		layout(books);
		assertNull(row(books, "KFR-35GW 销售培训资料"));

		clickItem(books, "KFR-35GW 安装说明");
		Dialog confirm = waitForDialog();
		assertNotNull(find(confirm.getWindow().getDecorView(), "KFR-35GW 安装说明"));
		clickPositive(confirm);
		// After the confirm a second dialog follows, which also needs its positive button before
		// the download starts.
		clickPositive(waitForDialog());
		// The download is done when the book's zip state reaches the analysis-done value; only
		// then does clicking the book open its catalog instead of asking to download.
		waitRunning(() -> "book.zip.state.analisis.done".equals(book("KFR-35GW-install").bookZipState), "the download");
		clickItem(books, "KFR-35GW 安装说明");
		follow(EntryCatalogActivity.class);
	}

	@Test
	public void whileTheBookDataSyncTheSearchWaits() {
		MainActivityV2 main = login(PHONE);
		// Marks the book data update as running before the tile opens.
		BookStateStore.setUpdateBookOpen(app, true);
		openTile(main, 5);
		TechnicalDataActivityV4 tech = follow(TechnicalDataActivityV4.class);
		Dialog busy = waitForDialog();
		assertNotNull(find(busy.getWindow().getDecorView(), string(R.string.update_now1)));
		busy.dismiss();
		click(tech, R.id.btn_series);
		assertTrue(waitForDialog().isShowing());
		// While the update runs, the series button shows a dialog again instead of opening its
		// popup.
		assertNull(shadowOf(app).getLatestPopupWindow());
	}
}
