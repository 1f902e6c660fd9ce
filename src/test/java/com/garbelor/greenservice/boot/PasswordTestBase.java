/*
 * Shared setup for the password screen tests, built on AppTestBase. Before each test it clears the
 * infrared log and turns location on with a GPS fix. Its registered shadows make the geocoder and
 * infrared service answer like a fixed device. openPasswordScreen logs in, taps a main-screen
 * tile, closes the opening notice and waits for the location toast, so a test starts on a ready
 * form. The other helpers set spinners, read rows of lists that may have header rows, and return
 * the password requests the backend recorded.
 */
package com.garbelor.greenservice.boot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.ConsumerIrManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.AppTestBase;
import com.garbelor.greenservice.LoginActivity;
import com.garbelor.greenservice.MainActivityV2;
import com.garbelor.greenservice.R;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The password screens against the backend replacement, on a device that has its location on, a GPS fix in
 * Zhuhai that the platform geocoder turns into an address, and an infrared emitter.
 */
@Config(shadows = {PasswordTestBase.AddressGeocoder.class, PasswordTestBase.IrEmitter.class})
public abstract class PasswordTestBase extends AppTestBase {
	// Barcodes that the backend replacement answers with passwords; each has the 13 characters the
	// form accepts.
	protected static final String UNIT = "A1B2C00000001";
	protected static final String UNIT_2 = "A1B2C00000002";
	protected static final String LARGE_UNIT = "LU00100000001";
	/** The main screen after login. */
	protected MainActivityV2 main;

	/** The platform geocoder of this device: every position is in Zhuhai's Xiangzhou district. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		/**
		 * Reports the geocoder as present whatever the device.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("广东省");
			address.setLocality("珠海市");
			address.setSubLocality("香洲区");
			address.setThoroughfare("情侣中路");
			address.setAddressLine(0, "广东省珠海市香洲区情侣中路");
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			return Collections.singletonList(address);
		}
	}

	/** The infrared emitter of this device; keeps what it transmitted. */
	@Implements(ConsumerIrManager.class)
	public static class IrEmitter {
		/**
		 * Static so tests can read it outside the shadow instance; it is synchronized and volatile
		 * because the tests wait for transmits instead of expecting them at once.
		 */
		static final List<int[]> sent = Collections.synchronizedList(new ArrayList<int[]>());
		static volatile int frequency;

		/**
		 * The empty shadow constructor replaces the real service's setup.
		 */
		@Implementation
		protected void __constructor__(android.content.Context context) {
		}

		@Implementation
		protected boolean hasIrEmitter() {
			return true;
		}

		@Implementation
		protected void transmit(int carrierFrequency, int[] pattern) {
			// Only the last frequency is kept, while every pattern is appended.
			frequency = carrierFrequency;
			sent.add(pattern);
		}
	}

	@Before
	public void deviceAndData() {
		// The list is static, so it is cleared per test to keep one test's transmits out of the
		// next.
		IrEmitter.sent.clear();
		// Location mode and the GPS provider are both switched on, and the last known fix is
		// stamped with the current time.
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
				Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		LocationManager manager = app.getSystemService(LocationManager.class);
		shadowOf(manager).setLocationEnabled(true);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.2707);
		fix.setLongitude(113.5767);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Logs in, taps the tile, closes the notice the screen opens with and waits for the located address. */
	protected <T extends Activity> T openPasswordScreen(int tile, Class<T> type) {
		// Keeps the main screen in main, which later openTile calls reuse.
		main = login(PHONE);
		openTile(main, tile);
		T screen = follow(type);
		closeNotice();
		waitForToast("掌上通成功获取定位");
		return screen;
	}

	protected void closeNotice() {
		// Clicks tv_yes in every shown dialog that has one, not only the latest.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View yes = d.getWindow().getDecorView().findViewById(R.id.tv_yes);
			if (d.isShowing() && yes != null) {
				yes.performClick();
			}
		}
		idle();
	}

	/** Fills the owner part of the start password form. */
	protected void fillOwner(Activity a) {
		type(a, R.id.project_edit, "海湾花园二期");
		type(a, R.id.name_edit, "陈国栋");
		type(a, R.id.phone_edit, "13912345678");
		type(a, R.id.note_edit, "三楼机房");
		select(a, R.id.btn_industry, 1);
	}

	protected void select(Activity a, int spinnerId, int position) {
		Spinner spinner = a.findViewById(spinnerId);
		// idle() lets the selection listeners run before the next step.
		spinner.setSelection(position);
		idle();
	}

	protected String selectedText(Activity a, int spinnerId) {
		Object item = ((Spinner) a.findViewById(spinnerId)).getSelectedItem();
		// Null when the spinner has no selection.
		return item == null ? null : item.toString();
	}

	/** The row of this position as the list shows it (a pull-to-refresh list has a header row first). */
	protected View row(ListView list, int position) {
		idle();
		// Converts the adapter position to a child index; for example, position 0 with one header
		// row and first visible position 0 gives child 1.
		int index = position + list.getHeaderViewsCount() - list.getFirstVisiblePosition();
		if (index >= 0 && index < list.getChildCount()) {
			return list.getChildAt(index);
		}
		// For a row that is not laid out, a fresh view is built from the wrapped adapter, whose
		// positions exclude the header; that view is not attached to the list.
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getView(position, null, list);
	}

	/** The password requests the backend recorded, oldest first. */
	protected List<JSONObject> requests() {
		// Read from the backend replacement's record of bootPwdRequest submissions.
		return server.store.submitted("bootPwdRequest");
	}
}
