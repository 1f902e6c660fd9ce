/*
 * Extracts a zip archive into a folder, creating intermediate directories one level at a time. Any
 * entry whose resolved path leaves that folder is rejected. The archive file is deleted once all
 * entries are written. stripZipSuffix derives a folder name from an archive name.
 */
package com.garbelor.greenservice.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    public static String stripZipSuffix(String zipFolder) {
        // Removes every occurrence of .zip, not only a trailing one, so a.zip.zip becomes a.
        return zipFolder.replace(".zip", "");
    }
	

	/**
	 * 解压zip到指定的路径
	 * 
	 * @param zipfilestring
	 *            要解压的zip文件名
	 * @param outpathstring
	 *            要解压到某文件夹的路径
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public static void unzip(String zipfilestring, String outpathstring) throws IOException {
		File file = new File(zipfilestring);
		if (!file.exists()) {
			throw new IOException("要解压的文件/文件夹不存在!");
		}

		File fpath = new File(outpathstring);
		if (!fpath.exists()) {
			fpath.mkdirs();
		}

		ZipFile zipFile = new ZipFile(zipfilestring);

		// Example: entry a/b/c.txt extracted into /d creates /d/a/, then /d/a/b/, each checked and
		// made with mkdir, then writes /d/a/b/c.txt. Parents are created in order, which lets
		// single-level mkdir succeed.
		for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String filename = entry.getName().replace(File.separatorChar, '/');
			
			String[] levelDirs = filename.split("/");
			String temp = outpathstring;
			for (int index = 0;index < levelDirs.length;index++) {
				if (index < levelDirs.length-1) {
					String parentDir = "";
					if (index == 0) {
						parentDir = temp+"/"+levelDirs[index]+"/";
					}else {
						parentDir = temp+levelDirs[index]+"/";
					}
					
					temp = parentDir;
					File parentDirFile = new File(parentDir);
					checkInsideDir(fpath, parentDirFile, filename);
					parentDirFile.mkdir();
				}else {
					// split drops the trailing empty piece, so a directory entry such as a/b/
					// reaches this branch on its last name and is created as a folder.
					if (!filename.endsWith("/")) {
						File outfile = new File(outpathstring+"/"+filename);
						checkInsideDir(fpath, outfile, filename);
						InputStream in = zipFile.getInputStream(entry);
						OutputStream out = new FileOutputStream(outfile);
						// Data is copied in 1 KB chunks, and an existing file at the target is
						// overwritten.
						byte[] buf1 = new byte[1024];
						int len;
						while ((len = in.read(buf1)) > 0) {
							out.write(buf1, 0, len);
						}
						in.close();
						out.close();
					}else {
						File outfile = new File(outpathstring+"/"+filename);
						checkInsideDir(fpath, outfile, filename);
						outfile.mkdir();
					}
				}
			}
		}

		zipFile.close();
		// The source archive is deleted only after every entry has been extracted; an exception
		// before this point leaves it in place.
		file.delete();
	}

	private static void checkInsideDir(File baseDir, File target, String entryName) throws IOException {
		// Canonical paths resolve .. segments and symbolic links. The trailing separator stops a
		// base of /out from matching /out2. For example, an entry of ../x resolves outside the
		// base and throws.
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("压缩包条目超出解压目录: " + entryName);
		}
	}
}
