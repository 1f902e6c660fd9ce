/*
 * Four nested classes mirror the catalog levels, each node holding its row fields as strings plus
 * a child list, with level 4 as the leaf that has none.
 */
package com.garbelor.greenservice.model;

import java.util.List;

/**
 * Table of contents of a downloaded book, up to four levels, read from the titles of entry.db.
 * A list stays null while its node has no children.
 */
public class EntryCatalogEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public List<EntryLevel1Entity> dataList = null;

	public static class EntryLevel1Entity extends BaseEntity {
		private static final long serialVersionUID = 1L;

		/**
		 * Every string field starts as "" rather than null.
		 */
		public String id = "";
		public String bookId = "";
		public String parentId = "";
		public String level = "";
		public String titleContents = "";
		public List<EntryLevel2Entity> dataList = null;
		/** Collapsed in the catalog list. */
		public boolean isOff = true;

		/**
		 * Level 2 and below have no collapse flag, so only level-one nodes fold in the catalog.
		 */
		public static class EntryLevel2Entity extends BaseEntity {
			private static final long serialVersionUID = 1L;

			public String id = "";
			public String bookId = "";
			public String parentId = "";
			public String level = "";
			public String titleContents = "";
			public List<EntryLevel3Entity> dataList = null;

			public static class EntryLevel3Entity extends BaseEntity {
				private static final long serialVersionUID = 1L;

				public String id = "";
				public String bookId = "";
				public String parentId = "";
				public String level = "";
				public String titleContents = "";
				public List<EntryLevel4Entity> dataList = null;

				/**
				 * Leaf level: it has no dataList, so the catalog stops at four levels.
				 */
				public static class EntryLevel4Entity extends BaseEntity {
					private static final long serialVersionUID = 1L;

					public String id = "";
					public String bookId = "";
					public String parentId = "";
					public String level = "";
					public String titleContents = "";
				}
			}
		}
	}
}
