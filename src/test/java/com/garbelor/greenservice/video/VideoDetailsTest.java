/*
 * Opens a type's details grid through the types screen's "more" link and checks its paging. A pull
 * up appends the next page to the ten rows shown. A pull down reloads from the first page, leaving
 * ten rows again.
 */
package com.garbelor.greenservice.video;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.VideoDetailsActivity;
import com.garbelor.greenservice.VideoTypesActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;

public class VideoDetailsTest extends VideoTestBase {

	@Test
	public void aTypesVideosLoadMoreOnPullUpAndStartAgainOnPullDown() {
		VideoTypesActivity types = openVideos();
		// Position 2 is the second type, because position 0 of this list is a header and position
		// 1 is the first type.
		child((ListView) types.findViewById(R.id.lst_default_list), 2).findViewById(R.id.tv_more).performClick();
		VideoDetailsActivity details = follow(VideoDetailsActivity.class);
		PullToRefreshGridView refresh = details.findViewById(R.id.pull_refresh_grid);
		GridView grid = refresh.getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 10, "the first page");

		pull(refresh, false);
		// Twelve rows means the second page added two, so position 11 is the last row of that
		// page.
		waitFor(() -> grid.getAdapter().getCount() == 12, "the second page after the first");
		assertEquals("安装后清理", ((TextView) child(grid, 11).findViewById(R.id.tv_name)).getText().toString());
		waitFor(() -> !refresh.isRefreshing(), "the end of loading");

		pull(refresh, true);
		waitFor(() -> grid.getAdapter().getCount() == 10, "the first page again");
		assertEquals("挂机室内机安装", ((TextView) child(grid, 0).findViewById(R.id.tv_name)).getText().toString());
	}
}
