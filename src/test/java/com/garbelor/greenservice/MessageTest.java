/*
 * Drives the message screens against the test server. It covers the unread badge on the main
 * menu's messages tile, the recent list, the detail page with its body, attachment and pictures,
 * the search by type, series, date and keyword with paging, the news screen, and the fall-back to
 * messages kept on the device. Each test logs in or opens a screen, follows the activity that
 * screen started, and waits for the loads, which run asynchronously, before asserting. Some tests
 * edit server.store first to change what the server answers.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.model.MessagesListEntity.MessagesEntity;

import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.StorageState;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends MessageTestBase {

	/** The unread count on the messages tile (menu id 4) of the main screen. */
	private static String badge(MainActivityV2 main) {
		// Searches the whole window for the tile, so a tile anywhere in the layout is found; null
		// while the tile is not yet built.
		View tile = tile(main.getWindow().getDecorView(), 4);
		View count = tile == null ? null : tile.findViewById(R.id.tv_new_msg_count);
		// A missing tile and a hidden count both give an empty string, so waitFor keeps polling
		// until the expected number shows instead of failing on null.
		return count == null || !count.isShown() ? "" : ((android.widget.TextView) count).getText().toString();
	}

	/**
	 * Depth-first search for the view tagged with a TaskInfo of this task id; the first match in
	 * child order wins, and null means none exists yet.
	 */
	private static View tile(View v, int id) {
		if (v.getTag() instanceof com.garbelor.greenservice.model.TaskInfo
				&& ((com.garbelor.greenservice.model.TaskInfo) v.getTag()).getTaskId() == id) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = tile(((android.view.ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void readingARecentMessageShowsItAndLowersTheUnreadBadge() {
		MainActivityV2 main = login(PHONE);
		// The server's data gives six unread recent messages; the count loads asynchronously,
		// hence the wait.
		waitFor(() -> "6".equals(badge(main)), "6 unread recent messages on the badge");
		openTile(main, 4);
		MessageFirstActivityV2 first = follow(MessageFirstActivityV2.class);
		ListView list = first.findViewById(R.id.lst_default_list);
		waitFor(() -> items(list) == 6, "the recent messages");
		// Item 0 is the newest, as the list is ordered newest first.
		MessagesEntity newest = (MessagesEntity) item(list, 0);
		assertEquals("冬季安装安全提醒", newest.msgTitle);

		tapRow(list, 0);
		MessageDetailActivity detail = follow(MessageDetailActivity.class);
		assertEquals("冬季安装安全提醒", text(detail, R.id.tv_msg_title));
		WebView web = detail.findViewById(R.id.wv_msg_contents);
		// The body reaches the WebView through loadDataWithBaseURL after a load, so the shadow's
		// last load stays null until then.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, "the message body");
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("膨胀螺栓"));
		// This message has an attachment, so its row shows; tapping it starts a VIEW intent whose
		// data names the file.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lyt_msg_file).getVisibility());
		click(detail, R.id.lyt_msg_file);
		Intent attachment = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, attachment.getAction());
		assertTrue(attachment.getDataString().contains("msg_install_guide.txt"));

		// the page's script hands a tapped picture to the app
		String src = html.substring(html.indexOf("src=\"") + 5, html.indexOf("\"/>"));
		((MessageDetailActivity.ImageJsBridge) shadowOf(web).getJavascriptInterface("imagelistner")).openImage(src);
		// openImage, called above with the URL cut from the body between the first src=" and the
		// first "/>, starts the picture screen, which fetches the picture before showing it.
		ShowMegaImageActivity image = follow(ShowMegaImageActivity.class);
		WebView picture = image.findViewById(R.id.wv_contents);
		waitFor(() -> shadowOf(picture).getLastLoadDataWithBaseURL() != null, "the picture");
		String shown = shadowOf(picture).getLastLoadDataWithBaseURL().data;
		// The picture is stored in the cache directory under HashUtil.hash of its URL, and the
		// page shows that local file; the next line checks that the download wrote bytes.
		assertTrue(shown, shown.contains("file://" + StorageState.EXTERNAL_STORAGE_ROOT + "/hct/gree/repair_service/cache/" + HashUtil.hash(src)));
		assertTrue(new File(StorageState.EXTERNAL_STORAGE_ROOT + "/hct/gree/repair_service/cache/" + HashUtil.hash(src)).length() > 0);

		// Back ends the list screen; Robolectric does not hand its result to main by itself, so
		// receiveResult delivers it, and main then reloads the count: one message read leaves 5.
		first.onBackPressed();
		shadowOf(main).receiveResult(first.getIntent(), shadowOf(first).getResultCode(), null);
		waitFor(() -> "5".equals(badge(main)), "5 unread on the badge");
	}

	@Test
	public void searchByTypeListsAllItsMessagesPageByPage() {
		// a message published later is stored last; the search still lists newest first across the pages
		JSONObject later = new JSONObject();
		// MSG113 is appended to the stored list, so it sits last in storage, yet daysAgo 2 makes
		// it second newest in the results.
		later.put("id", "MSG113");
		later.put("type", "1");
		later.put("seriesId", "");
		later.put("daysAgo", 2);
		later.put("time", "08:00");
		later.put("msgTitle", "春节值班安排");
		later.put("msgContent", "<p>春节期间各网点安排值班人员。</p>");
		server.store.list("messages.json", "messages").add(later);
		MessageFirstActivityV2 first = openFromMenu(4, MessageFirstActivityV2.class);
		// With no type chosen, search only shows the hint toast and opens no screen.
		click(first, R.id.btn_search);
		assertEquals(string(R.string.message_top_first_hint), ShadowToast.getTextOfLatestToast());
		click(first, R.id.btn_top_first);
		// Row 0 of the type popup is the first type, and its label replaces the button's text.
		tapRow(popupList(), 0);
		assertEquals(string(R.string.message_top_first_01_hint), text(first, R.id.btn_top_first));
		click(first, R.id.btn_top_third);
		tapRow(popupList(), 2);
		click(first, R.id.btn_search);
		MessageListActivity results = follow(MessageListActivity.class);
		ListView list = results.findViewById(R.id.lst_default_list);
		// A page holds 10 items; selecting the last row scrolls to the end, which loads the next
		// page and brings the total to 13.
		waitFor(() -> items(list) == 10, "the first page");
		assertEquals("春节值班安排", ((MessagesEntity) item(list, 1)).msgTitle);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> items(list) == 13, "the second page");
		assertEquals("客户回访制度", ((MessagesEntity) item(list, 12)).msgTitle);

		tapRow(list, 12);
		MessageDetailActivity detail = follow(MessageDetailActivity.class);
		assertEquals("客户回访制度", text(detail, R.id.tv_msg_title));
		// Opening the detail marks the entity in the result list as read, so readStatus becomes 1.
		assertEquals(1, ((MessagesEntity) item(list, 12)).readStatus);
	}

	@Test
	public void searchBySeriesDateAndKeywordNarrowsTheResults() {
		MessageFirstActivityV2 first = openFromMenu(4, MessageFirstActivityV2.class);
		click(first, R.id.btn_top_first);
		tapRow(popupList(), 1);
		click(first, R.id.btn_top_second);
		ListView series = popupList();
		// The type in row 1 has 5 series in its popup; picking one shows its name on the series
		// button.
		assertEquals(5, items(series));
		tapRow(series, 0);
		assertEquals("家用空调", text(first, R.id.btn_top_second));
		click(first, R.id.btn_top_third);
		tapRow(popupList(), 1);
		click(first, R.id.btn_search);
		ListView list = follow(MessageListActivity.class).findViewById(R.id.lst_default_list);
		waitFor(() -> items(list) == 2, "the two messages of the series in the last year");

		// The keyword goes into the first screen's input, not the result screen; searching again
		// opens a new result list holding only the matching message.
		type(first, R.id.et_input, "遥控器");
		click(first, R.id.btn_search);
		ListView narrowed = follow(MessageListActivity.class).findViewById(R.id.lst_default_list);
		waitFor(() -> items(narrowed) == 1, "the message with the keyword");
		assertEquals("家用空调遥控器更换说明", ((MessagesEntity) item(narrowed, 0)).msgTitle);

		// another type drops the series
		click(first, R.id.btn_top_first);
		tapRow(popupList(), 2);
		// Picking another type clears the chosen series, so its button goes back to empty text.
		assertEquals("", text(first, R.id.btn_top_second));
	}

	@Test
	public void theNewsScreenListsTheRecentMessagesWhenStarted() {
		login(PHONE);
		// nothing in the app starts it
		ListView list = launch(NewsActivity.class).findViewById(R.id.lst_default_list);
		// The news screen fills its list with the same six recent messages, each row showing the
		// title in title_txt.
		waitFor(() -> items(list) == 6, "the recent messages");
		assertEquals("冬季安装安全提醒", text(row(list, 0), R.id.title_txt));
	}

	@Test
	public void recentMessagesFollowTheServerAndComeFromTheDeviceWhenItIsUnreachable() {
		MainActivityV2 main = login(PHONE);
		openTile(main, 4);
		ListView list = follow(MessageFirstActivityV2.class).findViewById(R.id.lst_default_list);
		waitFor(() -> items(list) == 6, "the recent messages");
		synchronized (server.store) {
			// Locked because the server thread reads server.store while the test removes MSG101,
			// the newest, so the next list starts with the one after it.
			server.store.list("messages.json", "messages").removeIf(m -> "MSG101".equals(((JSONObject) m).getString("id")));
		}
		// Opening the tile again starts a fresh list screen, which asks the server again.
		openTile(main, 4);
		ListView withdrawn = follow(MessageFirstActivityV2.class).findViewById(R.id.lst_default_list);
		waitFor(() -> items(withdrawn) == 5, "the messages the server still sends");
		assertEquals("家用空调E1故障处理更新", ((MessagesEntity) item(withdrawn, 0)).msgTitle);

		// With the server stopped, the screen falls back to the messages kept from the last load,
		// the 5 left after the removal, and the list must be visible, not hidden behind a load
		// error.
		server.stop();
		openTile(main, 4);
		MessageFirstActivityV2 offline = follow(MessageFirstActivityV2.class);
		ListView stored = offline.findViewById(R.id.lst_default_list);
		waitFor(() -> items(stored) == 5 && stored.getVisibility() == View.VISIBLE, "the messages stored on the device");
	}

	@Test
	public void aLocalPictureIsShownAtOnce() throws Exception {
		File photo = devicePicture("local.png");
		ShowMegaImageActivity image = launch(ShowMegaImageActivity.class,
				new Intent(app, ShowMegaImageActivity.class).putExtra("image", "file://" + photo.getAbsolutePath()));
		WebView picture = image.findViewById(R.id.wv_contents);
		assertTrue(shadowOf(picture).getLastLoadDataWithBaseURL().data.contains("file://" + photo.getAbsolutePath()));
		assertEquals(View.GONE, image.findViewById(R.id.lyt_default_load).getVisibility());
	}
}
