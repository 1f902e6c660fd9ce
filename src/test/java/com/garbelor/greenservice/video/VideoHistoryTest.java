/*
 * Plays a part from the parts screen, then opens the history screen from the types screen and taps
 * the listed part twice. The first tap is expected to stream from the backend. The second tap
 * comes after the part is stored as downloaded and a one-byte file is written at its file name,
 * and it is expected to play that file.
 */
package com.garbelor.greenservice.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.VideoHistoryActivity;
import com.garbelor.greenservice.VideoPartsActivity;
import com.garbelor.greenservice.VideoTypesActivity;
import com.garbelor.greenservice.database.VideoDownloadDao;
import com.garbelor.greenservice.database.VideoPartDao;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class VideoHistoryTest extends VideoTestBase {

	@Test
	public void aPlayedPartIsListedAndPlaysAgainStreamedOrFromItsFile() throws Exception {
		VideoTypesActivity types = openVideos();
		VideoPartsActivity parts = openFirstVideo(types);
		wifi(true);
		// Grid position 1 is the second part, V101-2, which is the one later shown in the history.
		tapItem((GridView) parts.findViewById(R.id.grid_parts), 1);
		waitFor(() -> new VideoPartDao(app).queryAll().size() == 1, "the part in the play history");
		// Takes this play's player intent off the record, so the next nextPlayer call sees only
		// the one from the history row.
		nextPlayer();

		click(parts, R.id.btn_back);
		click(types, R.id.btn_right);
		VideoHistoryActivity history = follow(VideoHistoryActivity.class);
		ListView list = history.findViewById(R.id.lst_default_list);
		// 1 + 1 is a header and the single played part.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 1, "the played part");
		assertEquals("变频空调故障代码速查_2",
				((TextView) child(list, 1).findViewById(R.id.tv_video_name)).getText().toString());

		tapItem(list, 1);
		assertEquals("http://aftersales.example:7002/app/video-mobile!outVideoStream.do?id=V101-2",
				nextPlayer().getDataString());

		// once downloaded, the same row plays the file
		VideoPartEntity part = new VideoPartDao(app).queryAll().get(0);
		part.downloadState = "book.zip.state.download.done";
		// A done row in the download table, with the file present, is what switches the history
		// row from streaming to the file.
		new VideoDownloadDao(app).insertAll(Collections.singletonList(part));
		File file = new File(VideoPartEntity.makeVideoFileName(part, app));
		file.getParentFile().mkdirs();
		// The content is irrelevant; only the file's existence at the expected name matters here.
		Files.write(file.toPath(), new byte[] { 1 });
		tapItem(list, 1);
		Intent player = nextPlayer();
		assertEquals("file", player.getData().getScheme());
		assertTrue(player.getData().getPath().endsWith("/变频空调故障代码速查_2.mp4"));
	}
}
