/*
 * File system helpers: total size and deletion of a tree while sparing listed paths, size
 * formatting, URI-to-path lookup, and a copy that removes its source. The listed variants walk a
 * tree recursively and compare each child's File.getPath() with existFileList by exact string
 * equality, so retained entries must be written the way paths grow from the start path. Each
 * delete walk removes children before their parent, since File.delete refuses a non-empty
 * directory.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FileUtils {

	/**
	 * Sums every entry except those whose exact path is in existFileList (the retained ones); a
	 * retained directory is skipped with everything under it. An unreadable directory counts as 0.
	 */
	private long getListedFilesSize(File path, ArrayList<String> existFileList) {
		File file[] = path.listFiles();
		long size = 0;
		if (file == null) {
			return 0;
		}
		for (int i = 0; i < file.length; i++) {
			if (!existFileList.contains(file[i].getPath())) {
				if (file[i].isDirectory()) {
					size = size + getListedFilesSize(file[i], existFileList);
				} else {
					size = size + file[i].length();
				}
			}
		}
		return size;
	}

	/**
	 * Uses binary steps of 1024 and the "#.00" pattern: 512 gives "512.00B", 1536 gives "1.50K",
	 * 3221225472 gives "3.00G". Zero is special-cased because "#.00" would render it as ".00".
	 */
	public static String formatSize(long size) {
		String suffix = null;
		String result = null;
		String format = "#.00";
		DecimalFormat formater = new DecimalFormat(format);

		if (size == 0) {
			result = "0.00B";
		} else if (size < 1024) {
			result = formater.format((double) size);
			suffix = "B";
			result += suffix;
		} else if (size < 1048576) {
			result = formater.format((double) size / 1024);
			suffix = "K";
			result += suffix;
		} else if (size < 1073741824) {
			result = formater.format((double) size / 1048576);
			suffix = "M";
			result += suffix;
		} else {
			result = formater.format((double) size / (double) 1073741824);
			suffix = "G";
			result += suffix;
		}
		return result;
	}


	/**
	 * Formats the total size of the listed files under the given path.
	 */
	public String formatFolderSize(Activity context, String filePath,
			ArrayList<String> existFileList) {
		
		File file = new File(filePath);
		long fileSize = getListedFilesSize(file, existFileList);
		// Formatter.formatFileSize picks units and wording from the device locale, so this text
		// can differ from formatSize.
		String size = Formatter.formatFileSize(context, fileSize);
		
		return size;
	}

	/*
	 * Resolves a content or file URI to a file system path, or null.
	 */
	public static String getFilePathFromUri(Context context, final Uri uri) {
		// For content URIs the _data column is read from the first row; a missing column, an empty
		// result or any exception ends in null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = null;
			final String column = "_data";
			final String[] projection = {
			column
			};
			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(column);
				if (cursor.moveToFirst()) {
					return cursor.getString(columnIndex);
				}
			} catch (Exception e) {
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			// file URIs map straight to their path; every other scheme returns null.
			return uri.getPath();
		}
		return null;
	}
	
	/**
	 * Deletes files directly and directories after their contents; a path that is neither file nor
	 * directory, such as a missing one, is left alone.
	 */
	private void deleteRecursive(File path) {
		if (path.isFile()) {
			path.delete();
			return;
		}
		
		if (path.isDirectory()) {
			File files[] = path.listFiles();
			if (null == files || files.length == 0) {
				path.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					deleteRecursive(files[i]);
				}
				
				path.delete();
			}
		}
	}
	
	/**
	 * Static form of deleteRecursive that also prints a message when the path does not exist. An
	 * empty or unreadable directory is deleted and returns at once; otherwise children are removed
	 * first and the delete below removes the directory.
	 */
	public static void deleteFile(File path) {
		if (path.exists()) {
			if (path.isFile()) {
				path.delete();
			} else if (path.isDirectory()) {
				File[] files = path.listFiles();
				if (files == null || files.length == 0) {
					path.delete();
					return;
				} else {
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
			}
			path.delete();
		} else {
			System.out.println("文件不存在！" + "\n");
		}
	}
	
	/**
	 * Copies a file or directory into the target directory, then deletes the source.
	 */
	public static void copyFile(File from, File to) throws IOException {
		LogUtils.v("dddddd", "复制开始");
		if (!from.exists()) {
			LogUtils.v("dddddd", "文件不存在");
		} else {
			if (!to.exists())
				to.mkdirs();
			if (from.isFile()) {
				// The copy keeps the source name inside to, e.g. copyFile(/a/x.txt, /b) writes
				// /b/x.txt.
				File newFile = new File(to.getPath() + File.separator + from.getName());
				InputStream in = new FileInputStream(from);
				FileOutputStream out = new FileOutputStream(newFile);
				// Copies in 512 KiB chunks; read returns -1 at end of file.
				byte[] buffer = new byte[512 * 1024];
				int temp = 0;
				while ((temp = in.read(buffer)) != -1) {
					out.write(buffer, 0, temp);
				}
				in.close();
				out.flush();
				out.close();

			} else {

				// A directory is rebuilt as to/name and each child copied into it; each recursive
				// call deletes its own child, and deleteFile below then removes the emptied
				// source.
				String filePath = to.getPath() + File.separator + from.getName();
				File temp = new File(filePath);
				temp.mkdirs();
				File[] files = from.listFiles();

				for (File file2 : files) {
					copyFile(file2, new File(filePath));
				}
			}
			// Runs for files and directories alike, so the source is gone after any copy that gets
			// this far; if an IOException is thrown earlier, the source stays.
			deleteFile(from);
			LogUtils.v("dddddd", "复制完成？");
		}
	}


	private void deleteListedRecursive(File path, ArrayList<String> existFileList) {
		// A path in existFileList is retained with its whole subtree. So a directory holding a
		// retained entry stays, because File.delete fails on a non-empty directory.
		if (existFileList.contains(path.getPath())) {
			return;
		}
		if (path.isFile()) {
			path.delete();
			return;
		}

		if (path.isDirectory()) {
			File files[] = path.listFiles();
			if (null == files || files.length == 0) {
				path.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					deleteListedRecursive(files[i], existFileList);
				}

				path.delete();
			}
		}
	}

	public void deletePath(String path) {
		File file = new File(path);
		deleteRecursive(file);
	}

	/**
	 * existFileList entries are matched against paths built from new File(path) and its children.
	 */
	public void deleteListedPath(String path, ArrayList<String> existFileList) {
		File file = new File(path);
		deleteListedRecursive(file, existFileList);
	}
}
