/*
 * Turns the file downloader's broadcasts into store updates on the owning service and announces
 * them again as AudioCache broadcasts. Each handled action reads FROM_URI and acts only when it is
 * non-empty and the store already has an item for it, so downloads that the store does not know
 * about are ignored. DOWNLOADING and DOWNLOADED set the state and relay the target path. CANCELLED
 * only sets the state. ERROR sets the state and sends an error notice with or without a message.
 * The store is read from service.cacheStore at each broadcast, so it follows any replacement made
 * by the loader receiver.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// DOWNLOADING is handled inside a negated DOWNLOADED test, and the chain below checks the
		// other three actions. Each action therefore runs at most one branch.
		if (!"net.mivorio.dev9576.app166775.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			if ("net.mivorio.dev9576.app166775.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String from = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
				if (from != null && from.length() > 0 && service.cacheStore.hasItem(from)) {
					String to = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.TO_PATH");
					service.cacheStore.setState(from, CacheState.DOWNLOADING);
					service.broadcastDownloading(from, to);
				}
			}
		}
		if ("net.mivorio.dev9576.app166775.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String from = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			if (from != null && from.length() > 0 && service.cacheStore.hasItem(from)) {
				String to = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.TO_PATH");
				service.cacheStore.setDownloaded(from, true);
				service.cacheStore.setState(from, CacheState.DOWNLOADED);
				// The AUTOPLAY value given to the original request is passed on, defaulting to
				// false.
				boolean autoPlay = intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);
				service.broadcastDownloaded(from, to, autoPlay);
			}
		} else if ("net.mivorio.dev9576.app166775.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String from = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			if (from != null && from.length() > 0 && service.cacheStore.hasItem(from)) {
				service.cacheStore.setState(from, CacheState.CANCELLED);
			}
		} else if ("net.mivorio.dev9576.app166775.FileDownloader.broadcast.ERROR".equals(action)) {
			String from = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			if (from != null && from.length() > 0 && service.cacheStore.hasItem(from)) {
				service.cacheStore.setState(from, CacheState.ERROR);
				String error = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
				// With a message the ERROR broadcast carries it in ERROR_MESSAGE and the URI in
				// FILE; without one it is sent with an empty FILE.
				if (error != null && error.length() > 0)
					service.broadcastErrorMessage(from, error);
				else
					service.broadcastError();
			}
		}
	}
}
