/*
 * Answers geolocationAllowed from the owning page's geolocationEnabled flag.
 */
package net.mivorio.dev9576.app166775;

/**
 * The WebChromeClient of Facebook24301.
 */
final class ChromeClient extends PageChromeClient {
	private final Facebook24301 page;

	ChromeClient(Facebook24301 page) {
		this.page = page;
	}

	@Override
	boolean geolocationAllowed() {
		// Read on each call, so a later change to the page's flag takes effect.
		return page.geolocationEnabled;
	}
}
