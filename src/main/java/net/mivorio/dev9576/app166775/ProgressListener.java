package net.mivorio.dev9576.app166775;

/**
 * Passes the byte count of a running download on as FileDownloader PROGRESS broadcasts; the
 * downloader sets cancelled to stop the transfer.
 */
final class ProgressListener {
	private final FileDownloader downloader;
	private final String fromUri;
	volatile boolean cancelled;

	ProgressListener(FileDownloader downloader, String fromUri) {
		this.downloader = downloader;
		this.fromUri = fromUri;
	}

	/**
	 * totalBytes is -1 when the server sends no length.
	 */
	void onProgress(long bytes, long totalBytes) {
		downloader.broadcastProgress(fromUri, bytes, totalBytes);
	}
}
