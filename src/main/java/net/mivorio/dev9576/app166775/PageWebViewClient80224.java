package net.mivorio.dev9576.app166775;

/**
 * The WebViewClient of Custompage80224: its refresh spinner shows while a page loads.
 */
final class PageWebViewClient80224 extends PageLoadClient {
	private final Custompage80224 page;

	PageWebViewClient80224(Custompage80224 page) {
		this.page = page;
	}

	@Override
	void setLoading(boolean loading) {
		page.isLoading = loading;
		if (loading) {
			page.showRefreshProgress();
		} else {
			page.hideRefreshProgress();
		}
	}
}
