/*
 * Parses a document-list response into statusCode, msg and three optional lists (books,
 * per-machine book id lists and child series entries), and maps each book's download URL to a
 * local file path. BookEntity.parse derives download_url from bookName. makeBookFileName turns
 * that URL into a path under the app's Books storage folder, built from the URL's host, path and
 * query. localCopyFileName and inDbCopyFileName both rely on that mapping to find a book's local
 * file, so the URL form and the path rules must stay in step. The progress, selection,
 * notification and download-tracking fields on BookEntity are not filled from JSON.
 */
package com.garbelor.greenservice.model;

import android.content.Context;

import com.garbelor.greenservice.utils.StorageState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListEntity extends BaseEntity{

	private static final long serialVersionUID = 425934856380145828L;

	private static final String BOOKS = "books";
	
	private static final String MACHINE_BOOKS = "machineBooks";
	
	private static final String CHILD_SERIES_BOOKS = "childSeriesBooks";
	
	public static final String STATUS_CODE = "statusCode";
	
	public static final String MSG = "msg";

	/**
	 * Each of the three lists stays null when its key is absent from the response.
	 */
	public List<BookEntity> dataList = null;

	public List<MachineBooksEntity> machineBooksList = null;

	public List<SerieListEntity.ChildSerieEntity> childSeriesBooksList = null;

	public String statusCode = "";

	public String msg = "";

	public static class BookEntity  extends BaseEntity {

		private static final long serialVersionUID = 1047724853306222162L;
		
		public static final String BOOK_TYPE_ID = "booktypeId";

		public static final String ID = "id";

		public static final String BOOK_NAME = "bookName";

		public static final String VERSION_CODE = "versionCode";

		public static final String BOOK_TYPE_NAME = "booktypeName";

		@Deprecated public static final String SERIES_ID = "seriesId";

		public static final String BOOK_FILE_SIZE = "bookFileSize";
		//文档长地址
		public static final String BOOK_FILE_LONG_SIZE = "bookFileLongSize";

		@Deprecated public static final String CHILD_SERIES_ID = "childSeriesId";

		@Deprecated public static final String CHILD_SERIES_NAME = "childSeriesName";

		public static final String COLUMN_ID = "columnId";
		//展示的文档名称
		public static final String DISPLAY_NAME = "displayName";
 
		/**
		 * Characters that makeBookFileName replaces with '_', both in the URL path and in each
		 * kept query parameter.
		 */
		private static final String TOESCAPE = "<>:\"|?*\\";
		
		public String booktypeId = ""; // 文档类型ID（文档分类）

		public String id = ""; // 文档 ID

		public String bookName = ""; // 文档名称

		public String versionCode = ""; // 文档版本

		public String booktypeName = ""; // 文档类型名称（文档分类）

		@Deprecated public String seriesId = ""; // 文档系列ID

		public String bookFileSize = ""; // 文档大小
		
		//文档路径地址
		public String download_url = "";
		//下载进度
		public int progress = 0;
		//文档下载/解压状态
		public String bookZipState = "";
		/**
		 * 用于文档选择上传
		 */
		public boolean isSelected = false;
		public String bCanUpdate = ""; // 判断是否要提示升级，在用
		public int notificationId = -1; // 文档在通知栏里的ID
		/**
		 * bookLinkMap 中 key
		 */
		public String doWhatClick = ""; 

		@Deprecated public String childSeriesId = ""; // 文档二级系列ID

		@Deprecated public String childSeriesName = ""; // 文档二级系列名称

		public String columnId = ""; // 机型ID

		public String displayName = ""; // 资料显示名称

		public String bookFileLongSize = "";	//文档路径地址

		//文档当前下载進度
		public String currentBookFileLongSize = "";
		
		//正在下载的文档的Id
		public String currentBookId = "";
		
		//文档点击量
		public String clickCount = "-1";
		
		/**
		 * Stored without a leading dot, because makeBookFileName adds the "." itself. It stays zip
		 * when the JSON has no suffix key.
		 */
		public String suffix = "zip";		//zip、rar、pdf ......
		
		//云存储结点位置（下标）
		public int nodePosition = 0;

		/**
		 * The book name is appended URL-encoded. makeBookFileName derives the local path from this URL,
		 * so changing its form changes where downloaded files are looked for.
		 */
		private static String buildDownloadUrl(String bookName) {
			
			String encodedName;
			try {
				// URLEncoder turns spaces into '+' and other non-alphanumeric characters into %XX
				// sequences of their UTF-8 bytes. The catch falls back to the raw name.
				encodedName = URLEncoder.encode(bookName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				encodedName = bookName;
			}
			// The encoded name is the only query parameter, so makeBookFileName ends the derived
			// path with "_bookName=" followed by the decoded name.
			return "http://aftersales.example:7002/service/source-mobile!getBookZipStream.do?bookName=" + encodedName;
		}

		/**
		 * 
		 * 拷贝文件名
		 * 处理好文件名，解决校验下载文档是否存在问题
		 * @param book
		 * @param position
		 * @return
		 */
		public static String inDbCopyFileName(BookEntity book, int position, Context context){
			// Only a book whose bookZipState equals the done string gets a path; any other state,
			// including the empty default, gives null. The path comes from download_url and suffix
			// through makeBookFileName, without checking that the file exists.
			if (!book.bookZipState
					.equals("book.zip.state.analisis.done"))
				return null;
			return makeBookFileName(book.download_url, book.suffix, context);
		}
		

		/**
		 * 检测服务宝典首页gridview文档是否存在
		 * 处理好文件名，解决校验下载文档是否存在问题
		 * @return
		 */
		public static String localCopyFileName(String downloadUrl, String suffix, Context context){
			String fileURL = null;
			// Unlike inDbCopyFileName, this checks the disk. It returns null for a null or empty
			// URL, for a URL makeBookFileName cannot parse, or when no file exists at the derived
			// path.
			if (downloadUrl !=null && !downloadUrl.equals("")){
				fileURL = makeBookFileName(downloadUrl, suffix, context);
			} else return null;
			
			if (fileURL==null || !new File(fileURL).exists())
				return null;
			
			return fileURL;
		}

		/**
		 * 根据url生成文件名
		 * @param url
		 * @return 生成的文件名，url为空或无法解析时返回null
		 */
		public static String makeBookFileName(String url, String suffix, Context context) {
			if (url == null || url.equals("")) return null;
			
			URI uri;
			try {
				// Any URL that java.net.URI cannot parse gives null instead of an exception.
				uri = new URI(url);
			} catch (Throwable e) {
				return null;
			}
				
			String host = uri.getHost();
			StringBuilder bookFileName = new StringBuilder(host);
			if (host.startsWith("www."))
				bookFileName.delete(0, 4);
			
			bookFileName.insert(0, File.separator);
			// Both inserts go at index 0, so the separator lands between the storage path and the
			// host, giving <store>/Books/<host>.
			bookFileName.insert(0, StorageState.resolveStorePath(context) + "/Books");
			
			// n marks where the URL path starts; only characters from here on are rewritten, so
			// the storage prefix is kept unchanged.
			int n = bookFileName.length();
			bookFileName.append(uri.getPath());					
			// Each reserved character becomes '_'. Each '/' becomes the platform separator, except
			// a '/' in the final position, which is removed.
			for (int i = n; i<bookFileName.length(); ++i) {
				char c = bookFileName.charAt(i);
				if (TOESCAPE.indexOf(c)!=-1)
					bookFileName.setCharAt(i, '_');
				if (c=='/') {
					if (i+1==bookFileName.length())
						// trim traile '/'
						bookFileName.deleteCharAt(i);
					else 
						bookFileName.setCharAt(i, File.separatorChar);
				}
			}
			String suffix_in = "." + suffix;
			// A path that already ends in ".suffix" loses that ending because it is appended once
			// more at the very end. For example, "/docs/a.zip?v=2" with suffix zip becomes
			// ".../docs/a_v=2.zip", not "a.zip_v=2.zip".
			if (bookFileName.length() > suffix_in.length() &&
					bookFileName.substring(bookFileName.length() - suffix_in.length()).equals(suffix_in))
				bookFileName.delete(bookFileName.length() - suffix_in.length(), bookFileName.length());
				
			// java.net.URI.getQuery returns the decoded query, so %XX sequences from
			// buildDownloadUrl turn back into their characters, while '+' stays '+'.
			String parameters = uri.getQuery();
			if (parameters!=null) {
				int end;
				// Walks the query one '&'-separated piece at a time. For example, bookName=A+B%2FC
				// decodes to "bookName=A+B/C", and that piece is appended as "_bookName=A+B_C".
				for (int start=0; start < parameters.length(); start = end + 1) {
					end = parameters.indexOf("&", start);
					if (end==-1) end = parameters.length();
					String param = parameters.substring(start, end);
					// username/password and empty parameters are skipped
					if (!param.startsWith("username=") && !param.startsWith("password=") &&
							!param.endsWith("=")) {
						int paramStart = bookFileName.length();
						bookFileName.append("_"); // set '_' as delimiter within parm
						bookFileName.append(param);
						for (int i=paramStart; i<bookFileName.length(); ++i) {
							char c = bookFileName.charAt(i);
							if (TOESCAPE.indexOf(c)!=-1 || c=='/')
								// since within parameter, we replace '/' if any
								bookFileName.setCharAt(i, '_');
							// eg. for param aa/b.c ==> aa_b.c
						}
					}
				}
			}
			
			// The suffix is always added last, after any parameters, so every non-null result ends
			// in "." plus suffix.
			bookFileName.append("." + suffix);
			return bookFileName.toString();
		}

		/**
		 * Any absent key keeps its default: empty strings for text fields and zip for suffix.
		 */
		public static BookEntity parse(JSONObject obj) throws JSONException {

			BookEntity entity = new BookEntity();

			if (obj.has(BOOK_TYPE_ID)) {
				entity.booktypeId = obj.getString(BOOK_TYPE_ID);
			}

			if (obj.has(ID)) {
				entity.id = obj.getString(ID);
			}

			if (obj.has(BOOK_NAME)) {
				entity.bookName = obj.getString(BOOK_NAME);
				// download_url is set only when bookName is present. A book without it keeps an
				// empty URL, for which makeBookFileName, and so both lookup helpers, return null.
				entity.download_url = buildDownloadUrl(entity.bookName);
			}
			
			if (obj.has("suffix")) {
				entity.suffix = obj.getString("suffix");
			}

			if (obj.has(VERSION_CODE)) {
				entity.versionCode = obj.getString(VERSION_CODE);
			}

			if (obj.has(BOOK_TYPE_NAME)) {
				entity.booktypeName = obj.getString(BOOK_TYPE_NAME);
			}

			// The deprecated series keys are still copied when present.
			if (obj.has(SERIES_ID)) {
				entity.seriesId = obj.getString(SERIES_ID);
			}

			if (obj.has(BOOK_FILE_SIZE)) {
				entity.bookFileSize = obj.getString(BOOK_FILE_SIZE);
			}

			if (obj.has(CHILD_SERIES_ID)) {
				entity.childSeriesId = obj.getString(CHILD_SERIES_ID);
			}

			if (obj.has(CHILD_SERIES_NAME)) {
				entity.childSeriesName = obj.getString(CHILD_SERIES_NAME);
			}

			if (obj.has(COLUMN_ID)) {
				entity.columnId = obj.getString(COLUMN_ID);
			}

			if (obj.has(DISPLAY_NAME)) {
				entity.displayName = obj.getString(DISPLAY_NAME);
			}
			
			if (obj.has(BOOK_FILE_LONG_SIZE)) {
				entity.bookFileLongSize = obj.getString(BOOK_FILE_LONG_SIZE);
			}
			
			return entity;
		}

		public int getNodePosition() {
			return nodePosition;
		}

		public void setNodePosition(int nodePosition) {
			this.nodePosition = nodePosition;
		}
	}

	/**
	 * Pairs a machine id with the ids of its books; parse does not fill dataList, which stays
	 * null.
	 */
	public static class MachineBooksEntity  extends BaseEntity{

		private static final long serialVersionUID = 6143893352271914696L;

		public static final String MACHINE_ID = "machineId";

		public static final String MACHINE_BOOK_ID_LIST = "machineBookIdList";

		public String machineId = "";

		/**
		 * Starts as an empty list, so it is not null after parse even when the key is missing.
		 * parse replaces it only when the key is present.
		 */
		public ArrayList<String> machineBookIdList = new ArrayList<String>();

		public List<BookEntity> dataList = null;

		public static MachineBooksEntity parse(JSONObject obj) throws JSONException {

			MachineBooksEntity entity = new MachineBooksEntity();

			if (obj.has(MACHINE_ID)) {
				entity.machineId = obj.getString(MACHINE_ID);
			}

			if (obj.has(MACHINE_BOOK_ID_LIST)) {

				JSONArray list = obj.getJSONArray(MACHINE_BOOK_ID_LIST);

				entity.machineBookIdList = new ArrayList<String>();

				for (int i = 0; i < list.length(); i++) {

					String bookId = list.getString(i);

					entity.machineBookIdList.add(bookId);
				}
			}

			return entity;
		}
	}

	/**
	 * The three arrays are read independently. A missing key leaves its list null, and a present
	 * but empty array gives an empty list. Any non-object element in books, machineBooks or
	 * childSeriesBooks makes the whole parse throw JSONException.
	 */
	public static BookListEntity parse(JSONObject obj) throws JSONException {

		BookListEntity entity = new BookListEntity();

		if (obj.has(STATUS_CODE)) {
			entity.statusCode = obj.getString(STATUS_CODE);
		}

		if (obj.has(MSG)) {
			entity.msg = obj.getString(MSG);
		}

		if (obj.has(BOOKS)) {

			JSONArray list = obj.getJSONArray(BOOKS);

			entity.dataList = new ArrayList<BookEntity>();

			for (int i = 0; i < list.length(); i++) {
				BookEntity book = BookEntity.parse(list.getJSONObject(i));
				entity.dataList.add(book);
			}
		}

		if (obj.has(MACHINE_BOOKS)) {

			JSONArray list = obj.getJSONArray(MACHINE_BOOKS);

			entity.machineBooksList = new ArrayList<MachineBooksEntity>();

			for (int i = 0; i < list.length(); i++) {
				MachineBooksEntity machineBooksEntity = MachineBooksEntity.parse(list.getJSONObject(i));
				entity.machineBooksList.add(machineBooksEntity);
			}
		}

		if (obj.has(CHILD_SERIES_BOOKS)) {

			JSONArray list = obj.getJSONArray(CHILD_SERIES_BOOKS);

			entity.childSeriesBooksList = new ArrayList<SerieListEntity.ChildSerieEntity>();

			for (int i = 0; i < list.length(); i++) {
				SerieListEntity.ChildSerieEntity childSeries = SerieListEntity.ChildSerieEntity.parse(list.getJSONObject(i));
				entity.childSeriesBooksList.add(childSeries);
			}
		}

		return entity;
	}
}
