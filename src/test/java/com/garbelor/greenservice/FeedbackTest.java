package com.garbelor.greenservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.model.FeedBackListEntity.FeedBackEntity;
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
		click(form, R.id.btn_series);
		tapRow(popupList(), 0);
		type(form, R.id.title_edit, topic);
		type(form, R.id.content_edit, content);
	}

	/** Hands the result of the screen a form started (by its action) back to the form. */
	private void answer(Activity form, String action, Intent data) {
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(form).getNextStartedActivityForResult();
		} while (!action.equals(started.intent.getAction()));
		shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, data);
		idle();
	}

	/** The screen that started another for a result gets the result that screen set. */
	private void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	@Test
	public void newFeedbackWithPhotoAndVideoIsSubmittedAndListedWithItsPicture() throws Exception {
		File photo = devicePicture("leak.png");
		File video = deviceVideo("clip.mp4");
		FeedbackActivity hub = openFromMenu(6, FeedbackActivity.class);
		assertEquals("张伟", text(hub, R.id.tv_persion_name));
		click(hub, R.id.btn_add_feed);
		SubmitFeedBackActivityV3 form = follow(SubmitFeedBackActivityV3.class);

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
		type(form, R.id.barcode_edit, "A1B2C00077");

		GridView pics = form.findViewById(R.id.gv_pic);
		tapCell(pics, 0, R.id.iv_add);
		pickPictures(1);
		assertEquals(2, pics.getAdapter().getCount());
		GridView videos = form.findViewById(R.id.gv_video);
		tapCell(videos, 0, R.id.iv_add);
		AlertDialog choose = (AlertDialog) waitForDialog();
		choose.getListView().performItemClick(null, 1, 1);
		idle();
		answer(form, Intent.ACTION_PICK, new Intent().setData(mediaUri(video)));
		assertEquals("clip.mp4", text(videos.getAdapter().getView(0, null, videos), R.id.tv_video_name));

		click(form, R.id.sub_btn);
		waitForToast(string(R.string.add_feed_sucess_hint));
		List<JSONObject> sent = server.store.submitted("feedback");
		assertEquals(1, sent.size());
		assertEquals("S01", sent.get(0).getString("seriesId"));
		assertEquals("A1B2C00077", sent.get(0).getString("barcode"));
		assertEquals("video.mp4", sent.get(0).getString("video"));

		click(hub, R.id.lyt_my_feedback);
		ListView list = follow(MyFeedbackActivity.class).findViewById(R.id.lst_default_list);
		waitFor(() -> items(list) == 3, "my feedback with the new one");
		FeedBackEntity mine = (FeedBackEntity) item(list, 0);
		assertEquals("室内机漏水", mine.title);
		String url = "http://aftersales.example:7002/app/feedback-mobile!getFeedbackPicByName.do?id=" + mine.id
				+ "&picName=" + mine.picNames.get(0);
		File cached = new File(StorageState.EXTERNAL_STORAGE_ROOT + "/hct/gree/repair_service/cache/" + HashUtil.hash(url));
		row(list, 0);
		waitFor(cached::isFile, "the picture served back");
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void draftsAreSavedEditedSubmittedAndDeleted() throws Exception {
		FeedbackActivity hub = openFromMenu(6, FeedbackActivity.class);
		click(hub, R.id.btn_add_feed);
		SubmitFeedBackActivityV3 form = follow(SubmitFeedBackActivityV3.class);
		fill(form, "压缩机异响", "启动时有金属撞击声");
		click(form, R.id.btn_save_draft);
		assertEquals(string(R.string.submit_feed_back_draft_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		click(hub, R.id.lyt_draft);
		FeedbackHistoryActivity drafts = follow(FeedbackHistoryActivity.class);
		ListView list = drafts.findViewById(R.id.lst_default_list);
		waitFor(() -> items(list) == 1, "the draft");
		row(list, 0).performClick();
		SubmitFeedBackActivityV3 edit = follow(SubmitFeedBackActivityV3.class);
		assertEquals("压缩机异响", text(edit, R.id.title_edit));
		assertEquals("家用空调", text(edit, R.id.btn_series));
		type(edit, R.id.content_edit, "启动时有金属撞击声，运行后消失");
		click(edit, R.id.btn_save_draft);
		returnTo(drafts, edit);
		waitFor(() -> items(list) == 1 && ((FeedBackEntity) item(list, 0)).content.endsWith("运行后消失"), "the edited draft");

		row(list, 0).performClick();
		SubmitFeedBackActivityV3 send = follow(SubmitFeedBackActivityV3.class);
		click(send, R.id.sub_btn);
		waitForToast(string(R.string.add_feed_sucess_hint));
		assertEquals("启动时有金属撞击声，运行后消失", server.store.submitted("feedback").get(0).getString("content"));
		returnTo(drafts, send);
		waitFor(() -> drafts.findViewById(R.id.lyt_default_list_empty).getVisibility() == View.VISIBLE, "no drafts left");

		click(drafts, R.id.btn_add_feed);
		SubmitFeedBackActivityV3 another = follow(SubmitFeedBackActivityV3.class);
		fill(another, "遥控失灵", "更换电池无效");
		click(another, R.id.btn_save_draft);
		returnTo(drafts, another);
		waitFor(() -> items(list) == 1 && list.getVisibility() == View.VISIBLE, "the new draft");
		shownRow(list, 0).performLongClick();
		((android.app.AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> items(list) == 0 && drafts.findViewById(R.id.lyt_default_list_empty).getVisibility() == View.VISIBLE,
				"the deleted draft");
	}
}
