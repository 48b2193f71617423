/*
 * Handles the cache saver's result broadcasts for the service. For the file being saved, each
 * outcome (SAVED, CANCELLED or ERROR) relays a matching notice, clears the saving flag and name,
 * and then starts loading any pending file queued by switchCache. A cache switch therefore runs
 * save-then-load whatever the save's outcome. Broadcasts for other file names are ignored.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("net.mivorio.dev9576.app166775.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastSaved(filename);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					//load pending file
					service.loadCache(service.pendingFile);
					// loadCache already empties pendingFile when it starts that file; this reset
					// also covers a load it skipped because the same file was already loading.
					service.pendingFile = "";
				}
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastCancelled(filename);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					//load pending file
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					//load pending file
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		}
	}
}
