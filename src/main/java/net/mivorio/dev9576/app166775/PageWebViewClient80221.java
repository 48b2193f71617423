package net.mivorio.dev9576.app166775;

/**
 * The WebViewClient of Custompage80221: its refresh spinner shows while a page loads.
 */
final class PageWebViewClient80221 extends PageLoadClient {
	private final Custompage80221 page;

	PageWebViewClient80221(Custompage80221 page) {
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
