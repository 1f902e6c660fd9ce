/*
 * Drives the debug search screen from the main menu, feeding it a typed name, a QR code frame and
 * a picture with a barcode, and follows each to the machine's books screen. openDebug must run
 * first: its confirm dialog opens the download manager, which syncs the books that the searches
 * read, and it hands back the debug screen that is still beneath. The picture test puts a one-row
 * media provider in place, backed by a static path, before the picker opens. The view helpers come
 * from the books test base, so every list is laid out before rows are read or tapped.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DebugSearchTest extends BookTestBase {

	/** Main menu tile 3; its data update dialog leads to the download manager, which syncs the books. */
	private DebugActivity openDebug() {
		MainActivityV2 main = login(PHONE);
		waitFor(() -> new com.garbelor.greenservice.dao.LibraryDao(app).getAllSeries().size() == 5, "the series");
		openTile(main, 3);
		DebugActivity debug = follow(DebugActivity.class);
		// Bindable before the dialog is confirmed, because confirming starts the download manager
		// that binds to the service.
		bindableDownloadService();
		clickPositive(waitForDialog());
		DownloadManagerActivityV2 dm = follow(DownloadManagerActivityV2.class);
		waitRunning(() -> ((ListView) dm.findViewById(R.id.lst_three_level_list)).getAdapter() != null && !dialogShowing(),
				"the synced books");
		return debug;
	}

	private ListView columns(DebugBooksActivity books, int rows) {
		ListView list = books.findViewById(R.id.lst_default_list);
		// Waits for an exact row count, so the same helper also confirms that a filter has
		// narrowed the list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, rows + " column rows");
		layout(list);
		return list;
	}

	@Test
	public void aTypedNameSuggestsMachinesWhoseBooksInstallRecordsAndSeriesOpen() {
		DebugActivity debug = openDebug();
		click(debug, R.id.search_btn);
		// An empty field only shows a toast; a name that matches nothing shows a different one.
		assertEquals(string(R.string.edit_input_can_not_null), ShadowToast.getTextOfLatestToast());
		type(debug, R.id.search_edit, "XYZ99");
		click(debug, R.id.search_btn);
		assertEquals(string(R.string.edit_input_select_is_null), ShadowToast.getTextOfLatestToast());

		type(debug, R.id.search_edit, "KFR");
		View panel = debug.findViewById(R.id.lyt_fuzzy_search);
		waitFor(panel::isShown, "the machine suggestions");
		clickItem(panel.findViewById(R.id.lst_default_list), "KFR-35GW 分体挂机");
		DebugBooksActivity books = follow(DebugBooksActivity.class);
		assertEquals("家用空调", text(books, R.id.tv_title));
		ListView list = columns(books, 4);
		// Tapping the column's title opens its books; layout runs again so the new child views can
		// be read.
		tap(list, "安装说明");
		layout(list);
		// the machine's books of the column, most opened first
		LinearLayout column = row(list, "安装说明").findViewById(R.id.lyt_child_container);
		assertEquals("KFR-35GW 销售培训资料", ((TextView) column.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("KFR-35GW 安装说明", ((TextView) column.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

		enter(books, R.id.et_search_input, "培训");
		// After the filter only two column rows are left; this filtered list is the one tapped
		// further down.
		list = columns(books, 2);

		click(books, R.id.lyt_install_info);
		InstallInfosActivity installs = follow(InstallInfosActivity.class);
		ListView records = installs.findViewById(R.id.lst_default_list);
		waitFor(() -> {
			layout(records);
			// Records load asynchronously, so each poll lays the list out again before searching
			// it.
			return contains(records, "工程名：金湾酒店");
		}, "the setup records");
		assertTrue(contains(records, "工程名：前山花园 3 栋"));
		// A third project is left out of this machine's records.
		assertFalse(contains(records, "工程名：光谷写字楼"));

		// The technical-service row opens the technical data screen with the machine's series and
		// child series already chosen.
		tap(list, string(R.string.technical_service_book_hint));
		TechnicalDataActivityV4 tech = follow(TechnicalDataActivityV4.class);
		assertEquals("家用空调", text(tech, R.id.btn_series));
		assertEquals("分体挂机", text(tech, R.id.btn_child_series));
	}

	@Test
	public void aScannedBarcodeFindsItsMachine() throws Exception {
		DebugActivity debug = openDebug();
		click(debug, R.id.scan_btn);
		CustomActivity2 scanner = follow(CustomActivity2.class);
		BitMatrix code = new MultiFormatWriter().encode("A1B2C0010001", BarcodeFormat.QR_CODE, 240, 240);
		int[] pixels = new int[240 * 240];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				// Row-major pixels, opaque black for each set module and opaque white elsewhere.
				pixels[y * 240 + x] = code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		com.king.zxing.c.showFrame(Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888));
		// The scanner closes itself once it has read a code; its result is then passed on by hand,
		// since Robolectric does not deliver it.
		waitFor(scanner::isFinishing, "the scanned code");
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		shadowOf(debug).receiveResult(new Intent(debug, CustomActivity2.class), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		assertEquals("A1B2C0010001", text(debug, R.id.search_edit));
		click(debug, R.id.search_btn);
		DebugBooksActivity books = follow(DebugBooksActivity.class);
		assertEquals("家用空调", text(books, R.id.tv_title));
		columns(books, 4);
	}

	/** The device's media store, holding one picture. */
	public static class Pictures extends android.content.ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider; every query
		 * returns this one path.
		 */
		static String path;

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
			// The row is given as path then type, so it only fits a projection of exactly two
			// columns in that order; MatrixCursor rejects a row of any other length.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
			cursor.addRow(new Object[] {path, "image/png"});
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(android.net.Uri uri) { return "image/png"; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
		@Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues v, String where, String[] args) { return 0; }
	}

	@Test
	public void aBarcodeReadFromAPictureFindsItsMachine() throws Exception {
		// a photo of a unit's label: the barcode in the middle, room around it
		BitMatrix code = new MultiFormatWriter().encode("G5S010020001", BarcodeFormat.CODE_128, 480, 80);
		// An 800 by 120 image with the 480 by 80 code placed at offset (160, 20), leaving 160
		// pixels at each side and 20 above and below.
		int[] pixels = new int[800 * 120];
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 800; x++) {
				// A pixel is a bar only inside the code's rectangle and only where the matrix,
				// shifted back by that offset, is set.
				boolean bar = x >= 160 && x < 640 && y >= 20 && y < 100 && code.get(x - 160, y - 20);
				pixels[y * 800 + x] = bar ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		java.io.File picture = new java.io.File(app.getExternalCacheDir(), "label.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			Bitmap.createBitmap(pixels, 800, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Pictures.path = picture.getPath();
		// Registered under the authority "media", so the picker's media queries reach this
		// provider.
		org.robolectric.Robolectric.setupContentProvider(Pictures.class, "media");
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
		DebugActivity debug = openDebug();
		click(debug, R.id.pic_btn);
		com.luck.picture.lib.PictureSelectorActivity picker = follow(com.luck.picture.lib.PictureSelectorActivity.class);
		android.widget.GridView grid = picker.findViewById(R.id.picture_lib_grid);
		// The grid must hold exactly two items before an item is picked.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, "the pictures");
		grid.performItemClick(null, 1, 1);
		click(picker, R.id.picture_lib_ok);
		click(picker, R.id.picture_lib_crop_ok);
		// The barcode is decoded from the cropped picture in the background, so the test waits for
		// the field to fill.
		waitFor(() -> "G5S010020001".equals(text(debug, R.id.search_edit)), "the barcode read from the picture");
		click(debug, R.id.search_btn);
		DebugBooksActivity books = follow(DebugBooksActivity.class);
		assertEquals("多联机", text(books, R.id.tv_title));
	}
}
