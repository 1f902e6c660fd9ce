/*
 * Robolectric tests of the main screen after login: the person header, the catalogue sync into the
 * local databases, tiles enabled by the account's functions, tile navigation, the location check
 * for start-password tiles, drag reordering kept in MainMenuStore and pull-to-refresh. A tile is
 * found by walking the window's view tree for a view whose tag is a TaskInfo with the wanted task
 * id, and its clickable image is btn_main_menu inside it. Each navigation check opens a tile, then
 * asserts which activity was started.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.dao.ColumnDao;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.database.ColumnDatabase;
import com.garbelor.greenservice.model.TaskInfo;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;
import com.garbelor.greenservice.utils.DataVersionStore;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.MainMenuStore;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AccountTestBase {

	@Test
	public void mainShowsThePersonAndSyncsTheCatalogue() {
		MainActivityV2 main = login(PHONE);
		// The rating arrives after the points request, so the wait comes before reading the
		// header.
		waitFor(() -> "技师".equals(text(main, R.id.tv_person_rating)), "the points");
		assertEquals("张伟", text(main, R.id.tv_persion_name));
		// 120 points and the daily login award of 2
		assertEquals("122", text(main, R.id.tv_person_points));
		assertEquals("2", text(main, R.id.tv_person_rank));
		// The local databases are checked only once the stored data version has changed, as that
		// marks the sync as done.
		waitFor(() -> "20261201".equals(DataVersionStore.getDataVersion(main)), "the data version");
		assertEquals("数据包更新完毕!", ShadowToast.getTextOfLatestToast());
		assertEquals(5, new LibraryDao(main).getAllSeries().size());
		assertEquals("M002", new LibraryDao(main).findMachineByBarcode("G5S01").id);
		assertEquals(3, new ColumnDao(new ColumnDatabase(main)).readAllColumns().size());
	}

	@Test
	public void assignLoginGrantsDispatchToThoseTheServerAllows() {
		MainActivityV2 main = login(PHONE);
		// Task 100 is the dispatch tile; it is granted by the server after login, so both the
		// function and the enabled tile are awaited.
		waitFor(() -> LoginResultStore.getLoginResult(main).functions.contains("!100!"), "dispatch granted");
		waitFor(() -> tileImage(main, 100).isEnabled(), "the dispatch tile enabled");
		// the picture takes the tap once enabled (without the dispatch app: offer to download it)
		tileImage(main, 100).performClick();
		idle();
		assertTrue(dialogText(waitForDialog()).contains(string(R.string.dispath_download_and_install)));
	}

	@Test
	public void tilesOutsideTheAccountsFunctionsAreDisabled() {
		// This account lacks function 1 and dispatch but has 8, so only the settings tile opens a
		// screen.
		MainActivityV2 main = login("13800000002");
		waitFor(() -> findTile(main, 1) != null, "the menu");
		assertFalse(tileImage(main, 1).isEnabled());
		assertFalse(tileImage(main, 100).isEnabled());
		assertTrue(tileImage(main, 8).isEnabled());
		openTile(main, 1);
		assertNull(shadowOf(app).getNextStartedActivity());
		openTile(main, 8);
		started(SettingActivity.class);
	}

	@Test
	public void eachTileOpensItsScreen() {
		// Location set to high accuracy lets the start-password tiles 19, 20 and 1 open their
		// screens instead of the location dialog.
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
				Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		MainActivityV2 main = login(PHONE);
		// A LinkedHashMap keeps the insertion order, so the tiles are opened in this order.
		Map<Integer, Class<? extends Activity>> screens = new LinkedHashMap<Integer, Class<? extends Activity>>();
		screens.put(19, InternalStartPwdActivity.class);
		screens.put(20, LargeUnitStartPwdActivity.class);
		screens.put(1, StartPwdActivity.class);
		screens.put(3, DebugActivity.class);
		screens.put(6, FeedbackActivity.class);
		screens.put(4, MessageFirstActivityV2.class);
		screens.put(5, TechnicalDataActivityV4.class);
		screens.put(9, VideoTypesActivity.class);
		screens.put(17, TerminalTrainActivity.class);
		screens.put(7, DownloadManagerActivityV2.class);
		screens.put(101, CalculatorUtilsMainActivity.class);
		screens.put(8, SettingActivity.class);
		for (Map.Entry<Integer, Class<? extends Activity>> e : screens.entrySet()) {
			openTile(main, e.getKey());
			started(e.getValue());
		}
	}

	@Test
	public void startPasswordTilesNeedLocationOn() {
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
		MainActivityV2 main = login(PHONE);
		openTile(main, 1);
		assertTrue(dialogText(waitForDialog()).contains("该功能必须开启位置信息"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void longPressDragsATileAndTheOrderIsKept() {
		MainActivityV2 main = login("13800000002");
		waitFor(() -> findTile(main, 20) != null && findTile(main, 20).getWidth() > 0, "the menu laid out");
		View from = findTile(main, 19);
		View to = findTile(main, 20);
		View grid = main.findViewById(R.id.gridview);
		float y = from.getTop() + from.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// The touch down gives the grid a starting point at the centre of tile 19 before the long
		// press starts the drag.
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN,
				from.getLeft() + from.getWidth() / 2f, y, 0));
		assertTrue(from.performLongClick());
		// The drag keeps the same height and moves to the centre of tile 20.
		drag(grid, from.getLeft() + from.getWidth() / 2f, y, to.getLeft() + to.getWidth() / 2f, y);
		// Tile 20 now comes before 19 in the stored order, ahead of tile 1.
		assertTrue(MainMenuStore.getMainMenu(main).startsWith("!20!19!1!"));
		// a new main screen shows the stored order
		MainActivityV2 again = launch(MainActivityV2.class);
		waitFor(() -> findTile(again, 19) != null, "the menu");
		// The new screen reads the stored order, so tile 20 sits left of tile 19.
		assertTrue(findTile(again, 20).getLeft() < findTile(again, 19).getLeft());
	}

	@Test
	public void pullToRefreshAwardsPointsOnceADayAndSyncsNewData() {
		MainActivityV2 main = login(PHONE);
		waitFor(() -> "20261201".equals(DataVersionStore.getDataVersion(main)), "the first sync");
		// The first pull ends with a dialog about the data version and raises the points from 122
		// to 123.
		Dialog first = pull(main, null);
		assertTrue(dialogText(first).contains(string(R.string.dataversion_new)));
		waitFor(() -> "123".equals(text(main, R.id.tv_person_points)), "the refresh point");
		// A second pull the same day ends in a new dialog but leaves the server's points at 123.
		pull(main, first);
		assertEquals(123, server.store.accountByPhone(PHONE).getIntValue("points"));
		// new data on the server: the refresh syncs it
		JSONObject machine = new JSONObject();
		machine.put("id", "M009");
		machine.put("name", "新机型");
		machine.put("barcode", "NEW09");
		machine.put("seriesId", "S01");
		machine.put("childSeriesId", "C0101");
		// A new machine with a higher data version is what makes the next pull sync.
		server.store.list("catalog.json", "machines").add(machine);
		server.store.data("catalog.json").put("dataVersion", "20261202");
		// pullOnly is used since no dialog is awaited here.
		pullOnly(main);
		waitFor(() -> "20261202".equals(DataVersionStore.getDataVersion(main)), "the new data version");
		assertNotNull(new LibraryDao(main).findMachineByBarcode("NEW09"));
	}

	/** Pulls the main list down until it refreshes; returns the dialog the refresh ends with. */
	private Dialog pull(MainActivityV2 main, Dialog before) {
		pullOnly(main);
		// Waiting for a dialog other than `before` keeps the dialog of an earlier pull from being
		// taken again.
		return waitForNewDialog(before);
	}

	private void pullOnly(MainActivityV2 main) {
		PullToRefreshListView list = main.findViewById(R.id.lst_default_list);
		// The drag runs from 10 pixels below the list's top to 10 above its bottom, down its
		// middle.
		drag(list, list.getWidth() / 2f, 10, list.getWidth() / 2f, list.getHeight() - 10);
	}

	private static View findTile(Activity a, int id) {
		// The search starts at the decor view so any tile in the window can be found.
		return find(a.getWindow().getDecorView(), id);
	}

	private View tileImage(Activity a, int id) {
		waitFor(() -> findTile(a, id) != null, "tile " + id);
		return findTile(a, id).findViewById(R.id.btn_main_menu);
	}

	/**
	 * Depth first in child order: a view is tested before its children, the first match wins, and
	 * null means no tile with that id.
	 */
	private static View find(View v, int id) {
		if (v.getTag() instanceof TaskInfo && ((TaskInfo) v.getTag()).getTaskId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
