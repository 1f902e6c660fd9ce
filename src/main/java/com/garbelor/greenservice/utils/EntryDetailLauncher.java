/*
 * Opens EntryDetailV3Activity for one catalog entry, passing the entry, its title id, title
 * contents, search machine name and level as extras. isCurrentBook chooses which of the two book
 * id keys receives bookId and sets the other to "", the same pairing
 * BookOpenHelper.createBookIntent uses.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Intent;

import com.garbelor.greenservice.EntryDetailV3Activity;
import com.garbelor.greenservice.model.EntryCatalogEntity;

public class EntryDetailLauncher {
	public void startEntryDetail(Activity activity, EntryCatalogEntity entity,
			boolean isCurrentBook, String machineName, String entryTitleId, String titleContents,
			String bookId, int level) {

		Intent intent = new Intent();
		intent.setClass(activity, EntryDetailV3Activity.class);
		intent.putExtra("entryTitleId", entryTitleId);
		intent.putExtra("EntryCatalogEntity", entity);
		intent.putExtra("titleContents", titleContents);
		// E.g. isCurrentBook true with bookId "42" sends currentBookId "42" and id "".
		if (isCurrentBook) {
			intent.putExtra("BookEntity.currentBookId", bookId);
			intent.putExtra("BookEntity.id", "");
		} else {
			intent.putExtra("BookEntity.currentBookId", "");
			intent.putExtra("BookEntity.id", bookId);
		}

		intent.putExtra("search.machine.name", machineName);
		intent.putExtra("level", level);

		activity.startActivity(intent);
	}
}
