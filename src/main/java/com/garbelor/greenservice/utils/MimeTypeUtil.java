/*
 * Maps a file name's extension, ignoring case, to one of five MIME types and returns null for any
 * other extension.
 */
package com.garbelor.greenservice.utils;

public class MimeTypeUtil {
	public static String getMimeType(String fileName) {
		// A name with no dot is used whole as the extension. Example: "photo.JPG" gives "jpg",
		// which maps to "image/jpeg".
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1,fileName.length()).toLowerCase();
		if(ext.equals("jpg") || ext.equals("jpeg")) {
			return "image/jpeg";
		}
		
		if(ext.equals("png")) {
			return "image/png"; 
		}
		
		if(ext.equals("gif")) {
			return "image/gif";
		}
		
		if(ext.equals("mp4")) {
			return "video/mp4";
		}
		
		if(ext.equals("3gpp")) {
			return "video/3gpp";
		}
		return null;
	}
	
	
}
