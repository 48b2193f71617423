/*
 * Answers PageChromeClient's geolocationAllowed with Website238593's geolocationEnabled field,
 * read afresh on every call.
 */
package net.mivorio.dev9576.app166775;

/**
 * The WebChromeClient of Website238593.
 */
final class SiteChromeClient238593 extends PageChromeClient {
	private final Website238593 page;

	SiteChromeClient238593(Website238593 page) {
		this.page = page;
	}

	@Override
	boolean geolocationAllowed() {
		return page.geolocationEnabled;
	}
}
