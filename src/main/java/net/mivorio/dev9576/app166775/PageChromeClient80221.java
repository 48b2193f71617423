/*
 * Answers each site's location prompt with page.geolocationEnabled as it stands at that moment,
 * never remembering the choice.
 */
package net.mivorio.dev9576.app166775;

/**
 * The WebChromeClient of Custompage80221.
 */
final class PageChromeClient80221 extends PageChromeClient {
	private final Custompage80221 page;

	PageChromeClient80221(Custompage80221 page) {
		this.page = page;
	}

	@Override
	boolean geolocationAllowed() {
		return page.geolocationEnabled;
	}
}
