/*
 * Reads and writes a book's title hierarchy (entryTitleList rows linked by parentId) and entry
 * bodies (entryList rows keyed by entryTitleId) through one EntryDatabase. Catalog methods walk
 * titles top-down with one query per node, nesting EntryCatalogEntity levels at most four deep.
 * The search variant makes every title whose text contains the key a root of that tree. Entry
 * methods fetch the newest stored body for a title and append HTML built from its child titles'
 * bodies. saveBook clears a book's rows and reinserts titles, then entries, between the database's
 * prepare and reset calls.
 */
package com.garbelor.greenservice.dao;

import android.content.Context;
import android.database.Cursor;

import com.garbelor.greenservice.database.EntryDatabase;
import com.garbelor.greenservice.model.BookZipTxtEntity;
import com.garbelor.greenservice.model.EntryCatalogEntity;
import com.garbelor.greenservice.service.HctApplication;

import java.util.ArrayList;

public class EntryDao {

	/**
	 * Every query and write in this class uses this handle; a constructor sets it and no shown
	 * code reassigns it.
	 */
	private EntryDatabase database;

	/**
	 * Takes the database from the application object, so the context's application must be an
	 * HctApplication or the cast throws ClassCastException.
	 */
	public EntryDao(Context context) {
		this.database = ((HctApplication) context.getApplicationContext())
				.getEntryDatabase();
	}

	/**
	 * Lets a caller supply the database directly, without an application context.
	 */
	public EntryDao(EntryDatabase database) {
		this.database = database;
	}

