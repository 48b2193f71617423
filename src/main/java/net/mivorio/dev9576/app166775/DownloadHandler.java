package net.mivorio.dev9576.app166775;

import android.webkit.DownloadListener;

/**
 * The downloads of Facebook24301: the file's URL goes to another app (a browser or download manager).
 */
final class DownloadHandler implements DownloadListener {
	private final Facebook24301 page;

	DownloadHandler(Facebook24301 page) {
		this.page = page;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		IntentLauncher.launch(page, url);
	}
}
