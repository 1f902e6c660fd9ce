/*
 * Tests reading a downloaded manual: the catalog tree and its search, the open record and count, a
 * one-entry book going straight into the reader, paging by pulling the page, picture links,
 * in-page search with keyword history, and suggestions on a book and on an entry. openDownloaded
 * from BookTestBase downloads the named book and opens its catalog, so each test starts with the
 * book unpacked. Page content is read from the last HTML the reader handed to the WebView, as the
 * shadow records it.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.garbelor.greenservice.dao.KeywordDao;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.service.HctApplication;

import java.io.File;

public class BookReaderTest extends BookTestBase {
	private static final String MANUAL = "KFR-35GW 分体挂机维修手册";

	private EntryCatalogActivity openManual() {
		return openDownloaded(MANUAL, "KFR-35GW-repair", "家用空调", "分体挂机");
	}

	/**
	 * Waits for exactly this row count, then lays out so that row lookups find child views.
	 */
	private ListView catalogList(EntryCatalogActivity cat, int items) {
		ListView list = cat.findViewById(R.id.lst_default_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == items, items + " catalog rows");
		layout(list);
		return list;
	}

	private String page(WebView web) {
		// Returns an empty string before anything is loaded, so contains() checks inside waitFor
		// keep polling instead of throwing.
		String html = shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
		return html == null ? "" : html;
	}

	/** Pulls the page down from its top (previous entry) or up from its end (next entry). */
	private void pull(PullToRefreshWebView ptr, boolean fromTop) {
		// A fixed 1080×1800 measure and layout gives the pull view a size for the gesture to be
		// measured against.
		ptr.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
		ptr.layout(0, 0, 1080, 1800);
		long t = SystemClock.uptimeMillis();
		// From the top the finger goes down 200 → 600 → 1700, a 1500 px pull; from the end it goes
		// up 1600 → 1200 → 100, also 1500 px.
		float[] ys = fromTop ? new float[] {200, 600, 1700} : new float[] {1600, 1200, 100};
		ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, ys[0], 0));
		ptr.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, ys[1], 0));
		ptr.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, ys[2], 0));
		ptr.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, ys[2], 0));
		idle();
	}

	@Test
	public void catalogShowsTheContentsAndSearchesThem() {
		EntryCatalogActivity cat = openManual();
		assertEquals(MANUAL, text(cat, R.id.tv_title));
		ListView list = catalogList(cat, 3);
		assertTrue(contains(list, "第三章 日常保养"));
		// Subsections stay hidden until their chapter is tapped.
		assertFalse(contains(list, "2.1 故障代码"));
		tap(list, "第二章 故障维修");
		layout(list);
		assertTrue(contains(list, "2.1 故障代码"));
		assertTrue(contains(list, "2.1.2 E5 低电压保护"));
		// Expanding chapter two leaves chapter one collapsed.
		assertFalse(contains(list, "1.1 规格参数"));

		enter(cat, R.id.et_search_input, "E5");
		// E5 narrows the catalog to the single matching subsection.
		ListView found = catalogList(cat, 1);
		assertTrue(contains(found, "2.1.2 E5 低电压保护"));
		enter(cat, R.id.et_search_input, "E9");
		waitForToast(string(R.string.fuzzy_search_entry_catalog_is_null));
		// A search with no hit shows a toast and keeps the previous single-row result.
		assertEquals(1, list.getAdapter().getCount());
		enter(cat, R.id.et_search_input, "");
		// An empty search restores the three top chapters.
		catalogList(cat, 3);
	}

	@Test
	public void openingABookIsCountedAndRecorded() {
		openManual();
		// The record and the count are separate submissions, each waited for on its own.
		waitFor(() -> server.store.submitted("bookClickRecord").size() == 1, "the click record");
		JSONObject record = server.store.submitted("bookClickRecord").get(0);
		assertEquals("KFR-35GW-repair", record.getString("bookName"));
		assertEquals("P1001", record.getString("personId"));
		waitFor(() -> server.store.submitted("bookClickCount").size() == 1, "the click count");
	}

	@Test
	public void aBookWithOneTopEntryOpensStraightIntoTheReader() {
		EntryCatalogActivity cat = openDownloaded("KFR-35GW 安装说明", "KFR-35GW-install", "家用空调", "分体挂机");
		EntryDetailV3Activity reader = follow(EntryDetailV3Activity.class);
		// With a single top entry, the catalog finishes itself after starting the reader.
		assertTrue(cat.isFinishing());
		assertEquals("安装位置", text(reader, R.id.tv_title));
	}

	@Test
	public void readerShowsEntriesWithTheirPicturesPagesAndSearches() {
		EntryCatalogActivity cat = openManual();
		ListView list = catalogList(cat, 3);
		tap(list, "第一章 产品介绍");
		layout(list);
		tap(list, "1.1 规格参数");
		EntryDetailV3Activity reader = follow(EntryDetailV3Activity.class);
		PullToRefreshWebView ptr = reader.findViewById(R.id.wv_contents);
		WebView web = ptr.getRefreshableView();
		waitFor(() -> page(web).contains("3500W"), "the entry 1.1");

		// Pulling up at the end of 1.1 loads the next entry, 1.2.
		pull(ptr, false);
		waitFor(() -> page(web).contains("wiring.png"), "the next entry");
		assertEquals("1.2 电气接线", text(reader, R.id.tv_title));
		BookEntity book = book("KFR-35GW-repair");
		String dir = BookEntity.makeBookFileName(book.download_url, book.suffix, app).replace(".zip", "");
		assertTrue(page(web).contains("src=\"file://" + dir + "/B001/wiring.png\""));
		assertTrue(new File(dir, "B001/wiring.png").isFile());
		((EntryDetailV3Activity.ImageJsInterface) shadowOf(web).getJavascriptInterface("imagelistner"))
				.openImage("file://" + dir + "/B001/wiring.png");
		ShowMegaImageActivity image = follow(ShowMegaImageActivity.class);
		assertEquals("file://" + dir + "/B001/wiring.png", image.getIntent().getStringExtra("image"));

		pull(ptr, true);
		waitFor(() -> page(web).contains("3500W"), "the previous entry");
		enter(reader, R.id.et_search_input, "压缩机");
		// The match is wrapped in highlight markup, and the count hint reports one hit.
		waitFor(() -> page(web).contains("<font style=color:white;background:orange>压缩机</font>"), "the highlighted page");
		assertEquals(String.format(string(R.string.search_count_hint), 1), text(reader, R.id.tv_search_count));
		KeywordDao keywords = new KeywordDao(((HctApplication) app).getSearchKeywordDatabase());
		// The search keyword is stored first in the keyword history.
		assertEquals("压缩机", keywords.loadAll().dataList.get(0).keyword);
		// Focusing the search field brings up the history list with that keyword.
		reader.findViewById(R.id.et_search_input).requestFocus();
		idle();
		assertTrue(reader.findViewById(R.id.lyt_search_history).isShown());
		assertTrue(contains(reader.findViewById(R.id.lst_default_list_search), "压缩机"));
	}

	@Test
	public void suggestionsOnABookAndOnAnEntryAreSubmitted() {
		EntryCatalogActivity cat = openManual();
		click(cat, R.id.btn_right);
		SubmitAdviceActivity advice = follow(SubmitAdviceActivity.class);
		click(advice, R.id.sub_btn);
		// Empty content is refused with a toast, and nothing reaches the backend.
		assertEquals(string(R.string.submit_feed_content_input_not_null_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.submitted("bookSuggestion").isEmpty());
		type(advice, R.id.content_edit, "第二章缺少 E6 的说明");
		click(advice, R.id.sub_btn);
		waitForToast(string(R.string.add_feed_sucess_hint));
		assertTrue(advice.isFinishing());
		assertEquals("B001", server.store.submitted("bookSuggestion").get(0).getString("bookId"));

		ListView list = catalogList(cat, 3);
		tap(list, "第三章 日常保养");
		EntryDetailV3Activity reader = follow(EntryDetailV3Activity.class);
		assertEquals("第三章 日常保养", text(reader, R.id.tv_title));
		click(reader, R.id.btn_right);
		SubmitAdviceActivity entryAdvice = follow(SubmitAdviceActivity.class);
		type(entryAdvice, R.id.content_edit, "建议写明滤网的清洗方法");
		click(entryAdvice, R.id.sub_btn);
		waitFor(() -> entryAdvice.isFinishing(), "the submitted entry suggestion");
		JSONObject chapter = server.store.submitted("chapterSuggestion").get(0);
		// The entry suggestion carries the chapter's id and goes to chapterSuggestion only, so the
		// book suggestions stay at one.
		assertEquals("B001-3", chapter.getString("entryTitleId"));
		assertEquals("P1001", chapter.getString("personId"));
		assertEquals(1, server.store.submitted("bookSuggestion").size());
	}
}
