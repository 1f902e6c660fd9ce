/*
 * Requests a start password at the address that the screen fills in from the located position,
 * then checks what is shown, what is sent and what is kept on the phone. The test follows one
 * path. It opens the password screen, fills the code and owner fields, and submits to reach the
 * list of shown passwords. Afterwards it reads the first recorded request and the local password
 * store.
 */
package com.garbelor.greenservice.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ShowPwdActivity;
import com.garbelor.greenservice.StartPwdActivity;
import com.garbelor.greenservice.database.PasswordDao;
import com.garbelor.greenservice.model.OptionItem;
import com.garbelor.greenservice.model.PwdEntity;

import org.junit.Test;

import java.util.List;

public class StartPasswordTest extends PasswordTestBase {

	@Test
	public void requestAtLocatedAddressShowsAndKeepsThePassword() {
		StartPwdActivity screen = openPasswordScreen(1, StartPwdActivity.class);
		assertEquals("情侣中路", text(screen, R.id.address_edit));
		assertEquals("香洲区", ((OptionItem) ((android.widget.Spinner) screen.findViewById(R.id.district_spinner))
				.getSelectedItem()).getLabel());
		// Typed in lower case, yet the request must still carry UNIT as it stands.
		type(screen, R.id.code_edit, UNIT.toLowerCase());
		fillOwner(screen);
		click(screen, R.id.sub_btn);

		ShowPwdActivity shown = follow(ShowPwdActivity.class);
		ListView list = shown.findViewById(R.id.xListView);
		TextView pwd = row(list, 0).findViewById(R.id.pwd_txt);
		assertEquals("密码：135790", pwd.getText().toString());

		// The first request that the backend received carries the code, owner, industry and city
		// fields.
		JSONObject request = requests().get(0);
		assertEquals(UNIT, request.getString("barcode"));
		assertEquals("陈国栋", request.getString("owner"));
		assertEquals("House", request.getString("industry"));
		assertEquals("珠海市", request.getString("city"));
		// Reads the local store back through PasswordDao. The first entry must hold the password,
		// the remark entered on the screen, and a date string beginning with 20.
		List<PwdEntity> kept = new PasswordDao(app).queryAll(app);
		assertEquals("135790", kept.get(0).openPassword);
		assertEquals("三楼机房", kept.get(0).remark);
		assertTrue(kept.get(0).date.startsWith("20"));
	}
}
