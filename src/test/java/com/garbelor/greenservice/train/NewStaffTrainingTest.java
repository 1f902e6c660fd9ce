/*
 * Opens the new-staff training from the hub for people of different staff roles and checks which
 * entries respond, which items are listed and what a detail opens. The staff role is fetched after
 * login into AppConfig.serviceType and AppConfig.serviceTypeCode, which are static and shared
 * across logins. openHomeTraining therefore waits for the role before pressing the entry. The
 * third test relies on that state carrying over from one person to the next.
 */
package com.garbelor.greenservice.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.garbelor.greenservice.HomeRepairInstallActivity;
import com.garbelor.greenservice.NewStudentDetailActivity;
import com.garbelor.greenservice.NewStudentTrainActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TrainActivity;
import com.garbelor.greenservice.examine.PaperActivity;
import com.garbelor.greenservice.utils.AppConfig;

import org.junit.Test;

/** New-staff training: the training hub → the entry of the person's staff role → its items → an item's detail. */
public class NewStaffTrainingTest extends TrainTestBase {

	private HomeRepairInstallActivity openHomeTraining(String phone) {
		TrainActivity hub = openTrainHub(phone);
		// the main screen asked for the person's staff role after login
		waitFor(() -> !AppConfig.serviceType.isEmpty(), "the staff role");
		// Pressed only after the role has arrived, since the entries that respond on the next
		// screen depend on it.
		click(hub, R.id.lyt_train_new_training);
		return follow(HomeRepairInstallActivity.class);
	}

	/** An installer and repairer (role 6) gets the install-and-repair items and opens one. */
	@Test
	public void installAndRepairRoleOpensBothKinds() {
		HomeRepairInstallActivity home = openHomeTraining(PHONE);
		// For role 6, only the combined entry responds; the separate install and repair entries do
		// not.
		assertFalse(home.findViewById(R.id.lyt_new_home_install).isClickable());
		assertFalse(home.findViewById(R.id.lyt_new_home_repair).isClickable());
		assertTrue(home.findViewById(R.id.lyt_new_install_repair).isClickable());
		assertEquals("家用和商用安装和维修", AppConfig.serviceType);
		assertEquals("6", AppConfig.serviceTypeCode);
		click(home, R.id.lyt_new_install_repair);
		NewStudentTrainActivity list = follow(NewStudentTrainActivity.class);
		ListView rows = list.findViewById(R.id.lst_default_list);
		// The count includes the list header, so rows 1 and 2 are the first two items.
		waitFor(() -> rows.getAdapter().getCount() == 5, "the items");
		assertTrue(rowText(rows, 1).startsWith("新员工安装入门|"));
		assertTrue(rowText(rows, 2).startsWith("新员工维修入门|"));
		rows.performItemClick(row(rows, 1), 1, 1);
		NewStudentDetailActivity detail = follow(NewStudentDetailActivity.class);
		WebView content = detail.findViewById(R.id.wv_msg_contents);
		waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null, "the content");
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("安装工具清单"));
		// Opening the detail sends exactly one click record to the backend.
		waitFor(() -> server.store.submitted("bookClickRecord").size() == 1, "the click record");
		click(detail, R.id.lyt_study_examine);
		// The exam entry passes the item's paper id to the paper screen.
		assertEquals("EP2", started(PaperActivity.class).getStringExtra("PaperId"));
	}

	/** An installer (role 1) gets only the install entry and the install items. */
	@Test
	public void installerGetsInstallItemsOnly() {
		HomeRepairInstallActivity home = openHomeTraining("13800000002");
		// For role 1, the combined entry is inert and the install entry responds.
		assertFalse(home.findViewById(R.id.lyt_new_install_repair).isClickable());
		assertTrue(home.findViewById(R.id.lyt_new_home_install).isClickable());
		click(home, R.id.lyt_new_home_install);
		NewStudentTrainActivity list = follow(NewStudentTrainActivity.class);
		ListView rows = list.findViewById(R.id.lst_default_list);
		waitFor(() -> rows.getAdapter().getCount() == 4, "the items");
		assertTrue(rowText(rows, 2).startsWith("新员工安装验收|"));
	}

	/**
	 * A person the backend knows no staff role of, logging in after an installer and repairer, gets the default
	 * role and is told there is no home training role; the screen closes.
	 */
	@Test
	public void noRoleWithoutAStaffRole() {
		login(PHONE);
		// Waiting for the first person's role makes the later empty role a reset, not a value that
		// never arrived.
		waitFor(() -> !AppConfig.serviceType.isEmpty(), "the earlier person's staff role");
		// A service type of 0 in the backend data gives P1002 no known staff role.
		server.store.accountByPersonId("P1002").put("serviceType", 0);
		TrainActivity hub = openTrainHub("13800000002");
		// The role name is cleared and the code falls back to 1, the same code that an installer
		// gets.
		waitFor(() -> AppConfig.serviceType.isEmpty(), "the default staff role");
		assertEquals("1", AppConfig.serviceTypeCode);
		click(hub, R.id.lyt_train_new_training);
		HomeRepairInstallActivity home = follow(HomeRepairInstallActivity.class);
		// With no home training role, the entry screen shows a toast and finishes itself.
		waitForToast("您暂时没有家用培训身份");
		assertTrue(home.isFinishing());
	}
}
