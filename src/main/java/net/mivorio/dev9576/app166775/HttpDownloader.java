package net.mivorio.dev9576.app166775;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP fetching for FileDownloader.
 */
final class HttpDownloader {
	private static final long PROGRESS_INTERVAL_MS = 500;

	private HttpDownloader() {
	}

	/**
	 * Opens url and checks the reply: an HTTP error status is thrown as IOException. Returns null
	 * when url is not an HTTP URL.
	 */
	static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent, int connectTimeoutMs, int readTimeoutMs) throws IOException {
		URLConnection opened = new URL(url).openConnection();
		if (!(opened instanceof HttpURLConnection))
			return null;
		HttpURLConnection connection = (HttpURLConnection) opened;
		connection.setConnectTimeout(connectTimeoutMs);
		connection.setReadTimeout(readTimeoutMs);
		if (acceptHeader != null)
			connection.setRequestProperty("Accept", acceptHeader);
		if (userAgent != null)
			connection.setRequestProperty("User-Agent", userAgent);
		int status = connection.getResponseCode();
		if (status >= 400) {
			connection.disconnect();
			throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
		}
		return connection;
	}

	/**
	 * True when the reply's media type (without parameters) is one of types.
	 */
	static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection types) {
		String contentType = connection.getContentType();
		if (contentType == null)
			return false;
		int semicolon = contentType.indexOf(';');
		if (semicolon >= 0)
			contentType = contentType.substring(0, semicolon);
		return types.contains(contentType.trim().toLowerCase(Locale.US));
	}

	/**
	 * Copies the reply body to file, telling listener the bytes so far, and stops when listener is
	 * cancelled. The body goes to file + ".part" first, which becomes file only when complete, so a
	 * cancelled or failed transfer leaves no file that could pass for a download.
	 */
	static void downloadTo(HttpURLConnection connection, File file, ProgressListener listener) throws IOException {
		File part = new File(file.getPath() + ".part");
		long total = connection.getContentLength();
		long count = 0;
		long reported = 0;
		boolean ended = false;
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while (!listener.cancelled && (read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				count += read;
				long now = System.currentTimeMillis();
				if (now - reported >= PROGRESS_INTERVAL_MS) {
					reported = now;
					listener.onProgress(count, total);
				}
			}
			ended = true;
		} finally {
			out.close();
			in.close();
			connection.disconnect();
			if (!ended || listener.cancelled)
				part.delete();
		}
		if (listener.cancelled)
			return;
		if ((file.exists() && !file.delete()) || !part.renameTo(file))
			throw new IOException("Unable to write " + file);
		listener.onProgress(count, total);
	}
}
