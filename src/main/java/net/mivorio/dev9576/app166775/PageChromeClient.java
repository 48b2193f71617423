package net.mivorio.dev9576.app166775;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * What the web pages' WebChromeClients share: a site gets the location only where the page allows it.
 */
abstract class PageChromeClient extends WebChromeClient {

	/** The page's geolocationEnabled flag. */
	abstract boolean geolocationAllowed();

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		callback.invoke(origin, geolocationAllowed(), false);
	}
}
