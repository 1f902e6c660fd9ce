/*
 * Follows the sales learning screens from main menu tile 17. It filters and pages the list,
 * searches by theme word and keyword, and opens an item's detail with its pictures, video and
 * exam. openMaterials logs in and reaches the materials screen for each test. List sizes count the
 * header and footer rows the list adds. Later pages are requested through the inherited loadMore
 * and pullDown gestures.
 */
package com.garbelor.greenservice.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.garbelor.greenservice.MainActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ShowMegaImageActivity;
import com.garbelor.greenservice.TerminalLearningListActivity;
import com.garbelor.greenservice.TerminalLearningMaterialsActivity;
import com.garbelor.greenservice.TerminalPaperActivity;
import com.garbelor.greenservice.TerminalStudyDetailActivity;
import com.garbelor.greenservice.TerminalTrainActivity;
import com.garbelor.greenservice.VideoPartsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Sales learning: main menu tile 17 → hub → learning materials → list → detail. */
public class SaleLearningTest extends TrainTestBase {

	private TerminalLearningMaterialsActivity openMaterials() {
		MainActivityV2 main = login(PHONE);
		openTile(main, 17);
		TerminalTrainActivity hub = follow(TerminalTrainActivity.class);
		click(hub, R.id.lyt_terminal_learning_materials);
		return follow(TerminalLearningMaterialsActivity.class);
	}

	/** Type, child type and time range filter the list; 21 items come as a page of 20 and one more. */
	@Test
	public void filtersListAndPages() {
		TerminalLearningMaterialsActivity materials = openMaterials();
		click(materials, R.id.btn_series);
		pick(popupList(), "产品知识");
		click(materials, R.id.btn_child_series);
		pick(popupList(), "家用空调");
		click(materials, R.id.btn_select_time);
		// The one-month range is picked by its label, which the button then shows.
		pick(popupList(), string(R.string.terminal_train_one_meonth));
		assertEquals(string(R.string.terminal_train_one_meonth), text(materials, R.id.btn_select_time));
		click(materials, R.id.btn_search);
		TerminalLearningListActivity list = follow(TerminalLearningListActivity.class);
		ListView rows = list.findViewById(R.id.lst_default_list);
		// header + 20 + footer; the one-year-old and the commercial items are left out
		waitFor(() -> rows.getAdapter().getCount() == 22, "the first page");
		assertTrue(rowText(rows, 1).startsWith("变频空调卖点|"));
		// Loading more adds the one remaining item: 20 + 1 items plus header and footer make 23.
		loadMore(list);
		waitFor(() -> rows.getAdapter().getCount() == 23, "the second page");
		// Position 21, counting the header, is the 21st and last item.
		assertTrue(rowText(rows, 21).startsWith("家用空调型号讲解20|"));
		// With every item loaded, the footer's content is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.lib_xlistview_footer_content).getVisibility());
		// Pulling down reloads from the first page, which drops the extra item again.
		pullDown(rows);
		waitFor(() -> rows.getAdapter().getCount() == 22, "the first page again");
	}

	/** A theme word matches the titles, a keyword the contents; a type without child types says so in its popup. */
	@Test
	public void themeWordKeywordAndEmptyChildTypes() {
		TerminalLearningMaterialsActivity materials = openMaterials();
		click(materials, R.id.btn_series);
		pick(popupList(), "销售技巧");
		click(materials, R.id.btn_child_series);
		// This type has no child types, so its popup shows the no-data tip on its reload button
		// instead of rows. popupView is used because popupList would wait for rows that never
		// come.
		waitFor(() -> string(R.string.no_data_tip).equals(text(popupView(), R.id.btn_default_list_reload)),
				"no child types");
		// The spaces around the theme word must not stop it from matching the title.
		type(materials, R.id.et_theme_input, " 需求 ");
		type(materials, R.id.et_keyWord_input, "房间面积");
		click(materials, R.id.btn_search);
		TerminalLearningListActivity list = follow(TerminalLearningListActivity.class);
		ListView rows = list.findViewById(R.id.lst_default_list);
		// One match between header and footer makes a count of 3.
		waitFor(() -> rows.getAdapter().getCount() == 3, "the list");
		assertTrue(rowText(rows, 1).startsWith("顾客需求分析|"));
	}

	/** The detail of a recent item: its content, its pictures, its video and its exam. */
	@Test
	public void detailOpensPictureVideoAndExam() {
		TerminalLearningMaterialsActivity materials = openMaterials();
		ListView recent = materials.findViewById(R.id.lst_default_list);
		// The recent items load asynchronously on the materials screen itself.
		waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() > 0, "the recent items");
		pick(recent, "变频空调卖点");
		TerminalStudyDetailActivity detail = follow(TerminalStudyDetailActivity.class);
		WebView content = detail.findViewById(R.id.wv_msg_contents);
		waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null, "the content");
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("变频压缩机"));
		assertEquals("变频空调卖点", text(detail, R.id.tv_msg_title));
		// the page's pictures call the screen's bridge when tapped
		shadowOf(content).getWebViewClient().onPageFinished(content, "about:blank");
		idle();
		assertTrue(shadowOf(content).getLastLoadedUrl().contains("imagelistner.openImage"));
		// The bridge is called directly with a picture address, as the page would do on a tap.
		String picture = "http://aftersales.example:7002/app/train-mobile!getStudyPic.do?id=K301";
		((TerminalStudyDetailActivity.JavascriptImageBridge) shadowOf(content).getJavascriptInterface("imagelistner"))
				.openImage(picture);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // where the picture is kept
		ShowMegaImageActivity image = follow(ShowMegaImageActivity.class);
		// The picture has loaded once the loading layout is gone; the reload layout staying hidden
		// shows that the load did not fail.
		waitFor(() -> image.findViewById(R.id.lyt_default_load).getVisibility() == View.GONE, "the picture");
		assertEquals(View.GONE, image.findViewById(R.id.lyt_default_reload).getVisibility());

		// The video entry passes the item's video id V101, and the exam entry passes its paper id
		// SP1.
		click(detail, R.id.lyt_study_video);
		Intent video = started(VideoPartsActivity.class);
		assertEquals("V101", video.getStringExtra("videoId"));
		click(detail, R.id.lyt_study_examine);
		assertEquals("SP1", started(TerminalPaperActivity.class).getStringExtra("PaperId"));
	}
}
