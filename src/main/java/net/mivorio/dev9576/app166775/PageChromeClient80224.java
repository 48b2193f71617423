/*
 * Answers each site's location prompt with page.geolocationEnabled as it stands at that moment,
 * never remembering the choice.
 */
package net.mivorio.dev9576.app166775;

/**
 * The WebChromeClient of Custompage80224.
 */
final class PageChromeClient80224 extends PageChromeClient {
	private final Custompage80224 page;

	PageChromeClient80224(Custompage80224 page) {
		this.page = page;
	}

	@Override
	boolean geolocationAllowed() {
		return page.geolocationEnabled;
	}
}
