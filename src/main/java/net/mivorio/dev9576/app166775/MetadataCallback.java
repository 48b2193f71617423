package net.mivorio.dev9576.app166775;

/**
 * Receives what MetadataPollTask read from a live stream, on the main thread: the title the stream
 * gives for what is playing now, and the stream's own name as the fallback; either may be null.
 */
public interface MetadataCallback {
	void onMetadata(String streamTitle, String streamName);
}
