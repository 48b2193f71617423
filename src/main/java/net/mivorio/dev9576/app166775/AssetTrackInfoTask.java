/*
 * On a background thread, opens a MediaMetadataRetriever over the asset's byte range and builds a
 * MetadataResult from its title, artist, album, writer, year and genre tags. onPostExecute then
 * hands that result to the listener on the main thread, and onCancelled drops the listener so a
 * cancelled task reports nothing.
 */
package net.mivorio.dev9576.app166775;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of an asset file (an AssetFileDescriptor, closed afterwards) on a background thread
 * and hands them to the listener unless the task was cancelled, as MetadataTask does for a path.
 */
public final class AssetTrackInfoTask extends AsyncTask implements CancelableTask {
	private MetadataListener listener;

	public AssetTrackInfoTask(MetadataListener listener) {
		this.listener = listener;
	}

	protected final Object doInBackground(Object[] params) {
		AssetFileDescriptor file = (AssetFileDescriptor) params[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The start offset and length limit reading to this asset's slice of the descriptor's
			// file.
			retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new MetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setWriter(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER))
					.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
		} catch (RuntimeException e) {
			// A runtime failure, such as unreadable data, yields an empty result instead of
			// failing the task.
			e.printStackTrace();
			return MetadataResult.empty();
		} finally {
			try {
				// The retriever is released and the descriptor closed however the try ends; a
				// failing close is only printed.
				retriever.release();
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected final void onCancelled() {
		listener = null;
	}

	protected final void onPostExecute(Object value) {
		// Both checks are needed: the listener may already be cleared, or the task cancelled after
		// finishing.
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded((MetadataResult) value);
		}
	}
}
