/*
 * Android service that owns the audio cache store and forwards every CacheStore call to it,
 * returning defaults ("", NONE, -1, false, an empty item) once onDestroy has released the store.
 * Commands arrive through onStartCommand. Downloading, saving and loading are handed to separate
 * services through startService, and their outcomes come back as broadcasts to the three receivers
 * registered in onCreate. Those receivers update the store and the shared state fields here.
 * currentFile, pendingFile, savingFile and loadingFile are written both here and by the receivers,
 * and they order a cache switch: save the current file, then load the pending one. Results are
 * announced again to clients as AudioCache broadcasts.
 */
package net.mivorio.dev9576.app166775;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
	private FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * onCreate replaces this only if it is null or the EMPTY instance; the loader receiver
	 * replaces it with each loaded map.
	 */
	CacheStore cacheStore = new AudioCacheMap();
	
	private AudioCacheSaverReceiver saverReceiver;
	
	private AudioCacheLoaderReceiver loaderReceiver;
	
	CacheListener listener;

	private final Handler handler = new Handler();
	
	/**
	 * File the store was loaded from. saveCache writes only this name, and while it is empty
	 * switchCache loads instead of saving.
	 */
	String currentFile = "";
	
	/**
	 * File requested by switchCache while the current one is being saved; the saver receiver loads
	 * it when that save ends. Empty means nothing is queued.
	 */
	String pendingFile = "";

	boolean saving;
	
	/**
	 * Name of the save in flight, or empty once onCreate or a result has reset it. saveCache
	 * refuses a second save of this name, and the saver receiver ignores results for other names.
	 */
	String savingFile;
	
	boolean loading;
	
	/**
	 * Name of the load in flight; loadCache refuses a second load of it, and the loader receiver
	 * ignores results for other names.
	 */
	String loadingFile;
	
	//CacheStore impl
	
	@Override
	public final String cacheDirectory() {
		return cacheStore != null ? cacheStore.cacheDirectory() : "";
	}

	/**
	 * The listener is kept on the service, not passed to the store; the store's own listener is
	 * set in onCreate and by the loader receiver.
	 */
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setState(String fromUri, CacheState state) {
		if (cacheStore != null)
			cacheStore.setState(fromUri, state);
	}

	@Override
	public final String createPath(String fromUri) {
		return cacheStore != null ? cacheStore.createPath(fromUri) : "";
	}

	@Override
	public final void setDownloaded(String fromUri, boolean downloaded) {
		if (cacheStore != null)
			cacheStore.setDownloaded(fromUri, downloaded);
	}

	@Override
	public final CacheItem getItem(String fromUri) {
		return cacheStore != null ? cacheStore.getItem(fromUri) : CacheItem.empty();
	}

	@Override
	public final void setPath(String fromUri, String path) {
		if (cacheStore != null)
			cacheStore.setPath(fromUri, path);
	}

	@Override
	public final void setProgress(String fromUri, int value) {
		if (cacheStore != null)
			cacheStore.setProgress(fromUri, value);
	}
	
	@Override
	public final void updateItem(String fromUri, int value, CacheState state) {
		if (cacheStore != null)
			cacheStore.updateItem(fromUri, value, state);
	}	
	
	//CacheStore impl
		
	/**
	 * Saves the cache when the service is stopped
	 */
	@Override
	public void onDestroy() {
		// Receivers are unregistered before the final save, so that save's SAVED broadcast no
		// longer reaches this service and no pending file is loaded afterwards.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// savingFile was just reset, so a save of currentFile that was already in flight is
		// started once more here.
		saveCache(currentFile);
		if (cacheStore != null)
			cacheStore.setListener(null);
		// With the store gone, saveCache, loadCache, download and deleteItem do nothing and the
		// getters return defaults.
		cacheStore = null;
	}
	
	/**
	 * Receives commands for this service
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("net.mivorio.dev9576.app166775.AudioCache.action.START")) {
		} else if (action.equals("net.mivorio.dev9576.app166775.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
			// A missing or empty name falls back to the default cache file. saveCache still writes
			// only when the name equals currentFile, so SAVE_CACHE for any other file does
			// nothing.
			if (fileName == null || fileName.length() == 0)
				fileName = "net.mivorio.dev9576.app166775_cache.dat";
			saveCache(fileName);
		} else if (action.equals("net.mivorio.dev9576.app166775.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
			if (fileName == null || fileName.length() == 0)
				fileName = "net.mivorio.dev9576.app166775_cache.dat";
			// This goes straight to loadCache, not switchCache, so the current cache is not saved
			// before the store is replaced.
			loadCache(fileName);
		} else if (action.equals("net.mivorio.dev9576.app166775.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD")) {
			download(intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI"), intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.OVERWRITE", false), intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false));
		} else if (action.equals("net.mivorio.dev9576.app166775.AudioCache.action.DELETE")) {
			deleteItem(intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI"));
		} 
		// START_NOT_STICKY: if the system kills the service it is not restarted until another
		// command arrives.
		return START_NOT_STICKY;
	}

	/**
	 * Creates and registers broadcast receiver
	 */
	@Override
	public void onCreate() {
		// Initialised first because download and deleteItem consult ConnectivityChecker.
		ConnectivityChecker.init(this);
		// A null or shared EMPTY store is swapped for a fresh map, so the listener set next goes
		// onto a map this service owns.
		if (cacheStore == null || cacheStore == AudioCacheMap.EMPTY)
			cacheStore = new AudioCacheMap();
		cacheStore.setListener(new ServiceCacheListener(this));
		//Receives notification for all File download activities
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.CANCELLED");
			filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.ERROR");
			// A filter matches only if it lists every category the intent carries, so broadcasts
			// sent with CATEGORY_DEFAULT need this entry.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, filter);
		}
		//Receives notification for all File saving activities
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.mivorio.dev9576.app166775.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				saving = false;
				savingFile = "";
			}
		}
		//Receives notification for all File loading activities
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.mivorio.dev9576.app166775.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the flagged overload is used; RECEIVER_NOT_EXPORTED limits the receivers to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder wrapping this service.
		return new ServiceBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind for later binds.
		return true; //allow rebuild connection
	}	
	
	/**
	 * Create a task to save the current cache to a file
	 */
	final void saveCache(String filename) {
		// Skipped for an empty name, no store, a file other than the one loaded, or a save of the
		// same file already in flight.
		if (filename != null && filename.length() > 0 && cacheStore != null && filename.equals(currentFile) && !filename.equals(savingFile)) {
			//save the cache
			Intent intent = new Intent(this, AudioCacheSaver.class);
			// The store travels as a parcelable extra, so it must be an AudioCacheMap; any other
			// CacheStore implementation throws ClassCastException here.
			intent.putExtra("net.mivorio.dev9576.app166775.extra.AUDIO_CACHE", (AudioCacheMap)cacheStore);
			intent.putExtra("net.mivorio.dev9576.app166775.extra.FILENAME", filename);
			// Flag and name are set before the saver starts, so a repeat request for the same file
			// in the meantime is rejected.
			saving = true;
			savingFile = filename;
			startService(intent);
		}
	}
	
	/**
	 * Create a task to load a file to the cache
	 */
	final void loadCache(String filename) {
		// Only a load of the same file already in flight is refused. Loading currentFile again is
		// allowed and will replace the store.
		if (filename != null && filename.length() > 0 && cacheStore != null && !filename.equals(loadingFile)) {
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("net.mivorio.dev9576.app166775.extra.FILENAME", filename);
			loading = true;
			loadingFile = filename;
			startService(intent);
			// Once the queued file's load has started, it is no longer pending.
			if (filename.equals(pendingFile))
				pendingFile = "";
		}
	}
	
	/**
	 * Switches the cache to a new file
	 */
	public final void switchCache(String filename) {
		if (filename != null && filename.length() > 0) {
			// Example: with currentFile "a.dat", switchCache("b.dat") queues "b.dat" and saves
			// "a.dat". When SAVED for "a.dat" arrives, the saver receiver loads "b.dat", and
			// LOADED then makes it currentFile. With nothing loaded, the file is loaded at once.
			// Asking for the current file again clears any queued switch.
			if (currentFile == null || currentFile.length() == 0) {
				loadCache(filename);
			} else if (!filename.equals(currentFile)) {
				//save current cache to file
				pendingFile = filename;
				saveCache(currentFile);
			} else {
				pendingFile = "";
			}			
		}
	}
	
	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FILENAME", filename);
		sendBroadcast(intent);
	}	
	
	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FILENAME", filename);
		sendBroadcast(intent);
	}	
	
	/**
	 * This ERROR carries an empty FILE and no ERROR_MESSAGE, so listeners cannot tell which file
	 * failed.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String file, String message) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE", message);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FILE", file);
		sendBroadcast(intent);
	}

	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FILE", file);
		sendBroadcast(intent);
	}	
	
	/**
	 * Sends the AudioCache DOWNLOADING broadcast.
	 */
	final void broadcastDownloading(String from, String to) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", from);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.TO_PATH", to);
		sendBroadcast(intent);
	}	
	
	/**
	 * Sends the AudioCache DELETED broadcast.
	 */
	final void broadcastDeleted(String from, String to) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", from);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.TO_PATH", to);
		sendBroadcast(intent);
	}	
	
	/**
	 * Sends the AudioCache STATUS_CHANGE broadcast.
	 */
	final void broadcastStateChange(String from, CacheState state) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The state travels as its enum name string; a null state throws NullPointerException
		// here.
		intent.putExtra("net.mivorio.dev9576.app166775.extra.STATUS", state.name());
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FILE", from);
		sendBroadcast(intent);
	}	
	
	/**
	 * Sends the AudioCache DOWNLOADED broadcast.
	 */
	final void broadcastDownloaded(String from, String to, boolean autoPlay) {
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", from);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.TO_PATH", to);
		intent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", autoPlay);
		sendBroadcast(intent);
	}
	
	//CacheStore impl
	
	@Override
	public final CacheState getState(String fromUri) {
		return cacheStore != null ? cacheStore.getState(fromUri) : CacheState.NONE;
	}
	
	@Override
	public final String getPath(String fromUri) {
		return cacheStore != null ? cacheStore.getPath(fromUri) : "";
	}

	@Override
	public final String getDisplayName(String fromUri) {
		return cacheStore != null ? cacheStore.getDisplayName(fromUri) : "";
	}

	@Override
	public final int getProgress(String fromUri) {
		return cacheStore != null ? cacheStore.getProgress(fromUri) : -1;
	}

	@Override
	public final boolean isCached(String fromUri) {
		return cacheStore != null ? cacheStore.isCached(fromUri) : false;
	}

	@Override
	public final boolean hasItem(String fromUri) {
		return cacheStore != null ? cacheStore.hasItem(fromUri) : false;
	}
	
	//CacheStore impl
	
	public final boolean download(String from, boolean overwrite, boolean autoPlay) {
		// Returns true when a download was started or an ALREADY_IN_CACHE notice was sent. It
		// returns false for no store, an empty URI, or no connection.
		if (cacheStore != null && from != null && from.length() > 0) {
			if (overwrite || !cacheStore.isCached(from)) {
				//Not cached yet or overwrite requested
				if (ConnectivityChecker.isConnected()) {
					//setup download
					cacheStore.setState(from, CacheState.QUEUED);
					File f = new File(cacheStore.cacheDirectory());
					// Creates the cache directory if it is missing; the boolean result is not
					// checked.
					f.mkdirs();
					String to = cacheStore.createPath(from);
					// The new path is stored first, so TO_PATH below is read back from the store.
					cacheStore.setPath(from, to);
					Intent intent = new Intent(this, FileDownloader.class);
					intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", from);
					intent.putExtra("net.mivorio.dev9576.app166775.extra.TO_PATH", cacheStore.getPath(from));
					intent.putExtra("net.mivorio.dev9576.app166775.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", autoPlay);
					intent.putExtra("net.mivorio.dev9576.app166775.extra.OVERWRITE", false);
					ArrayList<String> unacceptableTypes = new ArrayList<String>();
					unacceptableTypes.add("text/html");
					intent.putStringArrayListExtra("net.mivorio.dev9576.app166775.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
					startService(intent);
				} else
					return false;
			} else {
				String to = cacheStore.getPath(from);
				//check if file exists on the file system
				File f = new File(to);
				// Being cached in the store is not trusted alone; the file must still exist on
				// disk.
				if (f.exists()) {
					//file exists on the device cache
					cacheStore.setState(from, CacheState.READY);
					Intent intent = new Intent();
					intent.setAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", from);
					intent.putExtra("net.mivorio.dev9576.app166775.extra.TO_PATH", to);
					intent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", autoPlay);
					sendBroadcast(intent);
				} else
					return download(from, true, autoPlay);
			}
		} else
			return false;
		return true;
	}
	
	public final boolean deleteItem(String fromUri) {
		// Returns false unless there is a store, a non-empty name, mounted storage and a cached
		// entry. An empty stored path still returns true without changing anything.
		if (cacheStore != null && fromUri != null && fromUri.length() > 0 && ConnectivityChecker.isExternalStorageAvailable() && cacheStore.isCached(fromUri)) {
			String path = cacheStore.getPath(fromUri);
			if (path != null && path.length() > 0) {
				File f = new File(path);
				if (f.exists())
					new DeleteFileTask(new DeleteFileCallback(this, fromUri, path)).execute(path);
				else {
					// The file is already gone, so the entry is only marked not downloaded and
					// READY without starting a task.
					cacheStore.setDownloaded(fromUri, false);
					cacheStore.setState(fromUri, CacheState.READY);
				}
			}
		} else
			return false;
		return true;
	}
	
	public final void cancelDownload(String fromUri) {
		if (cacheStore != null && fromUri != null && fromUri.length() > 0) {
			CacheState state = cacheStore.getState(fromUri);
			// A QUEUED request is left untouched; only a running download can be cancelled.
			if (state == CacheState.QUEUED) {
				//file download request is still queued
			}
			if (state == CacheState.DOWNLOADING) {
				//download request is already running
				Intent intent = new Intent("net.mivorio.dev9576.app166775.FileDownloader.action.CANCEL").setClass(this, FileDownloader.class);
				intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", fromUri);
				startService(intent);
			}
		}
	}	
}
