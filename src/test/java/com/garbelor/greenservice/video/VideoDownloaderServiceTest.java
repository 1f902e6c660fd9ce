/*
 * Drives VideoDownloaderService directly, with no screens. start builds the start intent the app
 * would send, adds the host and port of the local slow network, and calls onStartCommand on the
 * single instance made by startDownloader. startFour queues one part more than the service runs at
 * once. The tests then release held transfers through network.gate and read the outcome from
 * VideoDownloadDao, the recorded progress broadcasts and the count of network requests.
 */
package com.garbelor.greenservice.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.database.VideoDownloadDao;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;

import cn.zalrorix.reader.network.VideoDownloaderService;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The download service's rules: three downloads at a time, the rest wait in turn; cancel by URL; failures. */
public class VideoDownloaderServiceTest extends VideoTestBase {

	/**
	 * Filled by startFour; index i holds part V20(i+1)-1.
	 */
	private VideoPartEntity[] parts;

	/** Starts the service for parts V201-1..V204-1 as DownloadLauncher does; their transfers hang half way. */
	private VideoDownloaderService startFour() throws Exception {
		VideoDownloaderService service = startDownloader();
		parts = new VideoPartEntity[4];
		for (int i = 0; i < 4; i++) {
			parts[i] = part("V20" + (i + 1) + "-1", "挂机安装" + i);
			start(parts[i]);
		}
		// Only three requests reach the network, and the fourth part stays queued. This wait is
		// where the limit is observed.
		waitFor(() -> network.requests.size() == 3, "three transfers");
		return service;
	}

	private static VideoPartEntity part(String id, String name) {
		VideoPartEntity p = new VideoPartEntity();
		p.id = id;
		p.part = "1";
		p.videoName = name;
		// videoUrl is also the intent's data below and the key cancelDownload is called with.
		p.videoUrl = "http://aftersales.example:7002/app/video-mobile!outVideoStream.do?id=" + id;
		return p;
	}

	private void start(VideoPartEntity part) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(part.videoUrl), app, VideoDownloaderService.class);
		i.putExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 3);
		i.putExtra("BookEntity", part);
		i.putExtra("org.geometerplus.android.fbreader.network.Title", part.videoName);
		// The same extras a real start carries, plus host and port. The tests expect the service
		// to connect there instead of the URL's host.
		i.putExtra("address.host", "127.0.0.1").putExtra("address.port", network.port());
		// Called directly because Robolectric does not run a service on a start; flags 0 and start
		// id 1 are used every time.
		downloader.get().onStartCommand(i, 0, 1);
		idle();
	}

	private boolean done(VideoPartEntity part) {
		return new VideoDownloadDao(app).isDownloadDone(part);
	}

	@Test
	public void aFourthDownloadWaitsForAFreePlaceAndTheSameUrlIsNotTakenTwice() throws Exception {
		startFour();
		// So far the queued fourth part has broadcast a single progress value of -1 and nothing
		// else.
		assertEquals(Collections.singletonList(-1), progressOf("V204-1"));
		// A second start for a URL already taken is refused with a toast instead of being queued
		// again.
		start(part("V201-1", "挂机安装0"));
		assertEquals(string(R.string.already_downloading), ShadowToast.getTextOfLatestToast());

		// Releasing one transfer frees a place, so the queued fourth part starts and a fourth
		// request appears.
		network.gate.release();
		waitFor(() -> network.requests.size() == 4, "the waiting download started");
		// Lets the three transfers still held run to the end.
		network.gate.release(3);
		waitFor(() -> done(parts[0]) && done(parts[1]) && done(parts[2]) && done(parts[3]), "all four stored as done");
		assertTrue(progressOf("V204-1").contains(100));
		// Still four requests: the refused duplicate never reached the network.
		assertEquals(4, network.requests.size());
	}

	@Test
	public void cancelTakesAWaitingPartOffTheQueueAndStopsARunningOne() throws Exception {
		VideoDownloaderService service = startFour();
		VideoDownloaderService.VideoDownloadBinder binder = (VideoDownloaderService.VideoDownloadBinder) service.onBind(null);
		// cancelDownload returns true for a queued URL (V204-1) and for a running one (V201-1),
		// and false for a URL the service does not hold.
		assertTrue(binder.cancelDownload(parts[3].videoUrl));
		assertTrue(binder.cancelDownload(parts[0].videoUrl));
		assertFalse(binder.cancelDownload(part("V999-1", "x").videoUrl));

		// Three releases cover the two live transfers plus the cancelled one, whose request was
		// already made.
		network.gate.release(3);
		waitFor(() -> done(parts[1]) && done(parts[2]), "the other two stored as done");
		// The cancelled running part ends with no file and no DAO row.
		waitFor(() -> !new File(VideoPartEntity.makeVideoFileName(parts[0], app)).exists(), "the cancelled file removed");
		assertFalse(new VideoDownloadDao(app).exists(parts[0]));
		assertFalse(progressOf("V201-1").contains(100));
		assertEquals("the cancelled waiting part never starts", 3, network.requests.size());
	}

	@Test
	public void aFailedDownloadLeavesNoFileAndReportsZero() throws Exception {
		startDownloader();
		// The test expects the backend to serve nothing for V999-1, so this transfer fails.
		VideoPartEntity missing = part("V999-1", "不存在");
		start(missing);
		waitFor(() -> progressOf("V999-1").contains(0), "the failure");
		// Exactly one broadcast, with progress 0. Unlike a queued part, a failed part broadcasts
		// no -1.
		assertEquals(Arrays.asList(0), progressOf("V999-1"));
		assertFalse(new File(VideoPartEntity.makeVideoFileName(missing, app)).exists());
		assertFalse(new VideoDownloadDao(app).exists(missing));
	}
}
