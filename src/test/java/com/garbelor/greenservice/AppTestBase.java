package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garbelor.greenservice.utils.AppPreferences;
import com.mato.sdk.proxy.Proxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend replacement, started in-process for each test on a free port
 * and named by the app's backend setting. Screens are opened as the app opens them: a started intent is taken and
 * its activity built.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String PHONE = "13800000001";

	protected BackendServer server;
	protected Application app;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(0, new File(System.getProperty("stubs.server.data", "stubs/server/data")));
		System.setProperty("greenservice.backend", "127.0.0.1:" + server.port());
		app = RuntimeEnvironment.getApplication();
		// The staff role is kept for the app's process; each test starts as a fresh process.
		com.garbelor.greenservice.utils.AppConfig.serviceType = "";
		com.garbelor.greenservice.utils.AppConfig.serviceTypeCode = "1";
		Proxy.start(app);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE);
		// The app keeps the storage root it saw first in a constant (a device's doesn't change), while each test
		// gets a new one: the app's cache folder is kept under that first root.
		new File(com.garbelor.greenservice.utils.StorageState.EXTERNAL_STORAGE_ROOT, "hct/gree/repair_service/cache").mkdirs();
	}

	@After
	public void stopBackend() {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished
			}
		}
		server.stop();
		System.clearProperty("greenservice.backend");
	}

	/** Builds and shows the activity as Android would for this intent. */
	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		idle();
		return c.get();
	}

	protected <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(app, type));
	}

	/** Waits until the app starts an activity of this type, then opens it. */
	protected <T extends Activity> T follow(final Class<T> type) {
		return launch(type, started(type));
	}

	/** Waits for the next started activity of this type without opening it. */
	protected Intent started(final Class<?> type) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		}, "start of " + type.getSimpleName());
		return found[0];
	}

	/** Runs the main looper until the condition holds; background threads of the app go on meanwhile. */
	protected void waitFor(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), "toast " + text);
	}

	protected Dialog waitForDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "a dialog");
		return ShadowDialog.getLatestDialog();
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		idle();
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		idle();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String string(int id) {
		return app.getString(id);
	}

	/** A user who went through the first launch already. */
	protected void notFirstInstall(Activity any) {
		AppPreferences.setFirstInstall(any, false);
	}

	/** Taps the main menu tile of this menu id (the ids of MainMenuAdapter: 1 start password, 8 settings ...). */
	protected void openTile(MainActivityV2 main, int tileId) {
		final View[] tile = new View[1];
		waitFor(() -> (tile[0] = findTile(main.getWindow().getDecorView(), tileId)) != null, "menu tile " + tileId);
		tile[0].performClick();
		idle();
	}

	/** Main menu → the training entry (tile 17) → after-sales training, as a user goes there. */
	protected TrainActivity openTrainHub(String phone) {
		openTile(login(phone), 17);
		click(follow(TerminalTrainActivity.class), R.id.lyt_terminal_after_sales_train);
		return follow(TrainActivity.class);
	}

	private static View findTile(View v, int tileId) {
		if (v.getTag() instanceof com.garbelor.greenservice.model.TaskInfo
				&& ((com.garbelor.greenservice.model.TaskInfo) v.getTag()).getTaskId() == tileId) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findTile(g.getChildAt(i), tileId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Logs in on the login screen as a user does: phone, "get code", the code that reached the phone (the backend
	 * writes it to its log; here it is read from the backend), login; returns the main screen.
	 */
	protected MainActivityV2 login(String phone) {
		return login(launch(LoginActivity.class), phone);
	}

	/** Logs in as above on a login screen that is already open. */
	protected MainActivityV2 login(LoginActivity login, String phone) {
		type(login, R.id.et_phone, phone);
		click(login, R.id.link_backuppwd);
		// The app keeps the code it sent once the backend's reply is shown.
		waitForToast("验证码已发送，请查收短信");
		type(login, R.id.edit_cross_code, server.store.loginCodes.get(phone));
		click(login, R.id.btn_login_in);
		MainActivityV2 main = follow(MainActivityV2.class);
		assertEquals(phone, com.garbelor.greenservice.utils.LoginResultStore.getLoginResult(main).phone);
		return main;
	}
}
