package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and storage checks for the cache. The network check needs the application context,
 * which AudioCacheService hands over in onCreate.
 */
public final class ConnectivityChecker {
	private static Context context;

	static void init(Context context) {
		ConnectivityChecker.context = context.getApplicationContext();
	}

	/**
	 * True when some network is connected.
	 */
	public static boolean isConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when external storage, which holds the cache directory, is mounted for writing.
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
