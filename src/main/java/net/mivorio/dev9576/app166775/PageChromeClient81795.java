/*
 * Answers each site's location prompt with page.geolocationEnabled as it stands at that moment,
 * never remembering the choice.
 */
package net.mivorio.dev9576.app166775;

/**
 * The WebChromeClient of Custompage81795.
 */
final class PageChromeClient81795 extends PageChromeClient {
	private final Custompage81795 page;

	PageChromeClient81795(Custompage81795 page) {
		this.page = page;
	}

	@Override
	boolean geolocationAllowed() {
		return page.geolocationEnabled;
	}
}
