/*
 * Builds a history by requesting passwords for UNIT and UNIT_2 in one submit, then exercises
 * HisRecordActivity. It covers date checks, barcode search, spare passwords, records from a
 * version-10 database file, infrared sending and deleting a row. requestBatch keeps the form in a
 * field so the tests can press its history button later, so it must run before anything uses
 * screen. List counts subtract the header and footer rows from the adapter count.
 */
package com.garbelor.greenservice.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.HisRecordActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ShowPwdActivity;
import com.garbelor.greenservice.StartPwdActivity;
import com.garbelor.greenservice.database.PasswordDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** A batch of two units, then the history: search, spare passwords, infrared and deleting. */
public class PasswordHistoryTest extends PasswordTestBase {

	/**
	 * Resolves the row through row(), so rows that are not laid out can still be read.
	 */
	private String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * Set by requestBatch; null until then.
	 */
	private StartPwdActivity screen;

	/** Requests a batch of two units; the second one gets its spare password in the shown list. */
	private ListView requestBatch() {
		screen = openPasswordScreen(1, StartPwdActivity.class);
		type(screen, R.id.code_edit, UNIT + "," + UNIT_2);
		fillOwner(screen);
		click(screen, R.id.sub_btn);
		ShowPwdActivity shown = follow(ShowPwdActivity.class);
		ListView list = shown.findViewById(R.id.xListView);
		assertEquals("密码：135790", rowText(list, 0, R.id.pwd_txt));
		assertEquals("密码：357913", rowText(list, 1, R.id.pwd_txt));
		// a spare password right from the list
		row(list, 1).findViewById(R.id.link_backuppwd).performClick();
		// The spare password arrives asynchronously, so the row text is polled instead of read
		// once.
		waitFor(() -> rowText(list, 1, R.id.backuppwd_txt).equals("备用密码：468024"), "the spare password");
		return list;
	}

	private HisRecordActivity requestBatchAndOpenHistory() {
		requestBatch();
		click(screen, R.id.btn_right);
		return follow(HisRecordActivity.class);
	}

	/**
	 * Opens the picker behind the field and confirms the given day; the month is passed
	 * zero-based, as both Calendar and DatePickerDialog use it.
	 */
	private void pickDate(HisRecordActivity history, int field, Calendar day) {
		click(history, field);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void historyIsSearchedByDateAndBarcodeAndGetsSparePasswords() {
		HisRecordActivity history = requestBatchAndOpenHistory();
		ListView list = history.findViewById(R.id.xListView);
		// The pull-to-refresh list adds header rows to the adapter count, so they are subtracted
		// to count records.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The history shows the newest record first: position 0 is UNIT_2, which got its spare
		// password in the shown list.
		assertEquals("备用密码：468024", rowText(list, 0, R.id.backuppwd_txt));

		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// An end before the start is refused with a toast; the start is picked second, so the
		// check fires on that pick.
		pickDate(history, R.id.date_end_edit, yesterday);
		pickDate(history, R.id.date_start_edit, today);
		waitForToast("开始时间不能大于结束时间！");
		pickDate(history, R.id.date_end_edit, today);
		pickDate(history, R.id.date_start_edit, today);
		// The suffix 00000001 matches only UNIT; UNIT_2 ends in 00000002.
		type(history, R.id.stripeCode_edit, "00000001");
		click(history, R.id.search_btn);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("条码：" + UNIT, rowText(list, 0, R.id.qr_code_txt));
		assertEquals("备注：三楼机房", rowText(list, 0, R.id.mark_txt));

		// UNIT's spare request returns two passwords, and the row shows them as one joined text.
		row(list, 0).findViewById(R.id.link_backuppwd).performClick();
		waitFor(() -> rowText(list, 0, R.id.backuppwd_txt).equals("备用密码：246801或802468"), "the spare passwords");
		// In queryAll, UNIT sits at index 1, and its record keeps the joined text unchanged.
		assertEquals("246801或802468", new PasswordDao(app).queryAll(app).get(1).sparebootPwd);

		// A range ending yesterday excludes both of today's records, so the empty-state text is
		// shown.
		pickDate(history, R.id.date_start_edit, yesterday);
		pickDate(history, R.id.date_end_edit, yesterday);
		click(history, R.id.search_btn);
		assertTrue(history.findViewById(R.id.no_data_txt).isShown());
	}

	@Test
	public void recordsOfAVersion10DatabaseStayAndNewOnesAreListed() {
		// Creates the database file before the app opens it, with version-10 tables, one record
		// and no verification or spare columns, so the first use goes through the upgrade from
		// version 10.
		SQLiteDatabase old = app.openOrCreateDatabase("greenpwd.db", 0, null);
		old.execSQL("CREATE TABLE table_pwd(_id INTEGER PRIMARY KEY AUTOINCREMENT, stripeCode VARCHAR, openPassword VARCHAR,"
				+ " projectName VARCHAR, ownerName VARCHAR, ownerPhone VARCHAR, note TEXT, date VARCHAR, time VARCHAR,"
				+ " province VARCHAR, city VARCHAR, district VARCHAR, street VARCHAR, industry TEXT)");
		old.execSQL("CREATE TABLE table_feedback_info(id INTEGER PRIMARY KEY AUTOINCREMENT, date VARCHAR, seriesName VARCHAR,"
				+ " content VARCHAR, videoPath VARCHAR, filePathes VARCHAR, title VARCHAR, uploadFilePath VARCHAR)");
		old.execSQL("INSERT INTO table_pwd(stripeCode, openPassword) VALUES ('A1B2C00000009', '111111')");
		old.setVersion(10);
		old.close();

		ListView list = requestBatchAndOpenHistory().findViewById(R.id.xListView);
		// The history lists only the two new records, yet the old row survives: three rows in
		// table_pwd.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		SQLiteDatabase upgraded = app.openOrCreateDatabase("greenpwd.db", 0, null);
		assertEquals(3, DatabaseUtils.queryNumEntries(upgraded, "table_pwd"));
		upgraded.close();
	}

	@Test
	public void passwordIsSentByInfraredAndRecordsAreDeleted() {
		// A device model is set before any screen opens; the history's send button is then
		// asserted visible.
		ShadowBuild.setModel("G0111");
		// each row of the shown list sends its own password: the first one has no spare
		row(requestBatch(), 0).findViewById(R.id.button_sentPassword).performClick();
		waitForToast("已发送密码：135790");
		click(screen, R.id.btn_right);
		HisRecordActivity history = follow(HisRecordActivity.class);
		ListView list = history.findViewById(R.id.xListView);
		View sendButton = row(list, 0).findViewById(R.id.button_sentPassword);
		assertTrue(sendButton.isShown());
		sendButton.performClick();
		idle();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// UNIT_2 has a spare password, so sending offers two choices, and item 1 sends the spare.
		assertEquals(2, choice.getListView().getCount());
		choice.getListView().performItemClick(null, 1, 1);
		waitForToast("已发送密码：468024");
		waitFor(() -> !IrEmitter.sent.isEmpty(), "the infrared transmit");
		// Only the carrier frequency and a pattern longer than 20 entries are checked of the
		// transmitted signal.
		assertEquals(37878, IrEmitter.frequency);
		assertTrue(IrEmitter.sent.get(0).length > 20);

		// Deleting row 0 after the confirm dialog removes UNIT_2, leaving one stored record with
		// UNIT on top.
		row(list, 0).findViewById(R.id.del_btn).performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, new PasswordDao(app).queryAll(app).size());
		assertEquals("条码：" + UNIT, rowText(list, 0, R.id.qr_code_txt));
	}
}
