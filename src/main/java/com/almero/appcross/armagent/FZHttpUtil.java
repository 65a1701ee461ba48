/*
 * Fetches a URL with an HTTP GET and returns the body as a UTF-8 string; any failure comes back as
 * a marked error string instead of an exception.
 */
package com.almero.appcross.armagent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FZHttpUtil {
	// url을 GET으로 읽어 본문을 돌려준다. 실패하면 "<[[ERROR]]>:" 뒤에 그 이유를 붙여 돌려준다.
	public static String DownloadHtml(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// An HTTP error status (4xx or 5xx) makes getInputStream throw, so that case also ends
			// in the error string.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			// The exception's toString puts the class name first, so a refused connection gives
			// "<[[ERROR]]>:java.net.ConnectException...".
			return "<[[ERROR]]>:" + e;
		} finally {
			// conn stays null when building the URL or opening the connection fails.
			if (conn != null)
				conn.disconnect();
		}
	}
}
