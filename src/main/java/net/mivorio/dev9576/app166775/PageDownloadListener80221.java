package net.mivorio.dev9576.app166775;

import android.webkit.DownloadListener;

/**
 * The downloads of Custompage80221: the file's URL goes to another app (a browser or download manager).
 */
final class PageDownloadListener80221 implements DownloadListener {
	private final Custompage80221 page;

	PageDownloadListener80221(Custompage80221 page) {
		this.page = page;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		IntentLauncher.launch(page, url);
	}
}
