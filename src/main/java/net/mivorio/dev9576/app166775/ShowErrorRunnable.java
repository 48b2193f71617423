package net.mivorio.dev9576.app166775;

import android.widget.Toast;

/** Shows an error of RssService as a toast; posted to the main thread. */
public class ShowErrorRunnable implements Runnable {

	private final RssService service;
	private final String message;

	public ShowErrorRunnable(RssService service, String message) {
		this.service = service;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(service, message, Toast.LENGTH_LONG).show();
	}
}
