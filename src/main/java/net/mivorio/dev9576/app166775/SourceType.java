package net.mivorio.dev9576.app166775;

/**
 * Where a track plays from. A page's track-types array names one per track (case is ignored):
 * URI a remote file (streamed or cached), STREAM a live stream, ASSET a file in the app's assets
 * (in the playlist's folder), FILE a file on the device, FEED a podcast feed whose episodes become
 * the tracks when the playlist is expanded. Any other name counts as URI.
 */
public enum SourceType {
	URI,
	STREAM,
	ASSET,
	FILE,
	FEED;

	static SourceType parse(String name) {
		for (SourceType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return URI;
	}

	public boolean isLive() {
		return this == STREAM;
	}

	/** True for tracks already on the device, which are never downloaded. */
	public boolean isLocal() {
		return this == ASSET || this == FILE;
	}
}
