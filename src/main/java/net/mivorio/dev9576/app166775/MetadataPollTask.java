package net.mivorio.dev9576.app166775;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a live stream says is playing now, on a background thread: it asks for the stream with
 * its in-band metadata, skips the first block of audio and reads the StreamTitle that follows, and
 * hands it to the callback with the stream's name (the icy-name header) unless the task was
 * cancelled. Either is null when the stream does not give it.
 */
final class MetadataPollTask extends AsyncTask implements CancelableTask {
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");
	private MetadataCallback callback;

	MetadataPollTask(MetadataCallback callback) {
		this.callback = callback;
	}

	protected final Object doInBackground(Object[] params) {
		String[] result = new String[2];
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL((String) params[0]).openConnection();
			connection.setRequestProperty("Icy-MetaData", "1");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				result[1] = connection.getHeaderField("icy-name");
				int audioBytes = connection.getHeaderFieldInt("icy-metaint", 0);
				if (audioBytes > 0) {
					DataInputStream in = new DataInputStream(connection.getInputStream());
					in.readFully(new byte[audioBytes]);
					byte[] metadata = new byte[in.readUnsignedByte() * 16];
					in.readFully(metadata);
					Matcher title = STREAM_TITLE.matcher(new String(metadata, "UTF-8"));
					if (title.find()) {
						result[0] = title.group(1);
					}
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	protected final void onCancelled() {
		callback = null;
	}

	protected final void onPostExecute(Object value) {
		String[] result = (String[]) value;
		if (!isCancelled() && callback != null) {
			callback.onMetadata(result[0], result[1]);
		}
	}
}
