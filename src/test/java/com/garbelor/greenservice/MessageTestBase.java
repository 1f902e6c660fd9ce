/*
 * Shared setup and helpers for screen tests. Before each test it marks external storage as
 * mounted, grants the picture and call-log permissions, and registers content providers that
 * answer media-store and call-log queries from in-memory lists. Tests add files with deviceFile,
 * devicePicture or deviceVideo, where a file's place in DeviceMedia.files becomes its media id,
 * and fill CallLogProvider.calls directly. The list helpers unwrap header adapters so that
 * positions count data items only, and they translate those positions into what ListView and its
 * click listener expect.
 */
package com.garbelor.greenservice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages and feedback (area D): the device's media and call log as the app's screens read them, and list and
 * popup helpers.
 */
abstract class MessageTestBase extends AppTestBase {

	@Before
	public void grantMedia() {
		// Every test sees external storage as mounted, so code that checks the state before
		// reading or writing files goes ahead.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_CALL_LOG);
	}

	/** Logs in and taps a main menu tile; returns the screen it opens. */
	protected <T extends android.app.Activity> T openFromMenu(int tile, Class<T> screen) {
		// Logs in afresh on each call, so the screen opens from a new main screen.
		openTile(login(PHONE), tile);
		return follow(screen);
	}

