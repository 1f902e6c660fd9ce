/*
 * Checks the video types screen: the first type's row and counts, its "more" link into the details
 * grid, the search box, and the saved search history. VideoTypeStore keeps the history as one
 * string with a slash before each keyword, so the tests set and read that string directly. For
 * example, "/漏水/冷媒" lists two keywords in that order.
 */
package com.garbelor.greenservice.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.VideoDetailsActivity;
import com.garbelor.greenservice.VideoTypesActivity;
import com.garbelor.greenservice.utils.VideoTypeStore;

import org.junit.Test;

public class VideoTypesTest extends VideoTestBase {

	@Test
	public void typesShowTheirFirstVideosAndMoreOpensTheType() {
		VideoTypesActivity types = openVideos();
		ListView list = types.findViewById(R.id.lst_default_list);
		// A header plus three types.
		assertEquals(1 + 3, list.getAdapter().getCount());
		View row = child(list, 1);
		assertEquals("热门推荐", ((TextView) row.findViewById(R.id.tv_type_name)).getText().toString());
		GridView videos = row.findViewById(R.id.grid_details);
		// The row shows four of the type's videos, while the details screen below loads all five.
		assertEquals(4, videos.getAdapter().getCount());
		View cell = child(videos, 0);
		assertEquals("变频空调故障代码速查", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
		// V101 starts at 128 plays; VideoPartsTest expects 130 after two plays.
		assertEquals("128", ((TextView) cell.findViewById(R.id.tv_count)).getText().toString());

		row.findViewById(R.id.tv_more).performClick();
		VideoDetailsActivity details = follow(VideoDetailsActivity.class);
		assertEquals("热门推荐" + string(R.string.type_videos_title_tag), text(details, R.id.tv_title));
		GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) details
				.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 5, "the type's five videos");
	}

	@Test
	public void searchOpensTheResultsOnceAndRefusesAnEmptySearch() {
		VideoTypesActivity types = openVideos();
		EditText input = types.findViewById(R.id.et_search_input);
		input.requestFocus();
		// Blank input is refused: no screen opens and nothing is added to the history.
		input.setText("   ");
		search(input);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", VideoTypeStore.getVideoTypeSearch(app));

		input.setText("冷媒");
		search(input);
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals("冷媒", search.getStringExtra("searchName"));
		// One key down and one key up make a single search. A second screen here would mean both
		// events searched.
		assertNull("one search opens one screen", shadowOf(app).getNextStartedActivity());
		// An empty history plus one keyword gives "/冷媒".
		assertEquals("/冷媒", VideoTypeStore.getVideoTypeSearch(app));

		// Launched from the recorded intent, since Robolectric only records the start.
		VideoDetailsActivity results = launch(VideoDetailsActivity.class, search);
		GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) results
				.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// one by its name, one by its detail text
		waitFor(() -> grid.getAdapter().getCount() == 2, "two videos found");
		assertEquals("冬季制热效果差的处理", ((TextView) child(grid, 0).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void searchHistoryReopensAKeywordAndIsCleared() {
		VideoTypeStore.saveVideoTypeSearch(app, "/漏水/冷媒");
		VideoTypesActivity types = openVideos();
		View panel = types.findViewById(R.id.lyt_search_history);
		types.findViewById(R.id.et_search_input).requestFocus();
		idle();
		// Focusing the input shows the history panel when a history is stored.
		assertEquals(View.VISIBLE, panel.getVisibility());
		ListView history = types.findViewById(R.id.lst_default_list_search);
		// Two rows for the two keywords, in stored order, so row 0 is the first keyword.
		assertEquals(2, history.getAdapter().getCount());
		tapItem(history, 0);
		assertEquals("漏水", follow(VideoDetailsActivity.class).getIntent().getStringExtra("searchName"));

		types.findViewById(R.id.et_search_input).requestFocus();
		idle();
		click(types, R.id.lyt_clear_search_history);
		// Clearing hides the panel and empties the stored string.
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("", VideoTypeStore.getVideoTypeSearch(app));
	}

	/** The search key as a keyboard sends it: key down, then key up. */
	private void search(EditText input) {
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
		idle();
	}
}
