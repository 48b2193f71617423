package net.mivorio.dev9576.app166775;

import android.webkit.DownloadListener;

/**
 * The downloads of Custompage81795: the file's URL goes to another app (a browser or download manager).
 */
final class PageDownloadListener81795 implements DownloadListener {
	private final Custompage81795 page;

	PageDownloadListener81795(Custompage81795 page) {
		this.page = page;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		IntentLauncher.launch(page, url);
	}
}
