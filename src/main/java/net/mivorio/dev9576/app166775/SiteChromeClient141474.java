/*
 * Answers PageChromeClient's geolocationAllowed with Website141474's geolocationEnabled field,
 * read afresh on every call.
 */
package net.mivorio.dev9576.app166775;

/**
 * The WebChromeClient of Website141474.
 */
final class SiteChromeClient141474 extends PageChromeClient {
	private final Website141474 page;

	SiteChromeClient141474(Website141474 page) {
		this.page = page;
	}

	@Override
	boolean geolocationAllowed() {
		return page.geolocationEnabled;
	}
}
