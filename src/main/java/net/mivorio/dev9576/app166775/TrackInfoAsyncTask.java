package net.mivorio.dev9576.app166775;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status on a background thread from its server's status page (/7.html on the
 * stream's host and port: "current listeners,status,peak,max,unique listeners,bitrate,song title")
 * and hands it to the callback unless the task was cancelled; StreamMetadata.empty() when it cannot.
 */
public final class TrackInfoAsyncTask extends AsyncTask implements CancelableTask {
	private ShoutcastInfoCallback callback;

	public TrackInfoAsyncTask(ShoutcastInfoCallback callback) {
		this.callback = callback;
	}

	protected final Object doInBackground(Object[] params) {
		try {
			URL stream = new URL((String) params[0]);
			HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html")
					.openConnection();
			// the server answers a browser with the status page, a player with the stream
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			StringBuilder page = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					page.append(line);
				}
			} finally {
				reader.close();
				connection.disconnect();
			}
			String body = page.toString().replaceAll("<[^>]*>", "");
			String[] values = body.split(",", 7);
			if (values.length == 7) {
				return new StreamMetadata(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()), Integer.parseInt(values[2].trim()),
						Integer.parseInt(values[3].trim()), Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6].trim());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return StreamMetadata.empty();
	}

	protected final void onCancelled() {
		callback = null;
	}

	protected final void onPostExecute(Object value) {
		if (!isCancelled() && callback != null) {
			callback.onInfoReceived((StreamMetadata) value);
		}
	}
}
