/*
 * Drives the book download manager end to end against the in-process backend: each test logs in,
 * opens main menu tile 7 and lets the base class hand started services their intents while
 * waiting, then checks the synced series tree, a download unpacked into storage and imported into
 * the entry database, cancel, delete, a version refresh and the failure paths. The backend's JSON
 * store is edited in place to play server-side changes, and holding its monitor keeps a download
 * in flight long enough to act on it.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garbelor.greenservice.dao.EntryDao;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.service.TechnicalDataUpdateService;
import com.garbelor.greenservice.utils.DataVersionStore;

import cn.zalrorix.reader.network.BookDownloaderService;

import java.io.File;

public class BookDownloadTest extends BookTestBase {
	private static final String MANUAL = "KFR-35GW 分体挂机维修手册";

	/**
	 * The book's zip path from makeBookFileName with ".zip" removed is the folder the zip unpacks
	 * into; the zip itself sits beside it under the same name plus ".zip".
	 */
	private File unpacked(String bookName) {
		BookEntity book = book(bookName);
		return new File(BookEntity.makeBookFileName(book.download_url, book.suffix, app).replace(".zip", ""));
	}

	@Test
	public void firstOpenSyncsTheBookListIntoTheSeriesTree() {
		MainActivityV2 main = login(PHONE);
		// Login fills five series into the local library; tile 7 is opened only after that, and
		// the tree below has the same five rows.
		waitFor(() -> new LibraryDao(app).getAllSeries().size() == 5, "the series of the main screen");
		openTile(main, 7);
		DownloadManagerActivityV2 dm = follow(DownloadManagerActivityV2.class);
		assertTrue("progress dialog", dialogShowing());
		// a download's progress may arrive before the list is there
		app.sendBroadcast(new Intent("cn.zalrorix.intent.action.bookshelf.download.update").setPackage(app.getPackageName()));
		idle();
		ListView tree = dm.findViewById(R.id.lst_three_level_list);
		// waitRunning and not waitFor: the sync runs in a service the app starts, and it only runs
		// once runStartedServices hands over the intent.
		waitRunning(() -> tree.getAdapter() != null && !dialogShowing(), "the synced book list");
		// The catalog's published data version is stored on a finished sync; the refresh test
		// later moves it to 20261215.
		assertEquals("20261201", DataVersionStore.getBookDataVersion(dm));
		// The tree must be laid out before row() can find anything, since row() searches only
		// child views that exist.
		layout(tree);
		assertEquals(5, tree.getAdapter().getCount());
		// Expanding a series shows its child series but not their books; the install guide only
		// appears after 分体挂机 is opened too.
		expand(dm, "家用空调");
		assertNotNull(row(tree, "柜机"));
		assertFalse(contains(tree, "KFR-35GW 安装说明"));
		expand(dm, "分体挂机");
		assertNotNull(row(tree, "KFR-35GW 安装说明"));
		assertNotNull(row(tree, MANUAL));
		assertNotNull(row(tree, "KFR-35GW 销售培训资料"));
		// A book of another child series stays hidden.
		assertNull(row(tree, "KFR-72LW 柜机维修手册"));

		// the system restarts the killed update service with no intent: it syncs the books again
		HctApplication.syncProgress = 0;
		TechnicalDataUpdateService restarted = Robolectric.buildService(TechnicalDataUpdateService.class).create().get();
		restarted.onStartCommand(null, 0, 1);
		waitRunning(() -> HctApplication.syncProgress == 100, "the sync after the restart");
		assertTrue("the service ends with its sync", shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void downloadUnpacksTheBookImportsItsEntriesAndListsItAsDownloaded() {
		DownloadManagerActivityV2 dm = openDownloadManager(login(PHONE));
		ListView tree = expand(dm, "家用空调", "分体挂机");
		download(dm, MANUAL, "KFR-35GW-repair");
		File dir = unpacked("KFR-35GW-repair");
		// Unpacking deletes the downloaded zip and keeps only the folder.
		assertFalse("the zip is removed", new File(dir.getPath() + ".zip").exists());
		assertTrue(new File(dir, "B001.txt").isFile());
		assertTrue(new File(dir, "B001/wiring.png").isFile());
		// The three catalog entries of book B001 are now in the entry database.
		assertEquals(3, new EntryDao(app).getCatalogTree("B001", "").dataList.size());
		assertEquals(1, server.store.submitted("bookDownloadCount").size());
		// The download record may reach the backend after the unpacking finishes, so it is waited
		// for, unlike the count above.
		waitFor(() -> server.store.submitted("bookDownloadRecord").size() == 1, "the download record");
		// A downloaded book's row swaps its download button for a delete button.
		assertTrue(row(tree, MANUAL).findViewById(R.id.btn_three_level_delete).isShown());
		assertFalse(row(tree, MANUAL).findViewById(R.id.btn_three_level_download).isShown());

		click(dm, R.id.cb_has_download);
		ExpandableListView downloaded = dm.findViewById(R.id.lst_default_list);
		// The downloaded tab groups books by child series; only one child series has a downloaded
		// book, so there is one group.
		waitFor(() -> downloaded.getExpandableListAdapter() != null && downloaded.getExpandableListAdapter().getGroupCount() == 1,
				"the downloaded tab");
		downloaded.expandGroup(0);
		layout(downloaded);
		assertTrue(contains(downloaded, "分体挂机"));
		assertTrue(contains(downloaded, MANUAL));
		assertFalse(contains(downloaded, "KFR-35GW 安装说明"));
	}

	/** Starts the manual's download and waits until it runs; the caller holds the server's data, so it keeps running. */
	private void startHeldDownload(DownloadManagerActivityV2 dm, ListView tree, String url) {
		row(tree, MANUAL).findViewById(R.id.btn_three_level_download).performClick();
		// The confirmed dialog is the mobile data warning.
		clickPositive(waitForDialog());
		waitRunning(() -> dm.downloaderConnection().isDownloading(url), "the running download");
	}

	@Test
	public void cancelStopsARunningDownload() {
		DownloadManagerActivityV2 dm = openDownloadManager(login(PHONE));
		ListView tree = expand(dm, "家用空调", "分体挂机");
		String url = book("KFR-35GW-repair").download_url;
		// A slow server: its data stay busy until the download has been cancelled.
		synchronized (server.store) {
			startHeldDownload(dm, tree, url);
			// Laid out again because the running download changes the row's buttons to the cancel
			// button.
			layout(tree);
			row(tree, MANUAL).findViewById(R.id.btn_three_level_cancel).performClick();
		}
		// The monitor is released here, so the backend can answer again; the download must end as
		// cancelled instead of finishing.
		waitRunning(() -> !dm.downloaderConnection().isDownloading(url), "the end of the download");
		assertEquals("book.zip.state.already.cancel", book("KFR-35GW-repair").bookZipState);
		assertFalse(unpacked("KFR-35GW-repair").exists());
		// A cancelled download imports nothing: the catalog query yields no list at all.
		assertNull(new EntryDao(app).getCatalogTree("B001", "").dataList);
	}

	@Test
	public void aDownloadStillRunningWhenTheServiceEndsIsMarkedFailed() {
		DownloadManagerActivityV2 dm = openDownloadManager(login(PHONE));
		ListView tree = expand(dm, "家用空调", "分体挂机");
		String url = book("KFR-35GW-repair").download_url;
		synchronized (server.store) {
			startHeldDownload(dm, tree, url);
			// Destroyed while the download is still held by the backend; the service's end must
			// mark it failed at once, before the monitor is released.
			destroyService(BookDownloaderService.class);
			assertEquals("book.zip.state.download.fail", book("KFR-35GW-repair").bookZipState);
			assertFalse(dm.downloaderConnection().isDownloading(url));
		}
	}

	@Test
	public void refreshChecksTheVersionAndAnUpdatedBookIsDownloadedAgain() {
		DownloadManagerActivityV2 dm = openDownloadManager(login(PHONE));
		expand(dm, "家用空调", "分体挂机");
		download(dm, MANUAL, "KFR-35GW-repair");
		// Refresh with an unchanged version only reports that the data are current.
		click(dm, R.id.btn_right);
		android.app.Dialog same = waitForDialog();
		assertNotNull(find(same.getWindow().getDecorView(), string(R.string.download_manager_data_new)));
		same.dismiss();

		// the backend publishes a new edition of the manual
		JSONObject catalog = server.store.data("catalog.json");
		catalog.put("bookDataVersion", "20261215");
		server.store.find("catalog.json", "books", "id", "B001").put("versionCode", "2");
		server.store.data("book_contents.json").getJSONObject("books").getJSONObject("B001").getJSONArray("entries")
				.getJSONObject(0).put("contents", "<p>制冷量 3600W</p>");
		click(dm, R.id.btn_right);
		ListView tree = dm.findViewById(R.id.lst_three_level_list);
		waitRunning(() -> "20261215".equals(DataVersionStore.getBookDataVersion(dm)) && !dialogShowing(), "the resync");
		// The refresh marks the downloaded book as updatable with the string "true".
		assertEquals("true", book("KFR-35GW-repair").bCanUpdate);
		// The tree is rebuilt by the resync, so it is waited for and expanded again.
		waitRunning(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 5, "the new tree");
		expand(dm, "家用空调", "分体挂机");
		row(tree, MANUAL).findViewById(R.id.btn_three_level_update).performClick();
		clickPositive(waitForDialog());
		// A finished update clears the flag to an empty string.
		waitRunning(() -> "".equals(book("KFR-35GW-repair").bCanUpdate), "the updated book");
		assertEquals("book.zip.state.analisis.done", book("KFR-35GW-repair").bookZipState);
		// Two count submissions: the first download and the update.
		assertEquals(2, server.store.submitted("bookDownloadCount").size());
		assertEquals("<p>制冷量 3600W</p>", new EntryDao(app).getEntry("B001", "B001-1-1").contents);
	}

	@Test
	public void deleteRemovesTheBookFiles() {
		DownloadManagerActivityV2 dm = openDownloadManager(login(PHONE));
		ListView tree = expand(dm, "家用空调", "分体挂机");
		download(dm, MANUAL, "KFR-35GW-repair");
		assertTrue(unpacked("KFR-35GW-repair").isDirectory());
		// Delete works at once with no dialog, so no wait is needed before the checks.
		row(tree, MANUAL).findViewById(R.id.btn_three_level_delete).performClick();
		assertEquals("book.zip.state.already.delete", book("KFR-35GW-repair").bookZipState);
		assertFalse(unpacked("KFR-35GW-repair").exists());
		assertTrue(row(tree, MANUAL).findViewById(R.id.btn_three_level_download).isShown());
	}

	@Test
	public void aBookTheServerNoLongerHasFailsToDownload() {
		DownloadManagerActivityV2 dm = openDownloadManager(login(PHONE));
		ListView tree = expand(dm, "家用空调", "分体挂机");
		// withdrawn on the backend after the list was synced
		server.store.list("catalog.json", "books").remove(server.store.find("catalog.json", "books", "id", "B001"));
		row(tree, MANUAL).findViewById(R.id.btn_three_level_download).performClick();
		clickPositive(waitForDialog());
		waitRunning(() -> "book.zip.state.download.fail".equals(book("KFR-35GW-repair").bookZipState), "the failed download");
		layout(tree);
		// After the failure the row offers the download button again, and neither a folder nor a
		// zip is left.
		assertTrue(row(tree, MANUAL).findViewById(R.id.btn_three_level_download).isShown());
		assertFalse(unpacked("KFR-35GW-repair").exists());
		assertFalse(new File(unpacked("KFR-35GW-repair").getPath() + ".zip").exists());
	}

	@Test
	public void withoutNetworkTheFirstOpenOffersAReload() throws Exception {
		MainActivityV2 main = login(PHONE);
		waitFor(() -> new LibraryDao(app).getAllSeries().size() == 5, "the series of the main screen");
		String backend = System.getProperty("greenservice.backend");
		int nobody;
		// The port is closed at the end of the try block, so nothing listens there and every
		// request fails.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			nobody = free.getLocalPort();
		}
		System.setProperty("greenservice.backend", "127.0.0.1:" + nobody);
		// Started again after each change of the backend setting, as the test base does.
		com.mato.sdk.proxy.Proxy.start(app);
		openTile(main, 7);
		DownloadManagerActivityV2 dm = follow(DownloadManagerActivityV2.class);
		waitRunning(() -> dm.findViewById(R.id.lyt_three_level_reload).isShown() && !dialogShowing(), "the reload view");
		assertEquals("网络请求超时，请重试！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// The real backend is restored before reload, so the same screen can sync.
		System.setProperty("greenservice.backend", backend);
		com.mato.sdk.proxy.Proxy.start(app);
		click(dm, R.id.btn_three_level_reload);
		ListView tree = dm.findViewById(R.id.lst_three_level_list);
		waitRunning(() -> tree.getAdapter() != null && tree.isShown() && !dialogShowing(), "the synced book list");
		assertEquals(5, tree.getAdapter().getCount());
	}
}
