package net.mivorio.dev9576.app166775;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache data file FILENAME written by AudioCacheSaver and broadcasts LOADED with FILENAME
 * and the map as AUDIO_CACHE; a file not written yet loads as a new empty map. An unreadable file
 * gives ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
		AudioCacheMap map = null;
		if (filename != null) {
			map = new AudioCacheMap();
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
				try {
					int count = in.readInt();
					for (int i = 0; i < count; i++) {
						String uri = in.readUTF();
						CacheItemBuilder builder = new CacheItemBuilder();
						builder.path = in.readUTF();
						String state = in.readUTF();
						builder.state = state.length() > 0 ? CacheState.valueOf(state) : null;
						builder.downloaded = in.readBoolean();
						builder.positionMs = in.readInt();
						map.items.put(uri, builder.build());
					}
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				// Nothing saved under this name yet.
			} catch (IOException e) {
				e.printStackTrace();
				map = null;
			}
		}
		Intent intentMessage = new Intent();
		intentMessage.addCategory(Intent.CATEGORY_DEFAULT);
		intentMessage.putExtra("net.mivorio.dev9576.app166775.extra.FILENAME", filename);
		if (map != null) {
			intentMessage.setAction("net.mivorio.dev9576.app166775.AudioCacheLoader.broadcast.LOADED");
			intentMessage.putExtra("net.mivorio.dev9576.app166775.extra.AUDIO_CACHE", map);
		} else
			intentMessage.setAction("net.mivorio.dev9576.app166775.AudioCacheLoader.broadcast.ERROR");
		sendBroadcast(intentMessage);
	}
}
