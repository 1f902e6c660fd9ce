/*
 * Opens two book screens that no other screen starts, building each one's intent with the extras
 * it reads after a real sync or download has put the data in place. Pages are checked through the
 * last HTML a WebView was given.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garbelor.greenservice.fragment.EntryDetailFragment;

/**
 * Screens of the books area that no other screen starts: each one started with the extras its code reads.
 */
public class BookUnlinkedScreensTest extends BookTestBase {

	private static String page(WebView web) {
		// Returns an empty string until a page has been loaded, so the waits can call contains()
		// from the start.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void downloadManagerV3ListsSeriesChildSeriesAndTheirBooks() {
		// Opening the V2 download manager first syncs the book list that the V3 screen reads.
		openDownloadManager(login(PHONE));
		DownloadManagerActivityV3 v3 = launch(DownloadManagerActivityV3.class);
		clickItem(v3.findViewById(R.id.lv), "多联机");
		ChildSeriesListActivity children = follow(ChildSeriesListActivity.class);
		assertEquals("多联机", text(children, R.id.tv_title));
		ListView list = children.findViewById(R.id.lv);
		clickItem(list, "GMV5S 多联机");
		waitFor(() -> {
			layout(list);
			return contains(list, "GMV5S 故障代码表");
		}, "the books of the child series");
	}

	@Test
	public void entryDetailAndItsFragmentShowAnEntryWithItsPicture() {
		// Downloads and unpacks the book first so that its entry and picture files exist when the
		// detail screen reads them.
		openDownloaded("KFR-35GW 分体挂机维修手册", "KFR-35GW-repair", "家用空调", "分体挂机");
		Intent extras = new Intent(app, EntryDetailActivity.class).putExtra("entryTitleId", "B001-1-2")
				.putExtra("BookEntity.id", "B001").putExtra("BookEntity.currentBookId", "")
				.putExtra("titleContents", "1.2 电气接线").putExtra("search.machine.name", "");
		EntryDetailActivity detail = launch(EntryDetailActivity.class, extras);
		WebView web = detail.findViewById(R.id.wv_contents);
		waitFor(() -> page(web).contains("/B001/wiring.png"), "the entry page");
		assertEquals("1.2 电气接线", text(detail, R.id.tv_title));

		// A bare Activity built with the same intent hosts the fragment, so the fragment can read
		// the same extras.
		Activity host = Robolectric.buildActivity(Activity.class, extras).setup().get();
		EntryDetailFragment fragment = new EntryDetailFragment();
		// commitNow attaches the fragment at once, so getView() below already returns its view.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		WebView fragmentWeb = fragment.getView().findViewById(R.id.wv_contents);
		waitFor(() -> page(fragmentWeb).contains("/B001/wiring.png"), "the fragment's entry page");
		assertTrue(page(fragmentWeb).contains("压缩机电源线"));
	}
}
