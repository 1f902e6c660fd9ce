/*
 * Runs the app's first launch as one long Robolectric pass and records each screen on the way.
 * start walks the screens in the order a user meets them, calling save after each. save idles the
 * looper, draws the view tree into a bitmap and writes it as a PNG, together with the tree's
 * visible text, under a running number. count is the only shared state: it grows with each save,
 * so the files sort in the order the screens were reached. Native graphics and the zh-rCN
 * qualifier make the drawings real pixels in the Chinese locale.
 */
package com.garbelor.greenservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.taptwo.android.widget.ViewFlow;

/**
 * The start command (README: mvn -B test -Pstart), not a test: starts the backend replacement, then the app as
 * Android does (HctApplication, then the launcher WelcomeActivity) and goes on as a user would on a first launch:
 * privacy policy agreed, the tips, login with the code the backend sent, the main screen. Each screen reached is
 * saved as a PNG and its visible text in target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class StartApp extends AppTestBase {
	/**
	 * Resolved against the working directory the build runs in.
	 */
	private final File dir = new File("target/screens");
	private int count;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app,
				WelcomeActivity.class);
		WelcomeActivity welcome = launch(WelcomeActivity.class, launcher);
		save("welcome", welcome.getWindow().getDecorView());
		// Runs the welcome screen's delayed step so the privacy dialog is up before it is awaited.
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		Dialog privacy = waitForDialog();
		save("privacy", privacy.getWindow().getDecorView());
		privacy.findViewById(R.id.tv_yes).performClick();

		TipsActivity tips = follow(TipsActivity.class);
		ViewFlow flow = tips.findViewById(R.id.viewflow);
		// Pages 0 to 2 are shown and saved in turn; after the loop page 2 is still selected, and
		// its enter button is the one clicked below.
		for (int page = 0; page < 3; page++) {
			flow.setSelection(page);
			idle();
			save("tips-" + (page + 1), tips.getWindow().getDecorView());
		}
		flow.getSelectedView().findViewById(R.id.btn_tips_enter).performClick();

		LoginActivity login = follow(LoginActivity.class);
		save("login", login.getWindow().getDecorView());
		type(login, R.id.et_phone, PHONE);
		click(login, R.id.link_backuppwd);
		// The code is read from the stub's loginCodes once the request has been answered, then
		// typed in as a user would.
		waitFor(() -> server.store.loginCodes.get(PHONE) != null, "the verification code");
		type(login, R.id.edit_cross_code, server.store.loginCodes.get(PHONE));
		click(login, R.id.btn_login_in);

		MainActivityV2 main = follow(MainActivityV2.class);
		// The main screen counts as ready only when the points text is filled, the menu grid
		// exists and is shown, and the loading layout is hidden.
		waitFor(() -> text(main, R.id.tv_person_points).length() > 0 && main.findViewById(R.id.gridview) != null
				&& main.findViewById(R.id.gridview).isShown() && !main.findViewById(R.id.lyt_default_load).isShown(),
				"the main screen with its menu");
		save("main", main.getWindow().getDecorView());
		openTile(main, 8);
		Activity setting = follow(SettingActivity.class);
		save("settings", setting.getWindow().getDecorView());
	}

	private void save(String name, View root) throws IOException {
		idle();
		// The running number gets two digits, so the third save, the first tips page, is named
		// 03-tips-1.
		String base = String.format("%02d-%s", ++count, name);
		// createBitmap throws for a zero width or height, so a view that was never laid out gets a
		// 1 by 1 bitmap instead.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, base + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		Files.write(new File(dir, base + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		// Newlines become | so each screen takes one console line.
		System.out.println("screen " + base + ": " + text.toString().replace('\n', '|'));
	}

	private static void collectText(View v, StringBuilder into) {
		// isShown is false when the view or any ancestor is hidden, so returning here skips the
		// whole hidden subtree.
		if (!v.isShown()) {
			return;
		}
		// Empty TextViews are skipped; texts are gathered depth-first, in child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			into.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectText(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}
}
