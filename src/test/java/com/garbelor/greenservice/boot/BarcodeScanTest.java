/*
 * Feeds barcodes to the app's scanners and checks where the code ends up: added to the password
 * form's code field, read from a gallery photo through the picker and its crop, and carried from
 * the main menu's scan tile to a machine page. label draws a Code 128 bitmap with ZXing, scan
 * waits for the open scanner to finish and replays its result into the screen that opened it, and
 * Gallery answers every media query with one photo path.
 */
package com.garbelor.greenservice.boot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.CaptureActivity;
import com.garbelor.greenservice.CustomActivity2;
import com.garbelor.greenservice.DebugBooksActivity;
import com.garbelor.greenservice.InstallInfosActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.StartPwdActivity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.king.zxing.c;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Barcodes read by the camera scanner: into the password form, and from the main screen to the machine. */
public class BarcodeScanTest extends PasswordTestBase {

	/** What the camera sees: a printed Code 128 label. */
	static Bitmap label(String text) {
		// 640 by 160 is the size asked for; the matrix can come out wider if the code needs more
		// room, so everything below uses the matrix's own width and height.
		BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 640, 160);
		int[] pixels = new int[bars.getWidth() * bars.getHeight()];
		for (int y = 0; y < bars.getHeight(); y++) {
			for (int x = 0; x < bars.getWidth(); x++) {
				// Row-major index: with a width of 640, pixel (3, 2) goes to 2 * 640 + 3 = 1283.
				pixels[y * bars.getWidth() + x] = bars.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
		// The stride equals the width because the array holds the rows back to back.
		bitmap.setPixels(pixels, 0, bars.getWidth(), 0, 0, bars.getWidth(), bars.getHeight());
		return bitmap;
	}

	/** Points the camera of the open scanner at the label and hands its result back to the screen that asked. */
	private void scan(Activity from, Class<? extends Activity> scannerType, String text) {
		Activity scanner = follow(scannerType);
		c.showFrame(label(text));
		// The scanner finishing shows it has read the code and set its result.
		waitFor(scanner::isFinishing, "the scanner to read " + text);
		// The scanner's own intent, result code and result intent are passed to the opening
		// screen; without this it never sees the code.
		shadowOf(from).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		// Idled so the screen has handled the result before the caller asserts.
		idle();
	}

	@Test
	public void scannedCodesAreAddedToTheForm() {
		StartPwdActivity screen = openPasswordScreen(1, StartPwdActivity.class);
		click(screen, R.id.scan_btn);
		scan(screen, CustomActivity2.class, UNIT);
		click(screen, R.id.scan_btn);
		scan(screen, CustomActivity2.class, UNIT_2);
		// Scanned codes are joined with commas in scan order.
		assertEquals(UNIT + "," + UNIT_2, text(screen, R.id.code_edit));
		click(screen, R.id.scan_btn);
		scan(screen, CustomActivity2.class, UNIT);
		waitForToast(string(R.string.barcode_info_is_repeat));
		// A repeated code is refused with a toast and leaves the field unchanged.
		assertEquals(UNIT + "," + UNIT_2, text(screen, R.id.code_edit));
	}

	/** The device's gallery: one photo of a label, saved as a file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test sets it before
		 * the picker queries.
		 */
		static String photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, and the row values are given as path then
			// MIME type.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {photo, "image/png"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void codeIsReadFromAPictureOfTheLabel() throws Exception {
		File photo = new File(app.getCacheDir(), "label.png");
		// the label in the middle of the photo, the crop frame keeps the middle 80 %
		Bitmap picture = Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.WHITE);
		// A 640 by 160 label drawn at (180, 70) covers x 180 to 820 and y 70 to 230, while the
		// middle 80 % of 1000 by 300 is x 100 to 900 and y 30 to 270, so the crop keeps the whole
		// label.
		canvas.drawBitmap(label(UNIT_2), 180, 70, null);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.photo = photo.getAbsolutePath();
		// Registered after the path is set, under the MediaStore authority the picker queries.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
		StartPwdActivity screen = openPasswordScreen(1, StartPwdActivity.class);
		click(screen, R.id.pic_btn);
		PictureSelectorActivity picker = follow(PictureSelectorActivity.class);
		GridView grid = picker.findViewById(R.id.picture_lib_grid);
		// The grid is expected to hold two entries for this one photo, and the photo is at
		// position 1.
		waitFor(() -> grid.getAdapter().getCount() == 2, "the gallery");
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		click(picker, R.id.picture_lib_ok);
		// Confirming the crop lets the code be read from the cropped image into the form.
		click(picker, R.id.picture_lib_crop_ok);
		waitFor(() -> UNIT_2.equals(text(screen, R.id.code_edit)), "the code from the picture");
	}

	/** The scan tile of the main menu; the result goes through MainActivityV2 to the machine and its setup infos. */
	@Test
	public void scanFromTheMainScreenOpensTheMachineAndItsSetupInfos() {
		main = login(PHONE);
		// Tile 2 of the main menu opens CaptureActivity, whose result MainActivityV2 handles.
		openTile(main, 2);
		scan(main, CaptureActivity.class, UNIT);
		DebugBooksActivity machine = follow(DebugBooksActivity.class);
		MachineListEntity.MachineEntity entity =
				(MachineListEntity.MachineEntity) machine.getIntent().getSerializableExtra("MachineEntity");
		// The scanned UNIT leads to the machine with id M001, passed on as a serialized extra.
		assertEquals("M001", entity.id);

		click(machine, R.id.lyt_install_info);
		InstallInfosActivity infos = follow(InstallInfosActivity.class);
		ListView list = infos.findViewById(R.id.lst_default_list);
		// More items than headers and footers together means at least one data row has arrived.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(),
				"the setup infos");
		TextView model = row(list, 0).findViewById(R.id.qr_code_txt);
		assertEquals("机型：KFR-35GW 分体挂机", model.getText().toString());
	}
}
