package net.mivorio.dev9576.app166775;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and tells the listener whether it is gone.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteListener listener;

	DeleteFileTask(DeleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		listener.onDeleteResult(deleted);
	}
}