	protected static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with header or footer views wraps its adapter in HeaderViewListAdapter; returning
		// the wrapped one makes positions and counts cover data items only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	protected static int items(ListView list) {
		// A missing adapter counts as 0, so waitFor can poll before the screen has set one.
		return adapter(list) == null ? 0 : adapter(list).getCount();
	}

	protected static Object item(ListView list, int position) {
		return adapter(list).getItem(position);
	}

	/** A row's view as the list shows it. */
	protected static View row(ListView list, int position) {
		// Builds a new row view with no convertView; it is not attached to the list, but it shows
		// the same data the list would.
		return adapter(list).getView(position, null, list);
	}

	/** The row of an item as the list laid it out (to long-press it). */
	protected View shownRow(ListView list, int position) {
		// Only visible rows and headers are children, so the child index is position plus header
		// count minus first visible position; for example, position 3 with one header and first
		// visible 2 gives child 2. The wait lasts until that child is laid out.
		waitFor(() -> list.getChildCount() > position + list.getHeaderViewsCount() - list.getFirstVisiblePosition(), "row " + position);
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Taps the row of an item (counted without the list's header rows). */
	protected void tapRow(ListView list, int position) {
		// The click position includes the header rows, as the item listener receives it, while the
		// id passed is the item's own index; idle then runs the work the click posted.
		list.performItemClick(row(list, position), position + list.getHeaderViewsCount(), position);
		idle();
	}

	/** The list of the popup the screen showed last. */
	protected static ListView popupList() {
		// Takes the app's most recent popup window, whose content must hold a lst_default_list.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lst_default_list);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** In the picker screen the app opened: picks the device's newest pictures (the first cell takes a photo). */
	protected void pickPictures(int count) {
		com.luck.picture.lib.PictureSelectorActivity picker = follow(com.luck.picture.lib.PictureSelectorActivity.class);
		android.widget.GridView grid = picker.findViewById(R.id.picture_lib_grid);
		// Cell 0 of the picker grid takes a photo, so picking starts at cell 1, and the wait needs
		// count pictures plus that cell; count 2 needs 3 cells and taps cells 1 and 2.
		waitFor(() -> grid.getAdapter().getCount() > count, "the device's pictures");
		for (int p = 1; p <= count; p++) {
			grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
		}
		click(picker, R.id.picture_lib_ok);
	}

	/** Taps the add (or delete) view of a cell of a picture/video grid. */
	protected void tapCell(android.widget.GridView grid, int position, int viewId) {
		// Clicks a freshly built cell, which works only because the adapter sets the click
		// listeners in getView.
		grid.getAdapter().getView(position, null, grid).findViewById(viewId).performClick();
		idle();
	}

	/** A video on the device, with the frame the media framework reads for its thumbnail. */
	protected File deviceVideo(String name) throws IOException {
		// The bytes don't matter: the retriever answers from the registered metadata (80 by 60,
		// 2000 ms) and from the frame at 1,000,000 µs, that is 1 s.
		File f = deviceFile(name, new byte[2048]);
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(),
				android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(),
				android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(),
				android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(f.getAbsolutePath(), 1000000L,
				android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888));
		return f;
	}

	/** The device's content URI of a file added with deviceFile. */
	protected static Uri mediaUri(File f) {
		// Picks the table by extension, as DeviceMedia sorts files, and uses the file's index in
		// DeviceMedia.files as the id that query matches against the last path segment; a file not
		// added through deviceFile gets -1.
		Uri table = f.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: f.getName().endsWith(".png") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
		return android.content.ContentUris.withAppendedId(table, DeviceMedia.files.indexOf(f));
	}

	/** A picture or video file on the device, with its rows in the device's media store. */
	protected File deviceFile(String name, byte[] data) throws IOException {
		// Files go under DCIM in the app's external files directory.
		File dir = new File(app.getExternalFilesDir(null), "DCIM");
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		// The order of adding matters: the index is the media id, and query lists the last added
		// file first.
		DeviceMedia.files.add(f);
		return f;
	}

	protected File devicePicture(String name) throws IOException {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		return deviceFile(name, png.toByteArray());
	}

	@Before
	public void deviceMedia() {
		// The lists are static and outlive a test, so they are emptied before each one, and the
		// providers are registered again for the test's app.
		DeviceMedia.files.clear();
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		CallLogProvider.calls.clear();
	}

	/** The device's media store: one row a file (in the images, videos or files table by its extension); a row by id. */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; tests reach the files through
		 * the class.
		 */
		static final List<File> files = new ArrayList<File>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The table comes from the URI path: videos, images, or an empty name for any kind.
			String table = uri.getPath().contains("/video/") ? "video" : uri.getPath().contains("/images/") ? "image" : "";
			// Without a projection, a row gives the path and the MIME type.
			String[] columns = projection != null ? projection
					: new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };
			MatrixCursor c = new MatrixCursor(columns);
			// Runs from the last file to the first, so the newest file is the first row.
			for (int i = files.size() - 1; i >= 0; i--) {
				File f = files.get(i);
				boolean isVideo = f.getName().endsWith(".mp4");
				String kind = isVideo ? "video" : f.getName().endsWith(".png") ? "image" : "other";
				String last = uri.getLastPathSegment();
				// Skips a file of another kind than the URI's table, and, when the URI ends in a
				// number, every file whose index differs; for example, a URI ending in
				// /images/media/2 returns only files[2], and only if it is a .png.
				if (!(table.isEmpty() || table.equals(kind)) || (last != null && last.matches("\\d+") && Integer.parseInt(last) != i)) {
					continue;
				}
				Object[] row = new Object[columns.length];
				for (int k = 0; k < columns.length; k++) {
					// _ID is the file's index; the MIME type is video/mp4 for .mp4 and image/png
					// for every other file, "other" ones included; any other column is null.
					row[k] = columns[k].equals(MediaStore.MediaColumns.DATA) ? f.getAbsolutePath()
							: columns[k].equals(MediaStore.MediaColumns.MIME_TYPE) ? (isVideo ? "video/mp4" : "image/png")
							: columns[k].equals(MediaStore.MediaColumns._ID) ? i : null;
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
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

	/** The device's call log: the calls made, newest last. */
	public static class CallLogProvider extends DeviceMedia {
		/**
		 * Each entry is one row whose values must match, in count and order, the projection the
		 * app queries with, since MatrixCursor.addRow rejects a row of another length.
		 */
		static final List<Object[]> calls = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			// Reversed so the newest call, stored last, is the first row.
			for (int i = calls.size() - 1; i >= 0; i--) {
				c.addRow(calls.get(i));
			}
			return c;
		}
	}
}
