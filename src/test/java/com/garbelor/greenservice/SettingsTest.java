/*
 * Drives the settings screen of a logged-in user under Robolectric, one test per setting: theme
 * and custom background picture, language restart, download storage, the static pages, feedback,
 * version update, cache clearing and logout. Every test starts with openSettings, which logs in,
 * opens tile 8 of the main menu and follows into SettingActivity. When a child screen closes, its
 * result is replayed into SettingActivity with receiveResult, so the parent's result handling runs
 * as it would on return. Choices that must outlive a screen are read back from the app's stores,
 * and requests from the backend stub in server.store.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.utils.DownloadCodeStore;
import com.garbelor.greenservice.utils.LanguagePreferences;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.StorageState;
import com.garbelor.greenservice.utils.ScreenUtils;
import com.garbelor.greenservice.utils.ThemeStore;
import com.luck.picture.lib.PictureSelectorActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AccountTestBase {

	/**
	 * Kept from the login so tests can later assert that the main screen finishes, after a
	 * language switch for example.
	 */
	private MainActivityV2 main;

	private SettingActivity openSettings(String phone) {
		main = login(phone);
		openTile(main, 8);
		return follow(SettingActivity.class);
	}

	@Test
	public void themesAndAPictureOfOnesOwn() throws Exception {
		SettingActivity setting = openSettings(PHONE);
		click(setting, R.id.lyt_theme_setting);
		ThemeSettingActivity theme = follow(ThemeSettingActivity.class);
		// Picking skin 3 marks only that row and sets the ic_skin_3_bg resource as the theme
		// screen's background at once; getCreatedFromResId tells which resource the drawable came
		// from.
		click(theme, R.id.lyt_skin_3);
		assertEquals(View.VISIBLE, theme.findViewById(R.id.iv_skin_3).getVisibility());
		assertEquals(View.GONE, theme.findViewById(R.id.iv_skin_1).getVisibility());
		assertEquals(R.drawable.ic_skin_3_bg,
				shadowOf(theme.findViewById(R.id.lyt_parent).getBackground()).getCreatedFromResId());
		// a picture of one's own, picked from the device's pictures
		File picture = new File(app.getFilesDir(), "mine.png");
		Files.copy(new File("stubs/server/data/loading_phone.png").toPath(), picture.toPath());
		// One row: the copied file's path and its MIME type, the only picture the device offers.
		MatrixCursor media = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE });
		media.addRow(new Object[] { picture.getPath(), "image/png" });
		// Registered under the MediaStore authority so every media query the picker makes lands on
		// this fixed cursor.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProvider(media));
		// Granted before the picker opens, since the picker loads the device's images when it
		// opens.
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		click(theme, R.id.lyt_skin_self);
		PictureSelectorActivity picker = follow(PictureSelectorActivity.class);
		GridView grid = picker.findViewById(R.id.picture_lib_grid);
		// The grid is expected to hold two entries for this one picture, and the picture is at
		// position 1, so that position is clicked.
		waitFor(() -> grid.getAdapter().getCount() == 2, "the device's pictures");
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		click(picker, R.id.picture_lib_ok);
		assertEquals(View.VISIBLE, theme.findViewById(R.id.iv_skin_self).getVisibility());
		// The custom background is stored by the file's path in ThemeStore, not by a skin id.
		assertEquals(picture.getPath(), ThemeStore.getThemeName(theme));
		click(theme, R.id.btn_back);
		assertEquals(Activity.RESULT_OK, shadowOf(theme).getResultCode());
		// The theme screen ended with RESULT_OK, and replaying that into SettingActivity makes it
		// redraw its own background from the picture file, hence a BitmapDrawable.
		shadowOf(setting).receiveResult(new Intent(setting, ThemeSettingActivity.class), Activity.RESULT_OK, null);
		assertTrue(setting.findViewById(R.id.lyt_parent).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void languageSwitchRestartsTheAppInThatLanguage() {
		SettingActivity setting = openSettings(PHONE);
		// Called before the switch because the restart below expects WelcomeActivity to lead
		// straight to login, as in the later-launch case of StartTest.
		notFirstInstall(setting);
		click(setting, R.id.lyt_language_setting);
		LanguageSettingActivity language = follow(LanguageSettingActivity.class);
		assertEquals(string(R.string.activity_setting_language), text(language, R.id.tv_title));
		// In the language screen, the row with this id stores language 0.
		click(language, R.id.lyt_download_inner_sd);
		assertEquals(0, LanguagePreferences.getLanguage(app));
		// All three screens finish together, so no screen in the old language stays on the back
		// stack.
		assertTrue(setting.isFinishing() && main.isFinishing() && language.isFinishing());
		follow(WelcomeActivity.class);
		// The main looper is run 3500 ms ahead so the welcome screen's delayed step has run before
		// login is expected.
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		LoginActivity login = follow(LoginActivity.class);
		// The login button's Chinese label, with its full-width space, shows the restarted app
		// uses language 0.
		assertEquals("登　录", text(login, R.id.btn_login_in));
	}

	@Test
	public void downloadStorageChoiceIsKept() {
		// The storage must read as mounted before settings opens, or the outer-SD row would not be
		// offered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity setting = openSettings(PHONE);
		click(setting, R.id.lyt_download_setting);
		DownloadStoreSettingActivity store = follow(DownloadStoreSettingActivity.class);
		assertTrue(((CheckBox) store.findViewById(R.id.cb_inner)).isChecked());
		assertTrue(store.findViewById(R.id.lyt_download_outter_sd).isShown());
		click(store, R.id.lyt_download_outter_sd);
		waitForToast(string(R.string.download_store_set_success));
		assertTrue(((CheckBox) store.findViewById(R.id.cb_outter)).isChecked());
		// Code 1 is what choosing the outer row stores.
		assertEquals(1, DownloadCodeStore.getDownloadCode(app));
		click(store, R.id.btn_back);
		// The store screen is closed with RESULT_CANCELED, so when it is reopened the outer row
		// can only be checked if the choice was read back from storage.
		shadowOf(setting).receiveResult(new Intent(app, DownloadStoreSettingActivity.class), Activity.RESULT_CANCELED, null);
		click(setting, R.id.lyt_download_setting);
		assertTrue(((CheckBox) follow(DownloadStoreSettingActivity.class).findViewById(R.id.cb_outter)).isChecked());
	}

	@Test
	public void staticPagesOpenFromSettings() {
		SettingActivity setting = openSettings(PHONE);
		click(setting, R.id.lyt_about_us);
		assertEquals(string(R.string.activity_about_us_title), text(follow(AboutUsActivity.class), R.id.tv_title));
		click(setting, R.id.lyt_privacy_policy);
		assertEquals(string(R.string.activity_privacy_policy_title),
				text(follow(PrivacyPolicyActivity.class), R.id.tv_title));
		click(setting, R.id.lyt_qrcode_download);
		QrcodeDownloadActivity qr = follow(QrcodeDownloadActivity.class);
		ImageView banner = qr.findViewById(R.id.iv_qrcode_banner);
		// The banner height is screen width times 330 / 640 in integer math; a 480 px width gives
		// 158400 / 640 = 247 px.
		assertEquals(new ScreenUtils().getScreenWidth(qr) * 330 / 640, banner.getHeight());
	}

	@Test
	public void feedbackIsSubmittedAndEmptyTextRefused() {
		SettingActivity setting = openSettings(PHONE);
		click(setting, R.id.lyt_add_feed);
		AddFeedActivity feed = follow(AddFeedActivity.class);
		click(feed, R.id.btn_add_feed_submit);
		// The empty text is refused on the screen itself: the toast is there at once, without
		// waiting on the backend.
		assertEquals(string(R.string.activity_add_feed_content_empty), ShadowToast.getTextOfLatestToast());
		type(feed, R.id.et_add_feed_content, "搜索机型时偶尔卡顿");
		click(feed, R.id.btn_add_feed_submit);
		waitForToast(string(R.string.activity_add_feed_success));
		// submitted("report") lists the report requests in arrival order; entry 0 is this one, and
		// P1001 is the person id of the PHONE account.
		assertEquals("搜索机型时偶尔卡顿", server.store.submitted("report").get(0).getString("content"));
		assertEquals("P1001", server.store.submitted("report").get(0).getString("personId"));
		assertTrue(feed.isFinishing());
	}

	@Test
	public void aNewerVersionIsDownloadedFromTheBackendAndHandedToTheInstaller() throws Exception {
		// Raising the latest version in the stub's version.json makes the check that runs when
		// settings opens report an update.
		server.store.data("version.json").put("latest", "2.0");
		SettingActivity setting = openSettings(PHONE);
		waitFor(() -> string(R.string.has_new_version_hint).equals(text(setting, R.id.tv_version_name)), "the check");
		assertTrue(setting.findViewById(R.id.iv_new).isShown());
		click(setting, R.id.lyt_version_update);
		Dialog update = waitForNewDialog(null);
		update.findViewById(R.id.update_lib_ok).performClick();
		// A one-element array carries the intent out of the lambda, which may only capture
		// effectively final locals; each getNextStartedActivity call takes one intent off the
		// queue, so starts other than ACTION_VIEW are passed over until the installer's arrives.
		final Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()), "the installer");
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		byte[] apk = Files.readAllBytes(new File("stubs/server/data/app.apk").toPath());
		// the installer is given the file downloaded into the app's own storage
		File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install[0].getData().getLastPathSegment());
		// Byte-for-byte equality with the stub's app.apk shows the whole file was written.
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aForcedUpdateCannotBeDismissed() {
		server.store.data("version.json").put("latest", "2.0");
		// The Enforce flag turns the update into a forced one; the check already runs on the login
		// screen, so no login is needed.
		server.store.data("version.json").put("updateFlag", "Enforce");
		LoginActivity login = launch(LoginActivity.class);
		Dialog update = waitForDialog();
		assertEquals(View.GONE, update.findViewById(R.id.update_lib_cancel).getVisibility());
		// Back is pressed on the dialog itself; it must stay shown and leave the login screen
		// open.
		update.onBackPressed();
		assertTrue(update.isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void clearCacheDeletesTheDownloadedBooks() throws Exception {
		// 5000 zero bytes under Books in the resolved store path make the cache size 5000 bytes
		// before settings opens.
		File book = new File(StorageState.resolveStorePath(app) + "/Books/manual.zip");
		book.getParentFile().mkdirs();
		Files.write(book.toPath(), new byte[5000]);
		SettingActivity setting = openSettings(PHONE);
		// The expectation is built with Formatter, so it uses the same size format and locale as
		// the screen's label.
		waitFor(() -> Formatter.formatFileSize(app, 5000).equals(text(setting, R.id.tv_clear_cache)), "the cache size");
		click(setting, R.id.lyt_clear_cache);
		AlertDialog confirm = (AlertDialog) waitForDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both must hold: the book file is gone and the label shows the formatted size of 0 bytes.
		waitFor(() -> !book.exists() && Formatter.formatFileSize(app, 0).equals(text(setting, R.id.tv_clear_cache)),
				"the cache cleared");
	}

	@Test
	public void logoutReturnsToLoginWithThePhoneFilledIn() {
		SettingActivity setting = openSettings(PHONE);
		notFirstInstall(setting);
		click(setting, R.id.lyt_logout);
		Dialog confirm = waitForDialog();
		((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(string(R.string.logout_success), ShadowToast.getTextOfLatestToast());
		// After logout the stored login result keeps an empty person id.
		assertEquals("", LoginResultStore.getLoginResult(app).personId);
		// the new main screen hands over to login in onResume and finishes before it is shown
		Intent mainIntent = started(MainActivityV2.class);
		// The started main intent is run through create, start and resume by hand, because that is
		// where the screen hands over to login.
		assertTrue(Robolectric.buildActivity(MainActivityV2.class, mainIntent).create().start().resume().get().isFinishing());
		LoginActivity login = follow(LoginActivity.class);
		assertEquals(PHONE, text(login, R.id.et_phone));
	}

	/** The device's media store, holding the given pictures. */
	static class MediaProvider extends android.content.ContentProvider {
		/**
		 * Returned for every query, whatever the uri, projection or selection, so the columns are
		 * always path and MIME type.
		 */
		private final MatrixCursor rows;

		MediaProvider(MatrixCursor rows) {
			this.rows = rows;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return rows;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the write methods below store nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

}
