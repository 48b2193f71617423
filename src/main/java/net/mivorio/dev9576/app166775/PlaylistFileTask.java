/*
 * Saves and loads one playlist as JSON in the app's private file storage, tracking progress in a
 * state that moves from WAITING through ACTIVE to FINISHED, or to CANCELLED. A reader calls
 * prepare() and then read(), and a writer calls write() alone. toJson and fromJson use the same
 * keys, but currentIndex and the playback state are never stored.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist manager's saved playlist: a JSON file in the app's files directory. prepare() finds
 * the file and its lastModified time (FileNotFoundException when there is none), read() turns it
 * into a Playlist, write() saves the playlist given to the constructor. The manager may set state
 * to CANCELLED from another thread; read() then gives null.
 */
public final class PlaylistFileTask {
	/**
	 * It is volatile so that a CANCELLED set on another thread is seen by read()'s loop without
	 * locking.
	 */
	volatile TaskState state = TaskState.WAITING;
	/**
	 * Milliseconds since the epoch, as File.lastModified gives them; 0 until prepare() succeeds.
	 */
	long lastModified;
	/**
	 * Null from the no-argument constructor; only write() reads it.
	 */
	private final Playlist playlist;
	private File file;

	public PlaylistFileTask() {
		this(null);
	}

	public PlaylistFileTask(Playlist playlist) {
		this.playlist = playlist;
	}

	public boolean isWaiting() {
		return state == TaskState.WAITING;
	}

	public boolean isActive() {
		return state == TaskState.ACTIVE;
	}

	public boolean isFinished() {
		return state == TaskState.FINISHED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public void prepare(Context context, String filename) throws IOException {
		file = context.getFileStreamPath(filename);
		// A missing path, or a directory, sets the task to FINISHED before the
		// FileNotFoundException is thrown.
		if (!file.isFile()) {
			state = TaskState.FINISHED;
			throw new FileNotFoundException(file.getPath());
		}
		lastModified = file.lastModified();
		// Only a WAITING task becomes ACTIVE, so a cancel made before prepare() stays CANCELLED.
		if (state == TaskState.WAITING) {
			state = TaskState.ACTIVE;
		}
	}

	public Playlist read(Context context) throws IOException {
		// This opens the name that prepare() stored, so read() needs a successful prepare() first.
		InputStream in = context.openFileInput(file.getName());
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Cancellation is checked between 8 KB chunks, and a read of 0 or -1 bytes ends the
			// loop.
			for (int n; (n = in.read(buffer)) > 0 && !isCancelled();) {
				bytes.write(buffer, 0, n);
			}
			if (isCancelled()) {
				return null;
			}
			// The bytes are decoded only once the whole file is in, because a multibyte UTF-8
			// character may straddle two chunks.
			Playlist result = fromJson(new JSONObject(bytes.toString("UTF-8")));
			state = TaskState.FINISHED;
			return result;
		} catch (JSONException e) {
			// Malformed JSON, or a missing id, items or track url, reaches the caller as an
			// IOException that names the file.
			throw new IOException("Unreadable playlist " + file.getName(), e);
		} finally {
			in.close();
		}
	}

	public void write(Context context, String filename) throws IOException {
		// The state is set to ACTIVE whatever it was before, so write() replaces an earlier
		// CANCELLED.
		state = TaskState.ACTIVE;
		try {
			byte[] data = toJson(playlist).toString().getBytes("UTF-8");
			File target = context.getFileStreamPath(filename);
			// The data goes to a sibling .tmp file that is then renamed over the target, so the
			// target never holds a half-written playlist.
			File temp = new File(target.getPath() + ".tmp");
			FileOutputStream out = new FileOutputStream(temp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// renameTo reports failure by returning false rather than throwing, so the failure
			// becomes an IOException here.
			if (!temp.renameTo(target)) {
				throw new IOException("Cannot write " + target);
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			throw new IOException("Cannot save playlist " + filename, e);
		}
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONArray items = new JSONArray();
		// A loaded playlist therefore starts with currentIndex -1 and the state Stopped,
		// Playlist's own defaults.
		for (AudioItem item : playlist.items) {
			items.put(new JSONObject().put("title", item.title).put("url", item.url).put("artist", item.artist)
					.put("type", item.sourceType.name()).put("album", item.album).put("date", item.publicationDate)
					.put("description", item.trackDescription).put("duration", item.duration));
		}
		return new JSONObject().put("id", playlist.id).put("name", playlist.name).put("title", playlist.title)
				.put("url", playlist.url).put("imageUrl", playlist.imageUrl).put("artist", playlist.artist)
				.put("source", playlist.source.name()).put("order", playlist.playOrder.name())
				.put("repeat", playlist.repeatMode.name()).put("activity", playlist.activityClassName)
				.put("items", items);
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("items");
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject entry = array.getJSONObject(i);
			AudioItemBuilder item = new AudioItemBuilder();
			item.title = entry.optString("title");
			// Only url here and id below are required; missing optional strings become "" and a
			// missing duration becomes 0.
			item.url = entry.getString("url");
			item.artist = entry.optString("artist");
			item.sourceType = SourceType.parse(entry.optString("type"));
			item.album = entry.optString("album");
			item.publicationDate = entry.optString("date");
			item.trackDescription = entry.optString("description");
			item.duration = entry.optInt("duration");
			items.add(item.build());
		}
		Playlist playlist = new Playlist(json.getString("id"), json.optString("name"), items);
		playlist.title = json.optString("title");
		playlist.url = json.optString("url");
		playlist.imageUrl = json.optString("imageUrl");
		playlist.artist = json.optString("artist");
		// Missing names fall back to MANUAL, SEQUENTIAL and OFF, the defaults a new Playlist has.
		playlist.source = PlaylistSource.valueOf(json.optString("source", PlaylistSource.MANUAL.name()));
		playlist.playOrder = PlayOrder.valueOf(json.optString("order", PlayOrder.SEQUENTIAL.name()));
		playlist.repeatMode = RepeatMode.valueOf(json.optString("repeat", RepeatMode.OFF.name()));
		playlist.activityClassName = json.optString("activity");
		return playlist;
	}
}
