package net.mivorio.dev9576.app166775;

/**
 * The WebViewClient of Website141474: its refresh spinner shows while a page loads.
 */
final class SiteWebViewClient141474 extends PageLoadClient {
	private final Website141474 page;

	SiteWebViewClient141474(Website141474 page) {
		this.page = page;
	}

	@Override
	void setLoading(boolean loading) {
		page.progressVisible = loading;
		if (loading) {
			page.showRefreshProgress();
		} else {
			page.hideRefreshProgress();
		}
	}
}
