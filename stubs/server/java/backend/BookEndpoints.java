/*
 * Backend replacement: the endpoints of the technical data area (see BackendServer): the book list with its child
 * series and machine relations, the book files (zips built from the stored titles, entries and pictures), click and
 * download statistics, suggestions on books and chapters and the column icons.
 * Data: catalog.json (books, childSeries, bookClicks: earlier click counts), book_contents.json (each book's titles,
 * entries and picture names; pictures in book_pics/), column_icons/<column id>.png.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class BookEndpoints {
	static final String CATALOG = "catalog.json";
	static final String CONTENTS = "book_contents.json";
	/** Store kinds: {bookName} per click / download count, {bookName, personId} per personal record. */
	static final String CLICK_COUNTS = "bookClickCount";
	static final String CLICK_RECORDS = "bookClickRecord";
	static final String DOWNLOAD_COUNTS = "bookDownloadCount";
	static final String DOWNLOAD_RECORDS = "bookDownloadRecord";
	/** Store kinds: {personId, entryTitleId, content} and {personId, bookId, content}. */
	static final String CHAPTER_SUGGESTIONS = "chapterSuggestion";
	static final String BOOK_SUGGESTIONS = "bookSuggestion";

	static void register(BackendServer server) {
		final Store store = server.store;

		server.on("sync-data-mobile!getAllBooks.do", call -> {
			if (store.accountByPersonId(call.param("personId")) == null) {
				return BackendServer.fail("用户不存在");
			}
			JSONArray books = new JSONArray();
			for (Object o : store.list(CATALOG, "books")) {
				books.add(bookReply(store, (JSONObject) o));
			}
			JSONObject reply = BackendServer.ok();
			reply.put("books", books);
			reply.put("machineBooks", machineBooks(store));
			reply.put("childSeriesBooks", childSeriesBooks(store));
			return reply;
		});

		// Click counts of the machine's books: the earlier counts plus the clicks counted since.
		server.on("sync-data-mobile!getBookClick.do", call -> {
			JSONArray list = new JSONArray();
			for (Object o : store.list(CATALOG, "books")) {
				JSONObject book = (JSONObject) o;
				if (!book.getJSONArray("machineIds").contains(call.param("machineId"))) {
					continue;
				}
				int count = store.data(CATALOG).getJSONObject("bookClicks").getIntValue(book.getString("id"));
				for (JSONObject click : store.submitted(CLICK_COUNTS)) {
					if (click.getString("bookName").equals(book.getString("bookName"))) {
						count++;
					}
				}
				JSONObject item = new JSONObject(true);
				item.put("bookId", book.getString("id"));
				item.put("clickCount", String.valueOf(count));
				list.add(item);
			}
			JSONObject reply = BackendServer.ok();
			reply.put("bookClickList", list);
			return reply;
		});

		server.on("statistics-mobile!addClickCount.do", call -> count(store, call, CLICK_COUNTS));
		server.on("statistics-mobile!addDownloadCount.do", call -> count(store, call, DOWNLOAD_COUNTS));
		server.on("statistics-mobile!addClickRecord.do", call -> record(store, call, CLICK_RECORDS));
		server.on("statistics-mobile!addDownloadRecord.do", call -> record(store, call, DOWNLOAD_RECORDS));

		server.on("source-mobile!getBookZipStream.do", call -> {
			JSONObject book = store.find(CATALOG, "books", "bookName", call.param("bookName"));
			return book == null ? null : bookZip(store, book);
		});

		server.on("source-mobile!getBookTypeColumnPic.do", call -> {
			if (store.find(CATALOG, "columns", "id", call.param("bookTypeColumnId")) == null) {
				return null;
			}
			File icon = store.file("column_icons/" + call.param("bookTypeColumnId") + ".png");
			return icon.isFile() ? icon : null;
		});

		server.on("chapter-mobile!submitChapterSuggest.do", call -> {
			if (call.param("content").trim().isEmpty()) {
				return BackendServer.fail("建议内容不能为空");
			}
			if (store.accountByPersonId(call.param("personId")) == null) {
				return BackendServer.fail("用户不存在");
			}
			if (findTitle(store, call.param("entryTitleId")) == null) {
				return BackendServer.fail("章节不存在");
			}
			return suggestion(store, call, CHAPTER_SUGGESTIONS, "entryTitleId");
		});

		server.on("book-mobile!submitBookSuggest.do", call -> {
			if (call.param("content").trim().isEmpty()) {
				return BackendServer.fail("建议内容不能为空");
			}
			if (store.accountByPersonId(call.param("personId")) == null) {
				return BackendServer.fail("用户不存在");
			}
			if (store.find(CATALOG, "books", "id", call.param("bookId")) == null) {
				return BackendServer.fail("资料不存在");
			}
			return suggestion(store, call, BOOK_SUGGESTIONS, "bookId");
		});
	}

	/** A book as the app reads it; the sizes are those of the zip the book file endpoint serves. */
	private static JSONObject bookReply(Store store, JSONObject book) throws IOException {
		long size = bookZip(store, book).length;
		JSONObject item = new JSONObject(true);
		for (String key : new String[] {"id", "bookName", "booktypeId", "booktypeName", "suffix", "versionCode",
				"seriesId", "childSeriesId", "columnId", "displayName"}) {
			item.put(key, book.getString(key));
		}
		JSONObject child = store.find(CATALOG, "childSeries", "childSeriesId", book.getString("childSeriesId"));
		item.put("childSeriesName", child == null ? "" : child.getString("childSeriesName"));
		item.put("bookFileSize", size < 1024 * 1024
				? String.format(Locale.ROOT, "%.1fK", size / 1024f) : String.format(Locale.ROOT, "%.1fM", size / 1048576f));
		item.put("bookFileLongSize", String.valueOf(size));
		return item;
	}

	private static JSONArray machineBooks(Store store) {
		JSONArray list = new JSONArray();
		for (Object m : store.list(CATALOG, "machines")) {
			String machineId = ((JSONObject) m).getString("id");
			JSONArray ids = new JSONArray();
			for (Object o : store.list(CATALOG, "books")) {
				JSONObject book = (JSONObject) o;
				if (book.getJSONArray("machineIds").contains(machineId)) {
					ids.add(book.getString("id"));
				}
			}
			JSONObject item = new JSONObject(true);
			item.put("machineId", machineId);
			item.put("machineBookIdList", ids);
			list.add(item);
		}
		return list;
	}

	/**
	 * Every child series with the ids of its books, in the catalogue's order. The download manager pairs the i-th
	 * series with the i-th entry here, so the catalogue keeps at least one child series per series.
	 */
	private static JSONArray childSeriesBooks(Store store) {
		JSONArray list = new JSONArray();
		for (Object c : store.list(CATALOG, "childSeries")) {
			JSONObject child = (JSONObject) c;
			JSONArray ids = new JSONArray();
			for (Object o : store.list(CATALOG, "books")) {
				JSONObject book = (JSONObject) o;
				if (book.getString("childSeriesId").equals(child.getString("childSeriesId"))) {
					ids.add(book.getString("id"));
				}
			}
			JSONObject item = new JSONObject(true);
			item.put("childSeriesId", child.getString("childSeriesId"));
			item.put("childSeriesName", child.getString("childSeriesName"));
			item.put("seriesId", child.getString("seriesId"));
			item.put("childSeriesBookIdList", ids);
			list.add(item);
		}
		return list;
	}

	/**
	 * The book file: a zip holding "<BOOKID>.txt" (GBK JSON with entryTitleList and entryList, one line) and the
	 * book's pictures under "<BOOKID>/<name>", where the entries' HTML names them as src="BOOKID=<BOOKID>&ID=<name>".
	 */
	static byte[] bookZip(Store store, JSONObject book) throws IOException {
		String id = book.getString("id");
		JSONObject contents = store.data(CONTENTS).getJSONObject("books").getJSONObject(id);
		JSONArray titles = new JSONArray();
		JSONArray entries = new JSONArray();
		if (contents != null) {
			for (Object o : contents.getJSONArray("titles")) {
				JSONObject title = (JSONObject) o;
				JSONObject item = new JSONObject(true);
				item.put("id", title.getString("id"));
				item.put("bookId", id);
				item.put("parentId", title.getString("parentId"));
				item.put("level", title.getString("level"));
				item.put("titleContents", title.getString("titleContents"));
				titles.add(item);
			}
			entries.addAll(contents.getJSONArray("entries"));
		}
		JSONObject text = new JSONObject(true);
		text.put("entryTitleList", titles);
		text.put("entryList", entries);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(id.toUpperCase(Locale.ROOT) + ".txt"));
			zip.write(JSON.toJSONString(text).getBytes(Charset.forName("GBK")));
			zip.closeEntry();
			if (contents != null) {
				for (Object name : contents.getJSONArray("pictures")) {
					zip.putNextEntry(new ZipEntry(id + "/" + name));
					zip.write(Files.readAllBytes(store.file("book_pics/" + name).toPath()));
					zip.closeEntry();
				}
			}
		}
		return bytes.toByteArray();
	}

	private static JSONObject findTitle(Store store, String titleId) {
		JSONObject books = store.data(CONTENTS).getJSONObject("books");
		for (String id : books.keySet()) {
			for (Object o : books.getJSONObject(id).getJSONArray("titles")) {
				if (((JSONObject) o).getString("id").equals(titleId)) {
					return (JSONObject) o;
				}
			}
		}
		return null;
	}

	/** A click or download of a known book, counted; state is the book's new count. */
	private static JSONObject count(Store store, BackendServer.Call call, String kind) {
		synchronized (store) {
			if (store.find(CATALOG, "books", "bookName", call.param("bookName")) == null) {
				return BackendServer.fail("资料不存在");
			}
			JSONObject record = new JSONObject(true);
			record.put("bookName", call.param("bookName"));
			store.submit(kind, record);
			int n = 0;
			for (JSONObject r : store.submitted(kind)) {
				if (r.getString("bookName").equals(call.param("bookName"))) {
					n++;
				}
			}
			JSONObject reply = BackendServer.ok();
			reply.put("state", String.valueOf(n));
			return reply;
		}
	}

	/** A person's click or download of a known book, recorded. */
	private static JSONObject record(Store store, BackendServer.Call call, String kind) {
		if (store.find(CATALOG, "books", "bookName", call.param("bookName")) == null) {
			return BackendServer.fail("资料不存在");
		}
		if (store.accountByPersonId(call.param("personId")) == null) {
			return BackendServer.fail("用户不存在");
		}
		JSONObject record = new JSONObject(true);
		record.put("bookName", call.param("bookName"));
		record.put("personId", call.param("personId"));
		store.submit(kind, record);
		return BackendServer.ok();
	}

	private static JSONObject suggestion(Store store, BackendServer.Call call, String kind, String key) {
		JSONObject record = new JSONObject(true);
		record.put("personId", call.param("personId"));
		record.put(key, call.param(key));
		record.put("content", call.param("content").trim());
		store.submit(kind, record);
		return BackendServer.ok();
	}
}
