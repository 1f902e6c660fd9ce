/*
 * Shows that an expired session sends the user back to login: once the first sync is done, the
 * stub drops the phone's tokens, and a pull-to-refresh of the main list is answered with the
 * token-overtime toast and a move to LoginActivity.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertTrue;

import com.garbelor.greenservice.ui.widget.PullToRefreshListView;
import com.garbelor.greenservice.utils.DataVersionStore;

import org.junit.Test;

public class TokenExpiryTest extends AccountTestBase {

	@Test
	public void anExpiredSessionReturnsToLogin() {
		MainActivityV2 main = login(PHONE);
		// The first sync must have finished, so the refresh below is the request that meets the
		// dropped tokens.
		waitFor(() -> "20261201".equals(DataVersionStore.getDataVersion(main)), "the first sync");
		server.store.dropTokens(PHONE);
		PullToRefreshListView list = main.findViewById(R.id.lst_default_list);
		// A drag down the horizontal middle of the list, from 10 px below its top to 10 px above
		// its bottom, pulls it to refresh.
		drag(list, list.getWidth() / 2f, 10, list.getWidth() / 2f, list.getHeight() - 10);
		waitForToast(string(R.string.login_token_overtime));
		started(LoginActivity.class);
		assertTrue(main.isFinishing());
	}
}
