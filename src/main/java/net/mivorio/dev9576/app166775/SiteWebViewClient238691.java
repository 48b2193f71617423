package net.mivorio.dev9576.app166775;

/**
 * The WebViewClient of Website238691: its refresh spinner shows while a page loads.
 */
final class SiteWebViewClient238691 extends PageLoadClient {
	private final Website238691 page;

	SiteWebViewClient238691(Website238691 page) {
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
