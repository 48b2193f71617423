package net.mivorio.dev9576.app166775;

/**
 * The WebViewClient of Custompage81795: its refresh spinner shows while a page loads.
 */
final class PageWebViewClientC extends PageLoadClient {
	private final Custompage81795 page;

	PageWebViewClientC(Custompage81795 page) {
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
