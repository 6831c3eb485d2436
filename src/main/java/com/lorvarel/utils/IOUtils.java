package com.lorvarel.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File and stream helpers for the word books and the recordings. Text is always UTF-8.
 */
public class IOUtils {

	/**
	 * True when the file exists or was created, together with any missing folders above it.
	 */
	public static boolean checkFile(String path) {
		File file = new File(path);
		if(file.exists()) return true;
		file.getParentFile().mkdirs();
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean fileWriteString(String path, String text) {
		return fileWriteBytes(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Replaces the file's content, making its folders as needed. False if the write fails.
	 */
	public static boolean fileWriteBytes(String path, byte[] data) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The whole file as text, or "" if it can't be read.
	 */
	public static String readFileString(String path) {
		try (FileInputStream in = new FileInputStream(path)) {
			return new String(readBytes(in), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Reads the stream to its end; the caller closes it.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	public static void println(String text) {
		System.out.println(text);
	}
}
