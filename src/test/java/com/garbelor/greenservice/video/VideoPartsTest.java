/*
 * Covers playback from V101's parts screen. The first test plays part 1 after a mobile-data
 * confirmation and part 2 straight on Wi-Fi. It then checks the backend's play counts and record,
 * the local play history, and the video's total count. The second test stores part 1 as downloaded
 * with a file and expects playback from that file. It then deletes the file and expects a dialog
 * whose confirmation starts the download service for the stream URL.
 */
package com.garbelor.greenservice.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.VideoPartsActivity;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.database.VideoDownloadDao;
import com.garbelor.greenservice.database.VideoPartDao;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;

import cn.zalrorix.reader.network.VideoDownloaderService;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class VideoPartsTest extends VideoTestBase {
	/**
	 * Stream URL prefix; the part id is appended to it.
	 */
	private static final String STREAM = "http://aftersales.example:7002/app/video-mobile!outVideoStream.do?id=";

	@Test
	public void aPartIsStreamedWithItsPlayCountAndRecord() {
		VideoPartsActivity parts = openFirstVideo();
		assertEquals("变频空调故障代码速查", text(parts, R.id.tv_title));

		// off Wi-Fi the app asks first
		wifi(false);
		click(parts, R.id.img_play_video);
		AlertDialog ask = (AlertDialog) waitForDialog();
		// Nothing plays while the dialog waits for an answer.
		assertNull(nextPlayer());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// img_play_video plays the first part, V101-1.
		assertEquals(STREAM + "V101-1", nextPlayer().getDataString());

		wifi(true);
		tapItem((GridView) parts.findViewById(R.id.grid_parts), 1);
		Intent player = nextPlayer();
		assertEquals(STREAM + "V101-2", player.getDataString());
		assertEquals("video/*", player.getType());
		// Each play submits one count. Only V101-2's record is checked.
		waitFor(() -> plays("videoPlayCount", "V101-2") == 1 && plays("videoPlayRecord", "V101-2") == 1
				&& plays("videoPlayCount", "V101-1") == 1, "the play counts and the record");
		waitFor(() -> new VideoPartDao(app).queryAll().size() == 2, "the parts in the play history");
		// the video's play count (shown on the type screens) counts both plays
		assertEquals("130", ((VideoDetailEntity) new HctController(parts).getVideoDetail("V101").extra).count);
	}

	@Test
	public void aDownloadedPartPlaysFromItsFileAndAMissingFileIsOfferedAgain() throws Exception {
		VideoPartsActivity parts = openFirstVideo();
		VideoPartEntity part = new VideoPartEntity();
		part.id = "V101-1";
		part.part = "1";
		part.videoName = "变频空调故障代码速查";
		part.fileSize = "96.0KB";
		part.videoUrl = STREAM + "V101-1";
		// A done row plus a file at makeVideoFileName is what makes the tap below play locally
		// instead of streaming.
		part.downloadState = "book.zip.state.download.done";
		new VideoDownloadDao(app).insertAll(Collections.singletonList(part));
		File file = new File(VideoPartEntity.makeVideoFileName(part, app));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });

		GridView grid = parts.findViewById(R.id.grid_parts);
		tapItem(grid, 0);
		// The player may start after the tap returns, so the test waits for it to appear in the
		// record.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, "the player");
		Intent player = nextPlayer();
		assertEquals("file", player.getData().getScheme());
		assertTrue(player.getData().getPath().endsWith("/video/变频空调故障代码速查_1.mp4"));
		waitFor(() -> plays("videoPlayCount", "V101-1") == 1, "the play count");

		// Only the file is removed; the row still says done until the next tap.
		file.delete();
		tapItem(grid, 0);
		Dialog again = waitForDialog();
		// Tapping a part whose file is missing clears its done state before asking.
		assertFalse(new VideoDownloadDao(app).isDownloadDone(part));
		assertNull(nextPlayer());
		wifi(true);
		((android.app.AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming records a start of VideoDownloaderService with the stream URL as its data;
		// Robolectric does not run it.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(VideoDownloaderService.class.getName(), download.getComponent().getClassName());
		assertEquals(STREAM + "V101-1", download.getDataString());
	}

	/**
	 * Counts the submissions of one kind whose videoPartId equals the given part id.
	 */
	private int plays(String kind, String partId) {
		int n = 0;
		for (JSONObject r : server.store.submitted(kind)) {
			if (partId.equals(r.getString("videoPartId"))) {
				n++;
			}
		}
		return n;
	}
}
