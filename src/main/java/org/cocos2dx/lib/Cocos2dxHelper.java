/*
 * Holds the Java side of the game library's native callbacks, together with small file helpers.
 * The JVM binds the native methods to the loaded native library, so calling one before that
 * library is loaded throws UnsatisfiedLinkError. copy_file and unZip both stream through
 * copy_stream, and they print any IOException instead of throwing it.
 */
package org.cocos2dx.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Cocos2dxHelper {
	// answers to the game library (libcocos2dcpp.so)
	public static native void nativemessageboxcallback(String result);
	public static native void nativeeditboxcallback(String text);
	public static native void nativesharewechatcallback(int code, String message);
	public static native void nativewechatlogincallback(int code, String data);
	public static native void nativeweixinpaycallback(String result);
	public static native void nativealipaycallback(String result);
	public static native void nativechannelpaycallback(String result);
	public static native void nativechannellogincallback(int code, String data);
	public static native void nativechannellogoutcallback(int code, String message);
	public static native void nativecreatecustomimagecallback(int code, String file_path);
	public static native void nativecontinue();
	
	// the game library waits until its view is on screen
	public static void waitContinue() {
		nativecontinue();
	}
	
	/**
	 * Overwrites the target; after an error, part of the data may already be written.
	 */
	public static void copy_file(File from, File to) {
		try (InputStream is = new FileInputStream(from); OutputStream os = new FileOutputStream(to)) {
			copy_stream(is, os);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void unZip(File zip, String entry, String destPath) {
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry the_entry;
			// Entries are scanned in order and only the first one whose name matches exactly is
			// extracted; if none matches, destPath is never opened.
			while ((the_entry = zis.getNextEntry()) != null) {
				if(the_entry.getName().equals(entry)) {
					try (OutputStream os = new FileOutputStream(destPath)) {
						// Reading zis stops at the end of the current entry, so only that entry's
						// bytes are copied.
						copy_stream(zis, os);
					}
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void copy_stream(InputStream is, OutputStream os) throws IOException {
		// Copies in 10 KiB chunks; read can return fewer bytes than the buffer holds, so write
		// uses length, and -1 marks the end of the stream.
		byte[] buffer = new byte[1024 * 10];
		int length;
		while ((length = is.read(buffer)) != -1)
			os.write(buffer, 0, length);
	}
}
