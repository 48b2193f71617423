/*
 * Answers PageChromeClient's geolocationAllowed with Website238691's geolocationEnabled field,
 * read afresh on every call.
 */
package net.mivorio.dev9576.app166775;

/**
 * The WebChromeClient of Website238691.
 */
final class SiteChromeClient238691 extends PageChromeClient {
	private final Website238691 page;

	SiteChromeClient238691(Website238691 page) {
		this.page = page;
	}

	@Override
	boolean geolocationAllowed() {
		return page.geolocationEnabled;
	}
}
