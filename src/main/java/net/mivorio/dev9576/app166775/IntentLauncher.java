package net.mivorio.dev9576.app166775;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Opens links and store pages in other apps.
 */
public final class IntentLauncher {

	private IntentLauncher() {
	}

	/** Opens url in the app that views it; nothing happens when no app does. */
	public static void launch(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean isAmazonDevice() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isSamsungDevice() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** The Samsung Apps link to the store page of the app packageName. */
	public static String getSamsungAppsUrl(String packageName) {
		return "samsungapps://ProductDetail/" + packageName;
	}

	/** Opens primaryUrl in a store app, or fallbackUrl (the store's web page) when no app opens primaryUrl. */
	public static void openStore(Context context, String primaryUrl, String fallbackUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(primaryUrl));
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent.setData(Uri.parse(fallbackUrl));
		}
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		try {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			// No app handles the link.
		}
	}
}
