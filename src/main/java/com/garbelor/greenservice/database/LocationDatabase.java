/*
 * Puts a bundled SQLite location database in the app's data directory on first use and opens it.
 * open goes through copyAndOpen, which copies the raw resource only when the file is absent, then
 * keeps the opened handle for getDatabase.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.garbelor.greenservice.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocationDatabase {

	/**
	 * Environment.getDataDirectory() is usually "/data", giving
	 * "/data/data/com.garbelor.greenservice".
	 */
	public static final String DATA_DIR = "/data"
			+ Environment.getDataDirectory().getAbsolutePath()
			+ "/com.garbelor.greenservice";

	private final int bufferSize = 1024;
	private Context context;
	private SQLiteDatabase database;
	private File dbFile = null;

	public LocationDatabase(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns null on any failure; IO errors are printed, and other exceptions are dropped without
	 * output.
	 */
	private SQLiteDatabase copyAndOpen(String dbPath) {
		InputStream is;
		FileOutputStream fos;
		try {
			dbFile = new File(dbPath);
			// The path is fixed, so an existing file is reused unchanged and the resource is
			// copied only once.
			if (!dbFile.exists()) {
				is = context.getResources().openRawResource(
						R.raw.locationdb_v6);
				File tmpFile = new File(dbPath + ".tmp");
				fos = new FileOutputStream(tmpFile);
				byte[] buffer = new byte[bufferSize];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
					fos.flush();
				}
				fos.close();
				is.close();
				// Copying to a .tmp name and renaming after both streams close keeps a partial
				// copy from ever sitting at the final path.
				if (!tmpFile.renameTo(dbFile)) {
					throw new IOException("Could not move database into place");
				}
			}

			database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			return database;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return null;
	}

	public void open() {
		// The app's own data directory: DATA_DIR on a device, wherever the host keeps it elsewhere.
		database = copyAndOpen(context.getApplicationInfo().dataDir + "/locationdb_v6.s3db");
	}

	/**
	 * Null until open succeeds, and again after a failed open.
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}

}
