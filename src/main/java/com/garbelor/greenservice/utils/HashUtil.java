/*
 * Turns a URL into 32 lowercase hex characters of its MD5 digest over the UTF-8 bytes, so equal
 * URLs always give equal keys.
 */
package com.garbelor.greenservice.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a URL: the key of an image in the caches and the tag of the view that shows it.
 */
public class HashUtil {

	public static String hash(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// String.valueOf turns a null url into the text "null", so null hashes the same as
			// that string.
			byte[] digest = md.digest(String.valueOf(url).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff keeps negative bytes positive and two digits long; for example, -1
				// gives ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// If MD5 or UTF-8 is unavailable, the decimal String hashCode is returned instead,
			// which is a different key format.
			return String.valueOf(String.valueOf(url).hashCode());
		}
	}
}
