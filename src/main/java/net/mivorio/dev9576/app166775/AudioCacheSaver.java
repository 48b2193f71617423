package net.mivorio.dev9576.app166775;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the AUDIO_CACHE map to the cache data file FILENAME in the app's files directory and
 * broadcasts SAVED or ERROR with FILENAME. File layout (read back by AudioCacheLoader): the entry
 * count, then per entry the URL, path, state name ("" for none), downloaded flag and position.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("net.mivorio.dev9576.app166775.extra.AUDIO_CACHE");
		String result = "net.mivorio.dev9576.app166775.AudioCacheSaver.broadcast.ERROR";
		if (filename != null && map != null) {
			try {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
				try {
					out.writeInt(map.items.size());
					for (Map.Entry<String, CacheItem> entry : map.items.entrySet()) {
						CacheItem item = entry.getValue();
						out.writeUTF(entry.getKey());
						out.writeUTF(item.path != null ? item.path : "");
						out.writeUTF(item.state != null ? item.state.name() : "");
						out.writeBoolean(item.downloaded);
						out.writeInt(item.positionMs);
					}
				} finally {
					out.close();
				}
				result = "net.mivorio.dev9576.app166775.AudioCacheSaver.broadcast.SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent intentMessage = new Intent(result);
		intentMessage.addCategory(Intent.CATEGORY_DEFAULT);
		intentMessage.putExtra("net.mivorio.dev9576.app166775.extra.FILENAME", filename);
		sendBroadcast(intentMessage);
	}
}
