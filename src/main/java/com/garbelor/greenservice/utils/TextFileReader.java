/*
 * Unzips a prepared archive into a folder named from the archive path, then returns the text of
 * the file named by the upper-cased character code. The file is read as GBK with line breaks
 * dropped. readPreparedText unzips first; readTextFile alone works on an already extracted folder.
 */
package com.garbelor.greenservice.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文本文件为GBK编码，按GBK读取
 */
public class TextFileReader {

	public static String readPreparedText(String source, String character_code) throws IOException{

		String unzipDir = ZipUtil.stripZipSuffix(source);
		ZipUtil.unzip(source, unzipDir);
		return readTextFile(unzipDir, character_code);
	}

	public static String readTextFile(String dir, String character_code){
		String text = "";
		try {
			// Example: dir /a/b and code ab1 read /a/b/AB1.txt.
			String file_path = dir + "/" + character_code.toUpperCase() + ".txt";

			FileInputStream fis = new FileInputStream(file_path);
			InputStreamReader isr = new InputStreamReader(fis, "GBK");
			BufferedReader br = new BufferedReader(isr);

			String data = "";
			while ((data = br.readLine()) != null) {
				// Lines are joined with no separator. On any error the text read so far is
				// returned, possibly empty.
				text += data;
			}

			fis.close();
			isr.close();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
