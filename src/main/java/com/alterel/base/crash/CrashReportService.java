/*
 * Sends each listed log, newest first, as its own POST with the file bytes as a text/plain body
 * and the file name in the X-File-Name header, with 30 s connect and read timeouts. A file whose
 * upload fails or is refused stays on disk for the next report call.
 */
package com.alterel.base.crash;

import com.alterel.base.crash.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the crash logs; a log the server accepted (2xx) is deleted.
 */
public final class CrashReportService {

	public static void report(String url) {
		for (File file : CrashManager.getInstance().getLogFiles()) {
			try {
				if (post(url, file)) {
					file.delete();
				}
			} catch (Exception e) {
				// An exception only skips this file; the loop goes on with the rest.
				Logger.debug("upload of " + file.getName() + " failed: " + e);
			}
		}
	}

	private static boolean post(String url, File file) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(30 * 1000);
			con.setReadTimeout(30 * 1000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/plain");
			con.setRequestProperty("X-File-Name", file.getName());
			InputStream in = new FileInputStream(file);
			OutputStream out = con.getOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
			// Reading the code after the body stream is closed completes the request; 3xx, 4xx and
			// 5xx all count as not accepted.
			int code = con.getResponseCode();
			return code >= 200 && code < 300;
		} finally {
			con.disconnect();
		}
	}
}
