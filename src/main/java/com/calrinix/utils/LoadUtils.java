/*
 * Reads a connection's whole response body into memory and decodes it as UTF-8. The stream is
 * closed even when reading fails, and any IOException goes to the caller.
 */
package com.calrinix.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class LoadUtils {

	/**
	 * 读取连接返回的实体，按 UTF-8 解码成字符串
	 */
	public static String loadString(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
