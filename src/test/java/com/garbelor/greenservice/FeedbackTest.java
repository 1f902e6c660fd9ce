/*
 * Robolectric tests of the feedback screens: new feedback with photo and video, drafts, replies
 * and scores, public cases, the hotline rating, competitor info, the offline list and the photo
 * grid. Each test opens a screen from menu tile 6 or by launch, drives it with click and type,
 * then checks both the toast shown and what server.store recorded. Robolectric does not hand
 * results between activities itself, so answer() feeds a form the result of a picker it started,
 * and returnTo() forwards a finished screen's result to the one that started it. download()
 * fetches a served file through the test server so its bytes can be compared with the original.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.model.FeedBackListEntity.FeedBackEntity;
import com.garbelor.greenservice.model.CompetInfoListEntity.CompetInfo;
import com.garbelor.greenservice.model.FeedBackMessageEntity;
import com.garbelor.greenservice.model.PhotoEntity;
import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.StorageState;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class FeedbackTest extends MessageTestBase {

	/** Fills the form of a new feedback: the first series of the popup, topic and content. */
	private void fill(SubmitFeedBackActivityV3 form, String topic, String content) {
		// Series goes first since the form checks it before topic and content.
		click(form, R.id.btn_series);
		tapRow(popupList(), 0);
		type(form, R.id.title_edit, topic);
		type(form, R.id.content_edit, content);
	}

	/** Hands the result of the screen a form started (by its action) back to the form. */
	private void answer(Activity form, String action, Intent data) {
		ShadowActivity.IntentForResult started;
		// Started-for-result intents are taken off in order until one has the wanted action; the
		// ones skipped are dropped, and if none matches `started` turns null and the loop throws a
		// NullPointerException.
		do {
			started = shadowOf(form).getNextStartedActivityForResult();
		} while (!action.equals(started.intent.getAction()));
		// The result arrives as RESULT_OK with the given data, as if the user had picked an item.
		shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, data);
		idle();
	}

	/** A file as another app on the device downloads it from a URL the server gave. */
	private byte[] download(String url) throws Exception {
		java.net.URLConnection c = new java.net.URL(url).openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP,
				new java.net.InetSocketAddress("127.0.0.1", server.port())));
		try (java.io.InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The screen that started another for a result gets the result that screen set. */
	private void returnTo(Activity caller, Activity finished) {
		// The screen must be finishing, so its result code and result intent are already set when
		// they are read.
		assertTrue(finished.isFinishing());
		// The caller receives the finished screen's own intent together with its result, as
		// Android would deliver it.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	@Test
	public void newFeedbackWithPhotoAndVideoIsSubmittedAndListedWithItsPicture() throws Exception {
		// The files are placed on the device before the form opens, so the pickers can list them.
		File photo = devicePicture("leak.png");
		File video = deviceVideo("clip.mp4");
		FeedbackActivity hub = openFromMenu(6, FeedbackActivity.class);
		assertEquals("张伟", text(hub, R.id.tv_persion_name));
		click(hub, R.id.btn_add_feed);
		SubmitFeedBackActivityV3 form = follow(SubmitFeedBackActivityV3.class);

		// Each submit with a field missing shows that field's toast, in the order series, topic,
		// content; each following step fills one more field.
		click(form, R.id.sub_btn);
		assertEquals(string(R.string.submit_feed_series_not_null_hint), ShadowToast.getTextOfLatestToast());
		click(form, R.id.btn_series);
		tapRow(popupList(), 0);
		assertEquals("家用空调", text(form, R.id.btn_series));
		click(form, R.id.sub_btn);
		assertEquals(string(R.string.submit_feed_topic_input_not_null_hint), ShadowToast.getTextOfLatestToast());
		type(form, R.id.title_edit, "室内机漏水");
		click(form, R.id.sub_btn);
		assertEquals(string(R.string.submit_feed_content_input_not_null_hint), ShadowToast.getTextOfLatestToast());
		type(form, R.id.content_edit, "排水管坡度正常，接水盘仍溢水。");
		// The barcode is never required by the checks above, but it is sent with the feedback.
		type(form, R.id.barcode_edit, "A1B2C00077");

		GridView pics = form.findViewById(R.id.gv_pic);
		// An empty grid holds only the add cell, at index 0.
		tapCell(pics, 0, R.id.iv_add);
		pickPictures(1);
		// One picked photo plus the add cell gives 2 cells.
		assertEquals(2, pics.getAdapter().getCount());
		GridView videos = form.findViewById(R.id.gv_video);
		tapCell(videos, 0, R.id.iv_add);
		AlertDialog choose = (AlertDialog) waitForDialog();
		// The second entry of the choose dialog leads the form to start an ACTION_PICK, which
		// answer() then serves with the video.
		choose.getListView().performItemClick(null, 1, 1);
		idle();
		answer(form, Intent.ACTION_PICK, new Intent().setData(mediaUri(video)));
		assertEquals("clip.mp4", text(videos.getAdapter().getView(0, null, videos), R.id.tv_video_name));

		click(form, R.id.sub_btn);
		waitForToast(string(R.string.add_feed_sucess_hint));
		// Exactly one feedback reached the server; its video field holds "video.mp4" while the
		// grid showed the local name clip.mp4.
		List<JSONObject> sent = server.store.submitted("feedback");
		assertEquals(1, sent.size());
		assertEquals("S01", sent.get(0).getString("seriesId"));
		assertEquals("A1B2C00077", sent.get(0).getString("barcode"));
		assertEquals("video.mp4", sent.get(0).getString("video"));

		click(hub, R.id.lyt_my_feedback);
		ListView list = follow(MyFeedbackActivity.class).findViewById(R.id.lst_default_list);
		// Three items: the two feedbacks the store starts with plus the new one.
		waitFor(() -> items(list) == 3, "my feedback with the new one");
		// The new feedback is expected at position 0, ahead of the two older ones.
		FeedBackEntity mine = (FeedBackEntity) item(list, 0);
		assertEquals("室内机漏水", mine.title);
		// The URL must match the one the app requests, since the cache file is named by
		// HashUtil.hash of that URL.
		String url = "http://aftersales.example:7002/app/feedback-mobile!getFeedbackPicByName.do?id=" + mine.id
				+ "&picName=" + mine.picNames.get(0);
		File cached = new File(StorageState.EXTERNAL_STORAGE_ROOT + "/hct/gree/repair_service/cache/" + HashUtil.hash(url));
		// The first row's view is built before waiting for its picture to appear in the cache.
		row(list, 0);
		// Waiting on the length avoids comparing a partly written file; the byte comparison after
		// it checks the content itself.
		waitFor(() -> cached.length() == photo.length(), "the picture served back");
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void draftsAreSavedEditedSubmittedAndDeleted() throws Exception {
		FeedbackActivity hub = openFromMenu(6, FeedbackActivity.class);
		click(hub, R.id.btn_add_feed);
		SubmitFeedBackActivityV3 form = follow(SubmitFeedBackActivityV3.class);
		fill(form, "压缩机异响", "启动时有金属撞击声");
		// Saving a draft toasts and finishes the form without sending anything.
		click(form, R.id.btn_save_draft);
		assertEquals(string(R.string.submit_feed_back_draft_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		click(hub, R.id.lyt_draft);
		FeedbackHistoryActivity drafts = follow(FeedbackHistoryActivity.class);
		ListView list = drafts.findViewById(R.id.lst_default_list);
		waitFor(() -> items(list) == 1, "the draft");
		// Clicking the draft row opens it in the form again with its saved fields.
		row(list, 0).performClick();
		SubmitFeedBackActivityV3 edit = follow(SubmitFeedBackActivityV3.class);
		assertEquals("压缩机异响", text(edit, R.id.title_edit));
		assertEquals("家用空调", text(edit, R.id.btn_series));
		type(edit, R.id.content_edit, "启动时有金属撞击声，运行后消失");
		click(edit, R.id.btn_save_draft);
		// Without returnTo the drafts screen would never get the form's result, and the wait below
		// depends on it.
		returnTo(drafts, edit);
		// Still one item, so editing replaced the draft rather than adding a second one.
		waitFor(() -> items(list) == 1 && ((FeedBackEntity) item(list, 0)).content.endsWith("运行后消失"), "the edited draft");

		row(list, 0).performClick();
		SubmitFeedBackActivityV3 send = follow(SubmitFeedBackActivityV3.class);
		click(send, R.id.sub_btn);
		waitForToast(string(R.string.add_feed_sucess_hint));
		// The submitted content is the edited text, so the form sent what the draft last held.
		assertEquals("启动时有金属撞击声，运行后消失", server.store.submitted("feedback").get(0).getString("content"));
		returnTo(drafts, send);
		// Submitting from a draft removes it, so the list's empty view appears.
		waitFor(() -> drafts.findViewById(R.id.lyt_default_list_empty).getVisibility() == View.VISIBLE, "no drafts left");

		click(drafts, R.id.btn_add_feed);
		SubmitFeedBackActivityV3 another = follow(SubmitFeedBackActivityV3.class);
		fill(another, "遥控失灵", "更换电池无效");
		click(another, R.id.btn_save_draft);
		returnTo(drafts, another);
		// The list must be visible so that shownRow returns a row the list has on screen; the long
		// press relies on that row.
		waitFor(() -> items(list) == 1 && list.getVisibility() == View.VISIBLE, "the new draft");
		shownRow(list, 0).performLongClick();
		((android.app.AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> items(list) == 0 && drafts.findViewById(R.id.lyt_default_list_empty).getVisibility() == View.VISIBLE,
				"the deleted draft");
	}

	@Test
	public void myFeedbackShowsTheRepliesAndTakesAScoreAndAReply() {
		// The long reply is written into the store before the screen opens, so the list loads it.
		String answer = "请检查压缩机减震垫是否老化，并拍照回复。".repeat(3);
		server.store.find("feedback.json", "feedbacks", "id", "FB1001").getJSONArray("messages").getJSONObject(0)
				.put("messageContent", answer);
		FeedbackActivity hub = openFromMenu(6, FeedbackActivity.class);
		click(hub, R.id.lyt_my_feedback);
		ListView list = follow(MyFeedbackActivity.class).findViewById(R.id.lst_default_list);
		waitFor(() -> items(list) == 2, "my two feedbacks");
		View row = row(list, 0);
		// The thread stays collapsed until hide_show_layout is clicked.
		row.findViewById(R.id.hide_show_layout).performClick();
		LinearLayout thread = row.findViewById(R.id.msg_list);
		// Two children: the one message and, at index 1, the footer with the score and reply
		// controls.
		assertEquals(2, thread.getChildCount());
		assertEquals(string(R.string.feedback_message_system_reply), text(thread.getChildAt(0), R.id.tv_answer_name));
		TextView answerView = thread.getChildAt(0).findViewById(R.id.tv_answer_content);
		assertEquals(answer, answerView.getText().toString());
		// a long reply shows whole: each line within the view's width, all of them within its height
		row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		Layout shown = answerView.getLayout();
		for (int i = 0; i < shown.getLineCount(); i++) {
			assertTrue(shown.getLineWidth(i) <= answerView.getWidth());
		}
		assertTrue(shown.getHeight() <= answerView.getHeight());

		View footer = thread.getChildAt(1);
		// The praise tap stores "0" as the score of that feedback in the store.
		footer.findViewById(R.id.img_praise).performClick();
		waitForToast(string(R.string.feedback_score_success));
		assertEquals("0", server.store.find("feedback.json", "feedbacks", "id", "FB1001").getString("score"));
		// A second score on the same feedback is refused with the already-scored toast.
		footer.findViewById(R.id.img_stamp).performClick();
		assertEquals(string(R.string.feedback_have_score), ShadowToast.getTextOfLatestToast());

		footer.findViewById(R.id.img_reply).performClick();
		assertEquals(View.VISIBLE, footer.findViewById(R.id.layout_reply).getVisibility());
		// Sending an empty reply only toasts the hint.
		footer.findViewById(R.id.text_reply).performClick();
		assertEquals(string(R.string.feedback_message_hint), ShadowToast.getTextOfLatestToast());
		((EditText) footer.findViewById(R.id.edt_message)).setText("减震垫已更换，噪音消失");
		footer.findViewById(R.id.text_reply).performClick();
		// The list reloads after the reply, so the wait is for the item to hold two messages.
		waitFor(() -> items(list) == 2 && ((FeedBackEntity) item(list, 0)).msgs.size() == 2, "my reply in the thread");
		FeedBackMessageEntity reply = ((FeedBackEntity) item(list, 0)).msgs.get(1);
		// The stored reply carries messageType "1" and the typed text.
		assertEquals("1", reply.messageType);
		assertEquals("减震垫已更换，噪音消失", reply.messageContent);
	}

	@Test
	public void publicCasesShowEveryonesOpenFeedbackWithItsPictures() {
		FeedbackActivity hub = openFromMenu(6, FeedbackActivity.class);
		click(hub, R.id.lyt_open_case);
		ListView list = follow(OpenFeedbackActivity.class).findViewById(R.id.lst_default_list);
		// Two public cases, the second of them titled as asserted below.
		waitFor(() -> items(list) == 2, "the public cases");
		assertEquals("多联机通讯故障", ((FeedBackEntity) item(list, 1)).title);
		View row = row(list, 0);
		// This case's thread holds one child, against two for a feedback of one's own.
		assertEquals(1, ((LinearLayout) row.findViewById(R.id.msg_list)).getChildCount());
		String url = "http://aftersales.example:7002/service/opencase-mobile!getOpencasePicByName.do?id=FB1001&picName=fb_outdoor.png";
		// The picture counts as loaded once the file named by the hash of its URL exists in the
		// cache.
		waitFor(new File(StorageState.EXTERNAL_STORAGE_ROOT + "/hct/gree/repair_service/cache/" + HashUtil.hash(url))::isFile,
				"the case's picture");
		row.findViewById(R.id.lyt_pic_parent).findViewById(R.id.iv_choice).performClick();
		// Tapping the picture opens the image viewer with the same URL in its "image" extra.
		assertEquals(url, follow(ShowMegaImageActivity.class).getIntent().getStringExtra("image"));
	}

	@Test
	public void aHotlineCallIsRatedWithTheLengthOfTheLastCall() {
		login(PHONE);
		// A call-log row for an outgoing call to the hotline number, timed now, with 75 as the
		// value that later arrives as timeLength.
		CallLogProvider.calls.add(new Object[] { "4008365315", null, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 75L });
		// the screen the feedback screens open after a call to the hotline (their dial buttons never fire)
		SubmitPhoneFeedBackActivity rate = launch(SubmitPhoneFeedBackActivity.class);
		click(rate, R.id.btn_submit);
		// Submitting with no score chosen only toasts.
		assertEquals(string(R.string.add_feed_input_not_null_hint), ShadowToast.getTextOfLatestToast());
		((RadioGroup) rate.findViewById(R.id.rg_score)).check(R.id.rb_type_4);
		type(rate, R.id.et_content, "接线员解答清楚");
		click(rate, R.id.btn_submit);
		waitForToast(string(R.string.add_feed_sucess_hint));
		JSONObject rating = server.store.submitted("phoneFeedback").get(0);
		assertEquals(4, rating.getIntValue("score"));
		assertEquals(75, rating.getIntValue("timeLength"));
		assertTrue(rate.isFinishing());

		// with no call in the log the length is 0
		CallLogProvider.calls.clear();
		SubmitPhoneFeedBackActivity noCall = launch(SubmitPhoneFeedBackActivity.class);
		((RadioGroup) noCall.findViewById(R.id.rg_score)).check(R.id.rb_type_4);
		type(noCall, R.id.et_content, "接线员解答清楚");
		click(noCall, R.id.btn_submit);
		// The rating counts as sent once the screen finishes.
		waitFor(noCall::isFinishing, "the second rating");
		assertEquals(0, server.store.submitted("phoneFeedback").get(1).getIntValue("timeLength"));
	}

	@Test
	public void competitorInfoIsListedAndANewOneIsSubmittedWithAPhoto() throws Exception {
		// The picture must be on the device for pickPictures to pick it.
		devicePicture("rival.png");
		// The brochure's bytes are known, so the copy served later can be compared with them.
		File brochure = deviceFile("brochure.pdf", "竞品资料".getBytes("UTF-8"));
		login(PHONE);
		// no menu tile opens it
		CompetingActivity compet = launch(CompetingActivity.class);
		ListView list = compet.findViewById(R.id.lst_default_list);
		waitFor(() -> items(list) == 1, "my competitor info");
		View row = row(list, 0);
		// The listed entry shows its attachment link and hides the video link.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_attach).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_video).getVisibility());

		click(compet, R.id.btn_add_compet);
		SubmitCompetingActivity form = follow(SubmitCompetingActivity.class);
		// The form checks brand first; with brand and title typed, content is the next field
		// refused.
		click(form, R.id.sub_btn);
		assertEquals(string(R.string.competing_brand_hint), ShadowToast.getTextOfLatestToast());
		type(form, R.id.brand_edit, "某新品牌");
		type(form, R.id.title_edit, "低价多联机");
		click(form, R.id.sub_btn);
		assertEquals(string(R.string.submit_feed_content_input_not_null_hint), ShadowToast.getTextOfLatestToast());
		type(form, R.id.content_edit, "同规格报价低一成，售后网点少。");
		tapCell((GridView) form.findViewById(R.id.gv_pic), 0, R.id.iv_add);
		pickPictures(1);
		click(form, R.id.lyt_select_file);
		// The file picker is started with ACTION_CHOOSER, and the chosen file's absolute path is
		// then shown.
		answer(form, Intent.ACTION_CHOOSER, new Intent().setData(mediaUri(brochure)));
		assertEquals(brochure.getAbsolutePath(), text(form, R.id.tv_select_file));
		click(form, R.id.sub_btn);
		waitForToast(string(R.string.add_feed_sucess_hint));
		assertTrue(form.isFinishing());
		JSONObject sent = server.store.submitted("vieinfo").get(0);
		assertEquals("某新品牌", sent.getString("brand"));
		// The server names uploaded pictures itself, so the sent pics array holds "pic1.png", not
		// the device file name.
		assertEquals("[\"pic1.png\"]", sent.getJSONArray("pics").toJSONString());

		// A new list screen loads the entries again, now two with the new one first.
		ListView again = launch(CompetingActivity.class).findViewById(R.id.lst_default_list);
		waitFor(() -> items(again) == 2, "the new competitor info in the list");
		CompetInfo added = (CompetInfo) item(again, 0);
		assertEquals("某新品牌", added.brand);
		row(again, 0).findViewById(R.id.tv_attach).performClick();
		// Tapping the attachment starts a viewer whose data is the attachment path.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(added.attachmentPath, view.getDataString());
		// The file served at that path has exactly the bytes of the chosen file.
		assertArrayEquals(Files.readAllBytes(brochure.toPath()), download(added.attachmentPath));
	}

	@Test
	public void myFeedbackComesFromTheDeviceWhenTheServerIsUnreachable() {
		FeedbackActivity hub = openFromMenu(6, FeedbackActivity.class);
		click(hub, R.id.lyt_my_feedback);
		ListView list = follow(MyFeedbackActivity.class).findViewById(R.id.lst_default_list);
		waitFor(() -> items(list) == 2, "my feedback");
		// The first load succeeded before the server stops, so the second list can only be filled
		// from what the device stored.
		server.stop();
		click(hub, R.id.lyt_my_feedback);
		ListView stored = follow(MyFeedbackActivity.class).findViewById(R.id.lst_default_list);
		waitFor(() -> items(stored) == 2, "my feedback stored on the device");
		assertEquals("室外机运行噪音大", ((FeedBackEntity) item(stored, 0)).title);
	}

	@Test
	public void thePhotoGridKeepsOneAddCellUntilSixPhotos() throws Exception {
		// Six pictures are on the device, enough to fill the grid.
		for (int i = 1; i <= 6; i++) {
			devicePicture("p" + i + ".png");
		}
		FeedbackActivity hub = openFromMenu(6, FeedbackActivity.class);
		click(hub, R.id.btn_add_feed);
		GridView pics = follow(SubmitFeedBackActivityV3.class).findViewById(R.id.gv_pic);
		tapCell(pics, 0, R.id.iv_add);
		pickPictures(2);
		// Two photos plus the add cell; the add cell is the entry whose path is empty.
		assertEquals(3, pics.getAdapter().getCount());
		assertEquals("", ((PhotoEntity) pics.getAdapter().getItem(2)).path);
		// The add cell has moved to index 2, after the two photos.
		tapCell(pics, 2, R.id.iv_add);
		pickPictures(4);
		// With six photos the add cell is gone, so all six cells are photos.
		assertEquals(6, pics.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertTrue(((PhotoEntity) pics.getAdapter().getItem(i)).path.endsWith(".png"));
		}
		// Deleting one of six photos leaves five, and the add cell comes back as the sixth cell.
		tapCell(pics, 3, R.id.iv_delete);
		assertEquals(6, pics.getAdapter().getCount());
		assertEquals("", ((PhotoEntity) pics.getAdapter().getItem(5)).path);
	}
}
