/*
 * Checks the download screen reached from a video's parts screen. In the first test, a part
 * downloads over Wi-Fi while the local network holds the transfer short of its end, so the
 * in-progress text can be read. In the second, a part is deleted while bytes are still arriving.
 * Rows are read by adapter position, with position 0 a header. partsBroadcasts counts the
 * parts-list update broadcasts recorded for the whole test.
 */
package com.garbelor.greenservice.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.VideoDownloadActivity;
import com.garbelor.greenservice.database.VideoDownloadDao;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class VideoDownloadTest extends VideoTestBase {

	/** From the parts screen's download button to the download list with the video's two parts. */
	private ListView openDownloads() throws Exception {
		startDownloader();
		click(openFirstVideo(), R.id.btn_right);
		VideoDownloadActivity downloads = follow(VideoDownloadActivity.class);
		ListView list = downloads.findViewById(R.id.lst_default_list);
		// 1 + 2 is a header row plus V101's two parts. The adapter is null until the screen sets
		// it, so it is checked first.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2, "the parts to download");
		return list;
	}

	/**
	 * child lays the list out first, so the row has a view to read from.
	 */
	private String rowText(ListView list, int position, int id) {
		return ((TextView) child(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * Carries only id, part and videoName. These tests rely on that being enough for
	 * VideoDownloadDao and makeVideoFileName to find the part's row and file.
	 */
	private static VideoPartEntity part(String id, String part) {
		VideoPartEntity p = new VideoPartEntity();
		p.id = id;
		p.part = part;
		p.videoName = "变频空调故障代码速查";
		return p;
	}

	@Test
	public void aPartDownloadsWithItsProgressShownAndIsStoredAsDone() throws Exception {
		ListView list = openDownloads();
		assertEquals("变频空调故障代码速查_1", rowText(list, 1, R.id.tv_video_name));
		assertEquals("96.0KB", rowText(list, 1, R.id.tv_file_size));

		// With Wi-Fi on, the tap starts the download with no confirmation dialog; compare the
		// mobile case in the next test.
		wifi(true);
		network.pause = 3000;
		// Position 1 is the first part row, V101-1.
		child(list, 1).findViewById(R.id.img_download).performClick();
		idle();
		// Robolectric only records the app's start of the service, so deliverDownload hands that
		// start to the shared service instance.
		deliverDownload();
		// The percent text is digits followed by "/%", for example "73/%". The regex below
		// extracts the number.
		waitFor(() -> rowText(list, 1, R.id.tv_percent).matches("\\d+/%"), "the progress");
		Matcher m = Pattern.compile("(\\d+)/%").matcher(rowText(list, 1, R.id.tv_percent));
		// A value above 50 and below 99 shows the transfer is past half but not finished while the
		// network holds it.
		assertTrue(m.matches() && Integer.parseInt(m.group(1)) > 50 && Integer.parseInt(m.group(1)) < 99);
		// During the transfer the size column reads downloaded/total, and the total is the full
		// 96.0KB.
		assertTrue(rowText(list, 1, R.id.tv_file_size).endsWith("/96.0KB"));

		// Releasing the gate lets the held transfer finish. The row's download button then goes
		// GONE.
		network.gate.release();
		VideoPartEntity part = part("V101-1", "1");
		waitFor(() -> child(list, 1).findViewById(R.id.img_download).getVisibility() == View.GONE, "the finished row");
		assertTrue(new VideoDownloadDao(app).isDownloadDone(part));
		// The saved file must match, byte for byte, what the backend serves for the same part id.
		assertArrayEquals(backendBytes("/app/video-mobile!outVideoStream.do?id=V101-1"),
				Files.readAllBytes(new File(VideoPartEntity.makeVideoFileName(part, app)).toPath()));
		// A finished download also submits exactly one download count and one download record to
		// the backend.
		waitFor(() -> server.store.submitted("videoDownloadCount").size() == 1
				&& server.store.submitted("videoDownloadRecord").size() == 1, "the download count and record");
	}

	@Test
	public void deletingARunningDownloadCancelsItAndRemovesItsRowAndFile() throws Exception {
		ListView list = openDownloads();
		// off Wi-Fi the download is confirmed first and earns points
		wifi(false);
		// Points before the download. A confirmed download off Wi-Fi is expected to add 2.
		int points = server.store.accountByPhone(PHONE).getIntValue("points");
		child(list, 2).findViewById(R.id.img_download).performClick();
		// Off Wi-Fi the tap only opens a confirmation; the download is requested after the
		// positive button.
		AlertDialog mobile = (AlertDialog) waitForDialog();
		mobile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		deliverDownload();
		waitFor(() -> server.store.accountByPhone(PHONE).getIntValue("points") == points + 2, "the download points");
		VideoPartEntity part = part("V101-2", "2");
		File file = new File(VideoPartEntity.makeVideoFileName(part, app));
		// A non-empty file shows bytes have arrived, so the delete below hits a running download
		// rather than a queued one.
		waitFor(() -> file.length() > 0, "the download under way");

		child(list, 2).findViewById(R.id.img_delete).performClick();
		AlertDialog confirm = (AlertDialog) waitForDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The header plus the one remaining part: the row disappears at once, before the held
		// transfer ends.
		assertEquals(1 + 1, list.getAdapter().getCount());
		network.gate.release();
		waitFor(() -> partsBroadcasts() == 2, "the delete and the end of the download");
		assertFalse(file.exists());
		assertFalse(new VideoDownloadDao(app).exists(part));
		// The cancelled part never broadcast a progress of 100.
		assertFalse(progressOf("V101-2").contains(100));
	}

	/**
	 * Counts broadcasts with the parts-list update action among all those recorded so far in this
	 * test.
	 */
	private int partsBroadcasts() {
		int n = 0;
		for (android.content.Intent i : shadowOf(app).getBroadcastIntents()) {
			n += "cn.zalrorix.intent.action.videoshelf.download.update.parts".equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}
}
