/*
 * Builds book zips on disk and runs them through HctController.loadBookZip, then checks the
 * unzipped files and the entry database through EntryDao. The first test checks text decoded as
 * GBK, the catalog tree and that a second import of the same book replaces what the first one
 * stored. The second test checks the two refusals: a zip without its book text, and an entry whose
 * path leads out of the target folder.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garbelor.greenservice.dao.EntryDao;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.EntryCatalogEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.utils.ZipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** How a downloaded book zip is unpacked and imported into entry.db. */
@RunWith(RobolectricTestRunner.class)
public class BookZipImportTest {
	/**
	 * Three titles (two at level 1, Z1-1 under Z1) and one entry for Z1-1 whose picture reference
	 * names book z9.
	 */
	private static final String TEXT = "{\"entryTitleList\":["
			+ "{\"id\":\"Z1\",\"bookId\":\"z9\",\"parentId\":\"0\",\"level\":\"1\",\"titleContents\":\"第一章 概述\"},"
			+ "{\"id\":\"Z1-1\",\"bookId\":\"z9\",\"parentId\":\"Z1\",\"level\":\"2\",\"titleContents\":\"1.1 铭牌\"},"
			+ "{\"id\":\"Z2\",\"bookId\":\"z9\",\"parentId\":\"0\",\"level\":\"1\",\"titleContents\":\"第二章 保养\"}],"
			+ "\"entryList\":[{\"entryTitleId\":\"Z1-1\",\"contents\":\"<p>铭牌在右侧</p><img src=\\\"BOOKID=z9&ID=a.png\\\"/>\"}]}";

	private final HctApplication app = (HctApplication) RuntimeEnvironment.getApplication();

	private File zip(String name, String... entries) throws IOException {
		File file = new File(app.getCacheDir(), name + ".zip");
		// The entries argument alternates name and content; an odd count fails at entries[i + 1].
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				// Content is written in GBK, so the import must decode it as GBK for the Chinese
				// titles to match.
				out.write(entries[i + 1].getBytes(Charset.forName("GBK")));
				out.closeEntry();
			}
		}
		return file;
	}

	@Test
	public void theBookTextIsReadAsGbkImportedOnceAndTheZipRemoved() throws Exception {
		// Book text named after the upper-cased book id, and one picture inside the book's folder.
		File book = zip("book_z9", "Z9.txt", TEXT, "z9/a.png", "png");
		new HctController(app).loadBookZip(book.getPath(), "z9");
		File dir = new File(app.getCacheDir(), "book_z9");
		// The zip file is removed after a successful import.
		assertFalse(book.exists());
		assertTrue(new File(dir, "z9/a.png").isFile());
		EntryDao dao = new EntryDao(app.getEntryDatabase());
		EntryCatalogEntity catalog = dao.getCatalogTree("z9", "");
		// Two top-level titles, Z1 and Z2; Z1-1 is nested under Z1 rather than listed at the top.
		assertEquals(2, catalog.dataList.size());
		assertEquals("第一章 概述", catalog.dataList.get(0).titleContents);
		assertEquals("1.1 铭牌", catalog.dataList.get(0).dataList.get(0).titleContents);
		assertTrue(dao.getEntry("z9", "Z1-1").contents.startsWith("<p>铭牌在右侧</p>"));

		// the same book again (an update of it): its titles and entries replace those already there, not doubled
		new HctController(app).loadBookZip(zip("book_z9", "Z9.txt", TEXT).getPath(), "z9");
		assertEquals(2, dao.getCatalogTree("z9", "").dataList.size());
		// Passing a title narrows the tree to that title's children: only 1.1 under chapter one,
		// still one after the second import.
		assertEquals(1, dao.getCatalogTree("z9", "第一章 概述").dataList.size());
	}

	@Test
	public void aZipWithoutItsTextOrWithAnEntryOutsideItsFolderIsRefused() throws Exception {
		try {
			// The zip holds OTHER.txt instead of Z8.txt, and the import fails with a
			// JSONException.
			new HctController(app).loadBookZip(zip("book_z8", "OTHER.txt", TEXT).getPath(), "z8");
			fail("a book without its text");
		} catch (org.json.JSONException expected) {
		}
		File evil = zip("book_z7", "../escaped.txt", "x");
		try {
			// The entry name climbs one level out of book_z7, and unzip refuses it with an
			// IOException.
			ZipUtil.unzip(evil.getPath(), new File(app.getCacheDir(), "book_z7").getPath());
			fail("an entry outside the folder");
		} catch (IOException expected) {
		}
		// Nothing was written in the cache folder, the place that entry path points to.
		assertFalse(new File(app.getCacheDir(), "escaped.txt").exists());
	}
}