	/**
	 * Appends to level3.dataList one level-4 node per title row whose parent is level3.id in the
	 * same book, in ascending _id order, and returns the same level3 object. Level-4 nodes get no
	 * children, which caps the search tree's depth. When no rows match, dataList is left
	 * untouched, so a fresh node keeps a null list rather than an empty one.
	 */
	private EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity loadLevel4ChildrenWithKey(
			EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity level3, String key) {
		Cursor cursor = queryTitlesByBookAndParent(level3.bookId, key,
				level3.id);
		EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity.EntryLevel4Entity level4 = null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			level4 = new EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity.EntryLevel4Entity();
			// Column indexes are looked up by name for every row, so the select * results must
			// keep these column names.
			int _idColumn = cursor.getColumnIndex("_id");
			int idColumn = cursor.getColumnIndex("id");
			int bookIdColumn = cursor.getColumnIndex("bookId");
			int parentIdColumn = cursor.getColumnIndex("parentId");
			int levelColumn = cursor.getColumnIndex("level");
			int titleContentsColumn = cursor.getColumnIndex("titleContents");
			level4._id = cursor.getInt(_idColumn);
			level4.id = cursor.getString(idColumn);
			level4.bookId = cursor.getString(bookIdColumn);
			level4.parentId = cursor.getString(parentIdColumn);
			level4.level = cursor.getString(levelColumn);
			level4.titleContents = cursor.getString(titleContentsColumn);

			// The list is created only on the first child row, which is why childless nodes keep a
			// null list.
			if (level3.dataList == null) {
				level3.dataList = new ArrayList<EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity.EntryLevel4Entity>();
			}

			level3.dataList.add(level4);
			cursor.moveToNext();
		}
		cursor.close();
		return level3;
	}

	/**
	 * Each child row of level2 becomes a level-3 node whose own children are loaded before it is
	 * added, so the node is complete when it reaches level2.dataList. The inner call closes its
	 * cursor before this loop advances, so at most one cursor per tree level is open at a time.
	 */
	private EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity loadLevel3ChildrenWithKey(
			EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity level2, String key) {
		Cursor cursor = queryTitlesByBookAndParent(level2.bookId, key,
				level2.id);
		EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity level3 = null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			level3 = new EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity();
			int _idColumn = cursor.getColumnIndex("_id");
			int idColumn = cursor.getColumnIndex("id");
			int bookIdColumn = cursor.getColumnIndex("bookId");
			int parentIdColumn = cursor.getColumnIndex("parentId");
			int levelColumn = cursor.getColumnIndex("level");
			int titleContentsColumn = cursor.getColumnIndex("titleContents");
			level3._id = cursor.getInt(_idColumn);
			level3.id = cursor.getString(idColumn);
			level3.bookId = cursor.getString(bookIdColumn);
			level3.parentId = cursor.getString(parentIdColumn);
			level3.level = cursor.getString(levelColumn);
			level3.titleContents = cursor.getString(titleContentsColumn);

			if (level2.dataList == null) {
				level2.dataList = new ArrayList<EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity>();
			}
			// The return value is ignored because the children are filled into level3 itself.
			loadLevel4ChildrenWithKey(level3, key);
			level2.dataList.add(level3);
			cursor.moveToNext();
		}
		cursor.close();
		return level2;
	}

	/**
	 * Catalog-tree counterpart of the keyed level-4 loader; it runs the same parent query through
	 * queryLevel4Titles and fills and returns level3 in place.
	 */
	private EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity loadLevel4Children(
			EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity level3) {
		Cursor cursor = queryLevel4Titles(level3.bookId, level3.id);
		EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity.EntryLevel4Entity level4 = null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			level4 = new EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity.EntryLevel4Entity();
			int _idColumn = cursor.getColumnIndex("_id");
			int idColumn = cursor.getColumnIndex("id");
			int bookIdColumn = cursor.getColumnIndex("bookId");
			int parentIdColumn = cursor.getColumnIndex("parentId");
			int levelColumn = cursor.getColumnIndex("level");
			int titleContentsColumn = cursor.getColumnIndex("titleContents");
			level4._id = cursor.getInt(_idColumn);
			level4.id = cursor.getString(idColumn);
			level4.bookId = cursor.getString(bookIdColumn);
			level4.parentId = cursor.getString(parentIdColumn);
			level4.level = cursor.getString(levelColumn);
			level4.titleContents = cursor.getString(titleContentsColumn);

			if (level3.dataList == null) {
				level3.dataList = new ArrayList<EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity.EntryLevel4Entity>();
			}

			level3.dataList.add(level4);
			cursor.moveToNext();
		}
		cursor.close();
		return level3;
	}

	/**
	 * Builds each level-3 child of level2 and attaches it with its level-4 children already
	 * loaded, issuing one extra query per level-3 node.
	 */
	private EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity loadLevel3Children(
			EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity level2) {
		Cursor cursor = queryLevel3Titles(level2.bookId, level2.id);
		EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity level3 = null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			level3 = new EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity();
			int _idColumn = cursor.getColumnIndex("_id");
			int idColumn = cursor.getColumnIndex("id");
			int bookIdColumn = cursor.getColumnIndex("bookId");
			int parentIdColumn = cursor.getColumnIndex("parentId");
			int levelColumn = cursor.getColumnIndex("level");
			int titleContentsColumn = cursor.getColumnIndex("titleContents");
			level3._id = cursor.getInt(_idColumn);
			level3.id = cursor.getString(idColumn);
			level3.bookId = cursor.getString(bookIdColumn);
			level3.parentId = cursor.getString(parentIdColumn);
			level3.level = cursor.getString(levelColumn);
			level3.titleContents = cursor.getString(titleContentsColumn);

			if (level2.dataList == null) {
				level2.dataList = new ArrayList<EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity>();
			}

			// loadLevel4Children returns the object it was given, so the element added is level3
			// itself with its children attached.
			level2.dataList.add(loadLevel4Children(level3));
			cursor.moveToNext();
		}
		cursor.close();
		return level2;
	}

	/**
	 * Second-level loader for the search path: children of a matched title are selected by book
	 * and parent id and added with up to two further levels below them.
	 */
	private EntryCatalogEntity.EntryLevel1Entity loadLevel2ChildrenWithKey(
			EntryCatalogEntity.EntryLevel1Entity level1,String key) {
		Cursor cursor = queryTitlesByBookAndParent(level1.bookId, key,
				level1.id);
		EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity level2 = null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			level2 = new EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity();
			int _idColumn = cursor.getColumnIndex("_id");
			int idColumn = cursor.getColumnIndex("id");
			int bookIdColumn = cursor.getColumnIndex("bookId");
			int parentIdColumn = cursor.getColumnIndex("parentId");
			int levelColumn = cursor.getColumnIndex("level");
			int titleContentsColumn = cursor.getColumnIndex("titleContents");
			level2._id = cursor.getInt(_idColumn);
			level2.id = cursor.getString(idColumn);
			level2.bookId = cursor.getString(bookIdColumn);
			level2.parentId = cursor.getString(parentIdColumn);
			level2.level = cursor.getString(levelColumn);
			level2.titleContents = cursor.getString(titleContentsColumn);

			if (level1.dataList == null) {
				level1.dataList = new ArrayList<EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity>();
			}

			loadLevel3ChildrenWithKey(level2, key);
			level1.dataList.add(level2);
			cursor.moveToNext();
		}
		cursor.close();
		return level1;
	}

	/**
	 * Second-level catalog loader; with the level-3 and level-4 loaders it turns one root into a
	 * complete subtree of at most four levels.
	 */
	private EntryCatalogEntity.EntryLevel1Entity loadLevel2Children(
			EntryCatalogEntity.EntryLevel1Entity level1) {
		Cursor cursor = queryLevel2Titles(level1.bookId, level1.id);
		EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity level2 = null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			level2 = new EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity();
			int _idColumn = cursor.getColumnIndex("_id");
			int idColumn = cursor.getColumnIndex("id");
			int bookIdColumn = cursor.getColumnIndex("bookId");
			int parentIdColumn = cursor.getColumnIndex("parentId");
			int levelColumn = cursor.getColumnIndex("level");
			int titleContentsColumn = cursor.getColumnIndex("titleContents");
			level2._id = cursor.getInt(_idColumn);
			level2.id = cursor.getString(idColumn);
			level2.bookId = cursor.getString(bookIdColumn);
			level2.parentId = cursor.getString(parentIdColumn);
			level2.level = cursor.getString(levelColumn);
			level2.titleContents = cursor.getString(titleContentsColumn);

			if (level1.dataList == null) {
				level1.dataList = new ArrayList<EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity>();
			}

			level1.dataList.add(loadLevel3Children(level2));
			cursor.moveToNext();
		}
		cursor.close();
		return level1;
	}

	/**
	 * Substring match: the key is wrapped in % on both sides, so "ab" matches "xaby". % and _
	 * inside the key act as LIKE wildcards, and an empty key gives "%%", which matches every
	 * non-null title text in the book.
	 */
	private Cursor queryTitlesLike(String bookId, String key) {
		String sql = "select * from entryTitleList where bookId=?"
				+ " and titleContents like ? order by _id asc";
		// String.valueOf maps a null bookId to the text "null", so it is compared as that text
		// rather than as SQL NULL.
		return database.rawQuery(sql, new String[] { String.valueOf(bookId),
				"%" + key + "%" });
	}

	/**
	 * Roots are the rows whose level column holds the text '1'.
	 */
	private Cursor queryLevel1Titles(String bookId) {
		String sql = "select * from entryTitleList where bookId=?"
				+ " and level='1' order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(bookId) });
	}

	/**
	 * Every title of any level whose text contains the key becomes a top-level node, in _id order,
	 * with its descendants below it. If a title and one of its ancestors both match, the title
	 * appears twice: as a root and inside the ancestor's subtree. When nothing matches, the
	 * returned catalog has a null dataList.
	 */
	private EntryCatalogEntity searchCatalogByTitle(String bookId, String key) {
		Cursor cursor = queryTitlesLike(bookId, key);
		EntryCatalogEntity catalogEntity = new EntryCatalogEntity();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			EntryCatalogEntity.EntryLevel1Entity level1 = new EntryCatalogEntity.EntryLevel1Entity();
			int _idColumn = cursor.getColumnIndex("_id");
			int idColumn = cursor.getColumnIndex("id");
			int bookIdColumn = cursor.getColumnIndex("bookId");
			int parentIdColumn = cursor.getColumnIndex("parentId");
			int levelColumn = cursor.getColumnIndex("level");
			int titleContentsColumn = cursor.getColumnIndex("titleContents");
			level1._id = cursor.getInt(_idColumn);
			level1.id = cursor.getString(idColumn);
			level1.bookId = cursor.getString(bookIdColumn);
			level1.parentId = cursor.getString(parentIdColumn);
			level1.level = cursor.getString(levelColumn);
			level1.titleContents = cursor.getString(titleContentsColumn);

			if (catalogEntity.dataList == null) {
				catalogEntity.dataList = new ArrayList<EntryCatalogEntity.EntryLevel1Entity>();
			}

			// Called for its effect on level1, so the children are attached before the node is
			// added to the catalog.
			loadLevel2ChildrenWithKey(level1, key);
			catalogEntity.dataList.add(level1);
			cursor.moveToNext();
		}
		cursor.close();
		return catalogEntity;
	}

	/**
	 * Builds the catalog in one of two shapes. With an empty titleId the roots are the book's
	 * level-1 titles. Otherwise titleId is treated as title text: the first title with exactly
	 * that text is looked up and its direct children become the roots, so the tree starts one
	 * level lower.
	 */
	private EntryCatalogEntity buildCatalogTree(String bookId, String titleId) {
		// 无标题时，从一级标题开始生成整个目录
		if (titleId.equals("")) {
			Cursor cursor = queryLevel1Titles(bookId);
			EntryCatalogEntity catalogEntity = new EntryCatalogEntity();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				EntryCatalogEntity.EntryLevel1Entity level1 = new EntryCatalogEntity.EntryLevel1Entity();
				int _idColumn = cursor.getColumnIndex("_id");
				int idColumn = cursor.getColumnIndex("id");
				int bookIdColumn = cursor.getColumnIndex("bookId");
				int parentIdColumn = cursor.getColumnIndex("parentId");
				int levelColumn = cursor.getColumnIndex("level");
				int titleContentsColumn = cursor
						.getColumnIndex("titleContents");
				level1._id = cursor.getInt(_idColumn);
				level1.id = cursor.getString(idColumn);
				level1.bookId = cursor.getString(bookIdColumn);
				level1.parentId = cursor.getString(parentIdColumn);
				level1.level = cursor.getString(levelColumn);
				level1.titleContents = cursor.getString(titleContentsColumn);

				if (catalogEntity.dataList == null) {
					catalogEntity.dataList = new ArrayList<EntryCatalogEntity.EntryLevel1Entity>();
				}

				catalogEntity.dataList.add(loadLevel2Children(level1));
				cursor.moveToNext();
			}
			cursor.close();
			return catalogEntity;
		}
		// 有标题时，只生成该标题下的目录
		else if (!titleId.equals("")) {
			// The lookup is by titleContents, not by id, so titleId must equal a stored title's
			// text exactly.
			BookZipTxtEntity.EntryTitleEntity titleEntity = getTitleByName(
					bookId, titleId);
			// When no title has that text, a newly built EntryTitleEntity supplies the id used as
			// the parent filter below.
			if (titleEntity == null) {
				titleEntity = new BookZipTxtEntity.EntryTitleEntity();
			}
			Cursor cursor = queryLevel2Titles(bookId, titleEntity.id);
			EntryCatalogEntity catalogEntity = new EntryCatalogEntity();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Child titles fill the level-1 slots here, so their descendants fill levels 2 to
				// 4 and nothing more than three levels below them is loaded.
				EntryCatalogEntity.EntryLevel1Entity level1 = new EntryCatalogEntity.EntryLevel1Entity();
				int _idColumn = cursor.getColumnIndex("_id");
				int idColumn = cursor.getColumnIndex("id");
				int bookIdColumn = cursor.getColumnIndex("bookId");
				int parentIdColumn = cursor.getColumnIndex("parentId");
				int levelColumn = cursor.getColumnIndex("level");
				int titleContentsColumn = cursor
						.getColumnIndex("titleContents");
				level1._id = cursor.getInt(_idColumn);
				level1.id = cursor.getString(idColumn);
				level1.bookId = cursor.getString(bookIdColumn);
				level1.parentId = cursor.getString(parentIdColumn);
				level1.level = cursor.getString(levelColumn);
				level1.titleContents = cursor.getString(titleContentsColumn);

				if (catalogEntity.dataList == null) {
					catalogEntity.dataList = new ArrayList<EntryCatalogEntity.EntryLevel1Entity>();
				}

				catalogEntity.dataList.add(loadLevel2Children(level1));
				cursor.moveToNext();
			}
			cursor.close();
			return catalogEntity;
		}
		return null;
	}

	/**
	 * Rows come newest first (_id descending), so callers that read only the first row get the
	 * most recently inserted body. Arguments are bound in SQL order, entryTitleId then bookId,
	 * even though the method takes bookId first.
	 */
	private Cursor queryEntriesByTitle(String bookId, String entryTitleId) {
		String sql = "select * from entryList where entryTitleId=?"
				+ " and bookId=?"
				+ " order by _id desc";
		return database.rawQuery(sql, new String[] {
				String.valueOf(entryTitleId), String.valueOf(bookId) });
	}

	/**
	 * Direct children of parentId in insertion order (_id ascending); the HTML and entry-list
	 * builders use this query.
	 */
	private Cursor queryTitlesByParent(String bookId, String parentId) {
		String sql = "select * from entryTitleList where bookId=?"
				+ " and parentId=? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(bookId),
				String.valueOf(parentId) });
	}

	/**
	 * Selects the direct children of parentId within the book in _id order; the keyed loaders use
	 * it at every level below a matched title.
	 */
	private Cursor queryTitlesByBookAndParent(String bookId, String titleLike,
			String parentId) {
		String sql = "select * from entryTitleList where bookId=?"
				+ " and parentId=? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(bookId),
				String.valueOf(parentId) });
	}

	/**
	 * Exact match on the title text, earliest row first.
	 */
	private Cursor queryTitlesByName(String bookId, String titleContents) {
		String sql = "select * from entryTitleList where bookId=?"
				+ " and titleContents=? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(bookId),
				String.valueOf(titleContents) });
	}

	/**
	 * Runs the same parent-id query as queryTitlesByParent; the level in the name is not part of
	 * the filter, so the depth a row lands at depends only on which loader calls this.
	 */
	private Cursor queryLevel2Titles(String bookId, String parentId) {
		String sql = "select * from entryTitleList where bookId=?"
				+ " and parentId=? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(bookId),
				String.valueOf(parentId) });
	}

	private Cursor queryLevel3Titles(String bookId, String parentId) {
		String sql = "select * from entryTitleList where bookId=?"
				+ " and parentId=? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(bookId),
				String.valueOf(parentId) });
	}

	private Cursor queryLevel4Titles(String bookId, String parentId) {
		String sql = "select * from entryTitleList where bookId=?"
				+ " and parentId=? order by _id asc";
		return database.rawQuery(sql, new String[] { String.valueOf(bookId),
				String.valueOf(parentId) });
	}

	/**
	 * 根据关键字查询标题，生成目录
	 */
	public EntryCatalogEntity findEntryCatalog(String bookId, String key) {
		return searchCatalogByTitle(bookId, key);
	}

	/**
	 * Checks by entryTitleId across all books, unlike entryExistsInBook, so a body stored under
	 * the same title id in another book also counts.
	 */
	public boolean entryExists(BookZipTxtEntity.EntryEntity entity) {
		String sql = "select count(*) from entryList where entryTitleId=?";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(entity.entryTitleId) });
		// count(*) without grouping yields exactly one row, so reading column 0 after moveToFirst
		// is valid even when nothing matches.
		cursor.moveToFirst();
		if (cursor.getInt(0) > 0) {
			cursor.close();
			return true;
		}
		cursor.close();

		return false;
	}

	/**
	 * Book-scoped duplicate check that insertEntry relies on.
	 */
	private boolean entryExistsInBook(String entryTitleId, String bookId) {
		String sql = "select count(*) from entryList where entryTitleId=? and bookId=?";
		Cursor cursor = database.rawQuery(sql, new String[] {
				String.valueOf(entryTitleId), String.valueOf(bookId) });
		cursor.moveToFirst();
		boolean exists = cursor.getInt(0) > 0;
		cursor.close();
		return exists;
	}

	/**
	 * Stores at most one body per (entryTitleId, bookId) pair. It returns false without writing
	 * when that pair already exists, and true after the insert.
	 */
	public boolean insertEntry(BookZipTxtEntity.EntryEntity entity,
			String bookId) {
		if (entryExistsInBook(entity.entryTitleId, bookId)) {
			return false;
		}

		String sql = "insert into entryList (entryTitleId,bookId,contents) values (?,?,?);";
		Object[] args = new Object[] { entity.entryTitleId, bookId,
				entity.contents };
		database.execSql(sql, args);

		return true;
	}

	/**
	 * Writes a title row unless titleExists finds the same id under the entity's own bookId; the
	 * stored bookId comes from the entity, not from an argument.
	 */
	public boolean insertTitle(BookZipTxtEntity.EntryTitleEntity entity) {
		if (titleExists(entity)) {
			return false;
		}

		String sql = "insert into entryTitleList (id,parentId,level,bookId,titleContents) values (?,?,?,?,?);";
		Object[] args = new Object[] { entity.id, entity.parentId,
				entity.level, entity.bookId, entity.titleContents };
		database.execSql(sql, args);

		return true;
	}

	/**
	 * The book's stored titles and entries are replaced by this edition's. Returns true when at
	 * least one title or entry was written, false when both lists are empty. Titles are written
	 * before entries.
	 */
	public boolean saveBook(BookZipTxtEntity entity, String bookId) {
		// prepare, finish and reset bracket the whole rewrite. finish is reached only when the
		// deletes and every insert return without throwing, while the finally block runs reset in
		// every case.
		database.prepare();
		boolean isSaved = false;
		try {
			// Clearing both tables for bookId first means the duplicate checks in insertEntry, and
			// in insertTitle for titles carrying this bookId, only see rows written earlier in
			// this call. A repeated id is therefore stored once: two entries with title id 7 give
			// one row, and the second insertEntry returns false.
			database.execSql("delete from entryTitleList where bookId=?", new Object[] { bookId });
			database.execSql("delete from entryList where bookId=?", new Object[] { bookId });
			for (BookZipTxtEntity.EntryTitleEntity entryTitle : entity.entryTitleList) {
				if (insertTitle(entryTitle)) {
					isSaved = true;
				}
			}

			// Entries are stored under the bookId argument, whatever each entity's own bookId
			// field holds.
			for (BookZipTxtEntity.EntryEntity entry : entity.entryList) {
				if (insertEntry(entry, bookId)) {
					isSaved = true;
				}
			}
			database.finish();
		} finally {
			database.reset();
		}

		return isSaved;
	}

	/**
	 * Returns the newest stored body for the title, or the empty string when the book has none;
	 * the HTML builders use that empty string to decide whether a title has content of its own.
	 */
	public String getEntryContents(String bookId, String entryTitleId) {
		Cursor cursor = queryEntriesByTitle(bookId, entryTitleId);
		String entryContents = "";

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			int contentsColumn = cursor.getColumnIndex("contents");
			entryContents = cursor.getString(contentsColumn);
		}
		cursor.close();

		return entryContents;
	}

	/**
	 * Any row with this id in the same book blocks the insert.
	 */
	public boolean titleExists(BookZipTxtEntity.EntryTitleEntity entity) {
		String sql = "select count(*) from entryTitleList where id=? and bookId=?";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(entity.id), String.valueOf(entity.bookId) });
		cursor.moveToFirst();
		if (cursor.getInt(0) > 0) {
			cursor.close();
			return true;
		}

		cursor.close();
		return false;
	}

	/**
	 * Builds the entry from the newest matching row and appends HTML for the title's child titles.
	 * When no row exists, a new EntryEntity is returned with none of these fields set, and the
	 * children are not rendered even if they have bodies.
	 */
	public BookZipTxtEntity.EntryEntity getEntry(String bookId,
			String entryTitleId) {
		Cursor cursor = queryEntriesByTitle(bookId, entryTitleId);
		BookZipTxtEntity.EntryEntity entryEntity = new BookZipTxtEntity.EntryEntity();
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			int _idColumn = cursor.getColumnIndex("_id");
			int entryTitleIdColumn = cursor.getColumnIndex("entryTitleId");
			int bookIdColumn = cursor.getColumnIndex("bookId");
			int contentsColumn = cursor.getColumnIndex("contents");

			entryEntity._id = cursor.getInt(_idColumn);
			entryEntity.entryTitleId = cursor.getString(entryTitleIdColumn);
			entryEntity.bookId = cursor.getString(bookIdColumn);
			// Child HTML follows the stored body: body "x" plus a child titled A with body "y"
			// gives "x<p ...>A</p>y".
			entryEntity.contents=cursor.getString(contentsColumn)+buildHtmlContents(bookId, entryEntity.entryTitleId);
		}
		cursor.close();

		return entryEntity;
	}

	/**
	 * Renders the children of parentId in _id order, each as a bold heading paragraph followed by
	 * its body. A child with no body of its own is rendered through its own children instead, and
	 * its heading appears only if that produces text; deeper titles are not visited. Example:
	 * child A with body "x", and child B with no body whose child C has body "y", give
	 * <p..>A</p>x<p..>B</p><p..>C</p>y. A childless B with no body adds nothing.
	 */
	public String buildHtmlContents(String bookId, String parentId){
		String  contents="";
	    Cursor cursor = queryTitlesByParent(bookId, parentId);
	    cursor.moveToFirst();
	    contents="";
	    while (!cursor.isAfterLast()) {
	    	//判断标题下是否有内容，如果没有内容的话，标题就不显示
	    	BookZipTxtEntity.EntryEntity entryEntity = new BookZipTxtEntity.EntryEntity();
	    	
	    	int idColumn = cursor.getColumnIndex("id");
	    	int bookIdColumn = cursor.getColumnIndex("bookId");
	    	int titleContentsColumn = cursor.getColumnIndex("titleContents");
	    	entryEntity.entryTitleId = cursor.getString(idColumn);
			entryEntity.bookId = cursor.getString(bookIdColumn);
			entryEntity.titleContents= cursor.getString(titleContentsColumn);
			
			// An empty string here means the book has no entryList row for this title, which sends
			// the title to the grandchild branch.
			String contents_temp=getEntryContents(bookId, entryEntity.entryTitleId);
			if(!contents_temp.equals("")){
				contents=contents+"<p align=left style=font-size:12pt;font-weight:bold;color:black>"+entryEntity.titleContents+"</p>"+contents_temp;
			}
			else if(contents_temp.equals("")){
				String contents_levelthree=buildHtmlContentsSimple(bookId, entryEntity.entryTitleId);
				if(!contents_levelthree.equals("")){
					contents=contents+"<p align=left style=font-size:12pt;font-weight:bold;color:black>"+entryEntity.titleContents+"</p>"+contents_levelthree;
				}
			}
			cursor.moveToNext();
	    }
	    cursor.close();
	    return contents;
	}

	/**
	 * One-level renderer used for grandchildren: only titles with a stored body are rendered, and
	 * titles without one are dropped together with anything beneath them.
	 */
	public String buildHtmlContentsSimple(String bookId, String parentId){
		String  contents="";
	    Cursor cursor = queryTitlesByParent(bookId, parentId);
	    cursor.moveToFirst();
	    contents="";
	    while (!cursor.isAfterLast()) {
	    	BookZipTxtEntity.EntryEntity entryEntity = new BookZipTxtEntity.EntryEntity();
	    	
	    	int idColumn = cursor.getColumnIndex("id");
	    	int bookIdColumn = cursor.getColumnIndex("bookId");
	    	int titleContentsColumn = cursor.getColumnIndex("titleContents");
	    	entryEntity.entryTitleId = cursor.getString(idColumn);
			entryEntity.bookId = cursor.getString(bookIdColumn);
			entryEntity.titleContents= cursor.getString(titleContentsColumn);
			
			String contents_temp=getEntryContents(bookId, entryEntity.entryTitleId);
			if(!contents_temp.equals("")){
				contents=contents+"<p align=left style=font-size:12pt;font-weight:bold;color:black>"+entryEntity.titleContents+"</p>"+contents_temp;
			}
			cursor.moveToNext();
	    }
	    cursor.close();
	    return contents;
	}
	/**
	 * Lists each direct child title of parentId as an EntryEntity whose contents are its own
	 * newest body followed by the HTML of its children. Unlike getEntry, a child with no body
	 * still appears, with contents that are only the child HTML or empty. entryList stays null
	 * when parentId has no children.
	 */
	public BookZipTxtEntity getBookWithEntries(String bookId, String parentId) {
		Cursor cursor = queryTitlesByParent(bookId, parentId);
		BookZipTxtEntity bookZipTxtEntity = new BookZipTxtEntity();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookZipTxtEntity.EntryEntity entryEntity = new BookZipTxtEntity.EntryEntity();
			int idColumn = cursor.getColumnIndex("id");
			int bookIdColumn = cursor.getColumnIndex("bookId");
			int titleContentsColumn = cursor.getColumnIndex("titleContents");
			entryEntity.entryTitleId = cursor.getString(idColumn);
			entryEntity.bookId = cursor.getString(bookIdColumn);
			entryEntity.titleContents = cursor.getString(titleContentsColumn);
			entryEntity.contents = getEntryContents(bookId,
						entryEntity.entryTitleId)+buildHtmlContents(bookId, entryEntity.entryTitleId);
			if (bookZipTxtEntity.entryList == null) {
				bookZipTxtEntity.entryList = new ArrayList<BookZipTxtEntity.EntryEntity>();
			}
			bookZipTxtEntity.entryList.add(entryEntity);
			cursor.moveToNext();
		}
		cursor.close();
		return bookZipTxtEntity;
	}

	/**
	 * Public entry point for the catalog tree: an empty titleId gives the whole book, and any
	 * other value must be a title's exact text.
	 */
	public EntryCatalogEntity getCatalogTree(String bookId,String titleId) {
		return buildCatalogTree(bookId,titleId);
	}

	/**
	 * Returns the earliest title (lowest _id) whose text equals titleContents, or null when none
	 * does. Only _id and id are filled, which is all buildCatalogTree reads.
	 */
	public BookZipTxtEntity.EntryTitleEntity getTitleByName(String bookId,
			String titleContents) {
		Cursor cursor = queryTitlesByName(bookId, titleContents);

		BookZipTxtEntity.EntryTitleEntity titleEntity = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			titleEntity = new BookZipTxtEntity.EntryTitleEntity();
			int _idColumn = cursor.getColumnIndex("_id");
			int idColumn = cursor.getColumnIndex("id");
			titleEntity._id = cursor.getInt(_idColumn);
			titleEntity.id = cursor.getString(idColumn);
		}
		cursor.close();

		return titleEntity;
	}

}
