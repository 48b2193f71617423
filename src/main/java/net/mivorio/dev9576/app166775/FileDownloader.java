/*
 * An IntentService that downloads one URL to a local file for each queued intent and reports each
 * stage by broadcast: DOWNLOADING, PROGRESS, DOWNLOADED, ERROR or CANCELLED, each carrying the
 * source URI. onHandleIntent reads the extras and calls download, which resolves the target file,
 * holds a Wi-Fi lock and streams the response through HttpDownloader with a ProgressListener.
 * Cancel requests arrive through onStartCommand on the main thread while a download runs on the
 * worker thread, so the two share the volatile cancelled flag, the listener's own flag and
 * currentUri, which lets a cancel be matched to the job in progress.
 */
package net.mivorio.dev9576.app166775;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	
	ProgressListener progressListener;
	/**
	 * Volatile because onStartCommand and onDestroy write it on the main thread while
	 * onHandleIntent reads it on the worker thread; nothing in this class sets it back to false.
	 */
	private volatile boolean cancelled;
	private volatile String currentUri;
	
	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the target file, returns null when from or to is null or an IOException occurs, and
	 * throws IllegalArgumentException when a directory target gives no filename.
	 */
	private File download(String from, String to, String acceptHeader, Collection unacceptableContentTypes, boolean overwrite) {
		if ((from == null) || (to == null)) return null;
		
		File file = new File(to);
		if(file.isDirectory()) {
			// When to is a directory, the name comes from the URL; a URL whose path ends in b.pdf
			// with to set to /sdcard/dl gives /sdcard/dl/b.pdf.
			String filename = URLUtil.guessFileName(from, null, null);
			if (filename == null) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			file = new File(file, filename);
		}

		// With overwrite off, an existing file counts as success: no broadcast is sent and nothing
		// is fetched.
		if(!overwrite && file.exists()) return file;	// Local file exists, so no further work is required.
		
		WifiManager.WifiLock wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "Appmaker-FileDownloader");
		
		try {
			if (wifiLock != null) {
				// Not reference counted, so the single release in finally frees it; if acquire is
				// unsupported, the error is logged and the download goes on without the lock.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch(UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
			
			// Broadcast download started event
			String toPath = file.getAbsolutePath();
			// DOWNLOADING is sent before connecting and carries the resolved absolute path, which
			// can differ from the requested to.
			Intent intentMessage = new Intent();
			intentMessage.setAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.DOWNLOADING");
			intentMessage.addCategory(Intent.CATEGORY_DEFAULT);
			intentMessage.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", from);
			intentMessage.putExtra("net.mivorio.dev9576.app166775.extra.TO_PATH", toPath);
			sendBroadcast(intentMessage);

			//Fetch the file
			progressListener = new ProgressListener(this, from);
			if (from == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			// Opens the connection with two timeouts of 30 000 and 60 000 ms.
			HttpURLConnection connection = HttpDownloader.openConnection(from, acceptHeader, null, 30 * 1000, 60 * 1000);
			if (connection != null) {
				if (unacceptableContentTypes != null && HttpDownloader.hasUnacceptableContentType(connection, unacceptableContentTypes)) {
					connection.disconnect();
					// Rejected content types take the IOException path below, so they give an
					// ERROR broadcast and a null result.
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				HttpDownloader.downloadTo(connection, file, progressListener);
			}
		} catch(IOException e) {
			// Only IOException is caught here; any other exception passes up, but finally still
			// frees the lock.
			e.printStackTrace();
			broadcastError(from, e.getMessage());
			file = null;
		} finally {
			// isHeld is checked because acquire may have failed or been skipped.
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
		
		return file;
	}

	private void broadcastCancelled(String from) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", from);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void broadcastError(String from, String message) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", from);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}
	
	final void broadcastProgress(String from, long progressBytes, long totalBytes) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", from);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.PROGRESS_BYTES", progressBytes);
		// Both byte counts are sent as long extras.
		intent.putExtra("net.mivorio.dev9576.app166775.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		// Also sets the listener's flag, for a download that is still running when the service is
		// destroyed.
		if (progressListener != null) progressListener.cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cancel intents take effect in onStartCommand; when one reaches the work queue it is
		// skipped here.
		if ("net.mivorio.dev9576.app166775.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
		currentUri = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
		String toPath = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.TO_PATH");
		String accept = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableContentTypes = intent.getStringArrayListExtra("net.mivorio.dev9576.app166775.extra.UNACCEPTABLE_MIME_TYPES");
		// When the OVERWRITE extra is absent, an existing file is replaced.
		boolean overwrite = intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.OVERWRITE", true);

		if (currentUri != null && toPath != null) {
			File fullPath = download(currentUri, toPath, accept, unacceptableContentTypes, overwrite);
			
			// The flag is checked after download returns, so a cancelled job sends CANCELLED and
			// never DOWNLOADED, even if a file came back.
			if(cancelled) {
				broadcastCancelled(currentUri);
			} else {
				if(fullPath != null) {
					// Broadcast download completed event
					boolean autoplay = intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);
					String filePath = fullPath.getAbsolutePath();
					Intent intentMessage = new Intent();
					intentMessage.setAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.DOWNLOADED");
					intentMessage.addCategory(Intent.CATEGORY_DEFAULT);
					intentMessage.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", currentUri);
					intentMessage.putExtra("net.mivorio.dev9576.app166775.extra.TO_PATH", filePath);
					intentMessage.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", autoplay);
					sendBroadcast(intentMessage);
				}
			}
		} else {
			// The URI in this broadcast may be null when it was the missing parameter.
			broadcastError(currentUri, this.getString(R.string.error_invalid_parameters));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		//Check to see if the action is to cancel a current download job
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("net.mivorio.dev9576.app166775.FileDownloader.action.CANCEL")) {
				String from = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
				// A cancel with no FROM_URI stops whatever is current; one with a URI acts only if
				// it equals currentUri, and an empty string never matches.
				if (from == null || (from.length() > 0 && from.equals(currentUri))) {
					cancelled = true;
					if (progressListener != null) progressListener.cancelled = true;
					broadcastCancelled(currentUri);
					stopSelf();
				}
			}
		}
		// Every intent, cancel ones included, is still passed to super and queued; onHandleIntent
		// then skips the cancel ones.
		return super.onStartCommand(intent, flags, startId);
	} 

}
