package net.mivorio.dev9576.app166775;

/**
 * The WebViewClient of Website238593: its refresh spinner shows while a page loads.
 */
final class SiteWebViewClient238593 extends PageLoadClient {
	private final Website238593 page;

	SiteWebViewClient238593(Website238593 page) {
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
