/*
 * Shared steps for the video tests on top of AppTestBase: opening the screens, tapping rows and
 * cells, dragging pull-to-refresh views, switching Wi-Fi, and running the download service.
 * Robolectric records started activities, started services and broadcasts instead of acting on
 * them, so the helpers read those records. nextPlayer drains started activities, deliverDownload
 * hands a recorded service start to the single instance built by startDownloader, and progressOf
 * reads progress broadcasts. network and downloader are set only by startDownloader and are torn
 * down after each test.
 */
package com.garbelor.greenservice.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;


import com.garbelor.greenservice.AppTestBase;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.VideoPartsActivity;
import com.garbelor.greenservice.VideoTypesActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import cn.zalrorix.reader.network.VideoDownloaderService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Opens the video screens as a user does (login, main menu tile 9) and helps with lists, pulls and players. */
public abstract class VideoTestBase extends AppTestBase {
	/**
	 * Null unless startDownloader ran; stopNetwork uses that to decide whether to clean up.
	 */
	protected SlowNetwork network;
	/**
	 * The single service instance: binds get its binder, and deliverDownload and direct starts
	 * call its onStartCommand.
	 */
	protected ServiceController<VideoDownloaderService> downloader;

	/** The screen is used by touch (lists then show their first rows, headers included, as on a phone). */
	@Before
	public void touchMode() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** Logs in, taps the video tile and waits for the types list. */
	protected VideoTypesActivity openVideos() {
		openTile(login(PHONE), 9);
		VideoTypesActivity types = follow(VideoTypesActivity.class);
		ListView list = types.findViewById(R.id.lst_default_list);
		// More than one row means the header plus at least one type. The adapter is null until the
		// screen sets it.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, "the video types");
		return types;
	}

	/** Opens the first video of the first type (V101, two parts) from the types screen. */
	protected VideoPartsActivity openFirstVideo() {
		return openFirstVideo(openVideos());
	}

	protected VideoPartsActivity openFirstVideo(VideoTypesActivity types) {
		// Row 1 is the first type, because row 0 is the header. Cell 0 of its video grid is V101.
		tapItem((AdapterView<?>) child((ListView) types.findViewById(R.id.lst_default_list), 1)
				.findViewById(R.id.grid_details), 0);
		VideoPartsActivity parts = follow(VideoPartsActivity.class);
		GridView grid = parts.findViewById(R.id.grid_parts);
		// Exactly two cells, one for each of V101's parts.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, "the video's parts");
		return parts;
	}

	/** The Wi-Fi connection on or off (the app asks before using a mobile connection). */
	protected void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Always reported available, and connected only when asked. Only TYPE_WIFI is replaced, so
		// other network types keep whatever the shadow held.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
	}

	/** The shown child of a list or grid for an adapter position (the list is laid out first). */
	protected View child(AdapterView<?> list, int position) {
		// Exactly 1080 wide and at most 4000 high, so the first rows get views. A row beyond that
		// height has no child, and the assertNotNull below fails.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		// Child indexes count from the first visible position; with the first visible at 0,
		// position 2 is child 2.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, v);
		return v;
	}

	/** Taps an item of a list or grid as a user does. */
	protected void tapItem(AdapterView<?> list, int position) {
		View v = child(list, position);
		// Calls the item-click listener directly with the row's view and id; no touch events are
		// sent.
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Drags a pull-to-refresh view down (refresh) or up (load more) far enough and lets go. */
	protected void pull(PullToRefreshBase<?> view, boolean down) {
		((ViewGroup) view.getParent()).measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
		((ViewGroup) view.getParent()).layout(0, 0, 1080, 1800);
		// The parent was laid out at 1080x1800, so the drag starts mid-height at y = 900. It ends
		// at 1700 for a pull down or 100 for a pull up, 800 pixels either way.
		float from = 900, to = down ? 1700 : 100;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, from, 0));
		// Eight evenly spaced moves 10 ms apart; for a pull down, y runs 1000, 1100, ... 1700.
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 500,
					from + (to - from) * i / 8, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500, to, 0));
		idle();
	}

	/**
	 * The download service as Android runs it: one instance that the download screen binds and that gets the starts
	 * the app sends (see deliverDownload). Its downloads go through a slow network.
	 */
	protected VideoDownloaderService startDownloader() throws IOException {
		network = new SlowNetwork(server.port());
		downloader = Robolectric.buildService(VideoDownloaderService.class).create();
		// Every bind of VideoDownloaderService now gets this instance's binder, so the download
		// screen and the tests share one service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoDownloaderService.class),
				downloader.get().onBind(null));
		return downloader.get();
	}

	/** Hands the app's next start of the download service to the service, its network being the slow one. */
	protected void deliverDownload() {
		Intent start;
		// Skips recorded starts that carry no data until one carries a part's URL. The assertion
		// fails if the record runs out first.
		do {
			// (a bind of the service is listed among the starts too: it carries no part)
			start = shadowOf(app).getNextStartedService();
			assertNotNull("a start of the download service", start);
		} while (start.getData() == null);
		assertEquals(VideoDownloaderService.class.getName(), start.getComponent().getClassName());
		// Points the transfer at the slow network, the same way start does in
		// VideoDownloaderServiceTest.
		start.putExtra("address.host", "127.0.0.1").putExtra("address.port", network.port());
		downloader.get().onStartCommand(start, 0, 1);
		idle();
	}

	@After
	public void stopNetwork() {
		// startDownloader sets both fields together, so this one check also covers downloader.
		if (network != null) {
			network.stop();
			downloader.destroy();
		}
	}

	/** What the backend serves at this path (e.g. a part file). */
	protected byte[] backendBytes(String path) throws IOException {
		// NO_PROXY keeps any JVM proxy settings out of this read from the local server.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + path).openConnection(
				java.net.Proxy.NO_PROXY).getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The download broadcasts sent so far for a part: their progress values. */
	protected List<Integer> progressOf(String partId) {
		List<Integer> values = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("cn.zalrorix.intent.action.videoshelf.download.update".equals(i.getAction())
					&& partId.equals(i.getStringExtra("download_url"))) {
				// -2 is returned for a matching broadcast that has no progress extra.
				values.add(i.getIntExtra("progress", -2));
			}
		}
		return values;
	}

	/** The next player (ACTION_VIEW) the app started, or null. */
	protected Intent nextPlayer() {
		Intent next;
		// Non-view starts ahead of the player are taken off the record and dropped. Returns null
		// once the record is empty.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(next.getAction())) {
				return next;
			}
		}
		return null;
	}
}
