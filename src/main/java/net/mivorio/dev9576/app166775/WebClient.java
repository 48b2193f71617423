package net.mivorio.dev9576.app166775;

/**
 * The WebViewClient of Facebook24301: its refresh spinner shows while a page loads.
 */
final class WebClient extends PageLoadClient {
	private final Facebook24301 page;

	WebClient(Facebook24301 page) {
		this.page = page;
	}

	@Override
	void setLoading(boolean loading) {
		page.refreshPending = loading;
		if (loading) {
			page.showProgress();
		} else {
			page.hideProgress();
		}
	}
}
