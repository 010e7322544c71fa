/*
 * Produces lowercase hex MD5 digests of a file's bytes or a string's UTF-8 bytes, and returns ""
 * instead of throwing.
 */
package org.cocos2dx.lib;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {
	// hex md5 of the file, "" when it can't be read
	public static String getFileDigest(String filename) {
		try (InputStream is = new FileInputStream(filename)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[1024 * 10];
			int length;
			while ((length = is.read(buffer)) != -1)
				digest.update(buffer, 0, length);
			return toHex(digest.digest());
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getStringDigest(String str) {
		try {
			// A null str also fails inside the try and so gives "".
			return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}
	
	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
