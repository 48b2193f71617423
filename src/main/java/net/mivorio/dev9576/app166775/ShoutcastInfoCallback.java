package net.mivorio.dev9576.app166775;

/**
 * Receives what TrackInfoAsyncTask read of a live stream's status, on the main thread.
 */
public interface ShoutcastInfoCallback {
	void onInfoReceived(StreamMetadata info);
}
