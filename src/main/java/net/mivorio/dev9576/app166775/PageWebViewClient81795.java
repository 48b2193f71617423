package net.mivorio.dev9576.app166775;

/**
 * The WebViewClient of Custompage81795: its refresh spinner shows while a page loads.
 */
final class PageWebViewClient81795 extends PageLoadClient {
	private final Custompage81795 page;

	PageWebViewClient81795(Custompage81795 page) {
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
