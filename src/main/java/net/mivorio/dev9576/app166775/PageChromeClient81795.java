package net.mivorio.dev9576.app166775;

/**
 * The WebChromeClient of Custompage81795.
 */
final class PageChromeClientC extends PageChromeClient {
	private final Custompage81795 page;

	PageChromeClientC(Custompage81795 page) {
		this.page = page;
	}

	@Override
	boolean geolocationAllowed() {
		return page.geolocationEnabled;
	}
}
