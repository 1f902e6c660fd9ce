/*
 * Holds the saved keyword list as a serializable BaseEntity. Each nested KeywordEntity carries one
 * keyword string, which starts empty.
 */
package com.garbelor.greenservice.model;

import java.util.List;

/**
 * Saved search keywords (search_keyword.db, table keywords). dataList stays null while no keyword is stored.
 */
public class KeywordListEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public List<KeywordEntity> dataList = null;

	public static class KeywordEntity extends BaseEntity {
		private static final long serialVersionUID = 1L;

		public String keyword = "";
	}
}
