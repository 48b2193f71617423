/*
 * Applies the cache loader's result broadcasts to the service that owns this receiver. A LOADED
 * result for the file the service is currently loading replaces the service's store with the map
 * carried in the intent. CANCELLED and ERROR only relay a notice. Every handled case then clears
 * the loading flag and name. Broadcasts naming any other file are ignored, so a result from a
 * superseded load cannot overwrite the service's state.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("net.mivorio.dev9576.app166775.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFile)) {
				service.currentFile = filename;
				// The map from the intent becomes the store, and currentFile was set just before
				// it. The store gets a listener wrapping this receiver before clients are told of
				// the load, in place of the service listener that onCreate put on the first map.
				service.cacheStore = (AudioCacheMap)intent.getParcelableExtra("net.mivorio.dev9576.app166775.extra.AUDIO_CACHE");
				// When the loaded file is the one switchCache queued, the queue is cleared so the
				// saver receiver will not start loading it again.
				if (filename.equals(service.pendingFile))
					service.pendingFile = "";
				service.cacheStore.setListener(new ReceiverCacheListener(this));
				service.broadcastLoaded(filename);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFile)) {
				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
