package net.mivorio.dev9576.app166775;

/**
 * The audio cache: per URL the state, local path, downloaded flag and saved playback position.
 * AudioCacheMap holds it; AudioCacheService forwards to its current map.
 */
public interface CacheStore {
	String cacheDirectory();

	void setListener(CacheListener listener);

	/** Adds an entry for uri when there is none. */
	void setState(String uri, CacheState state);

	/** Local file path, inside cacheDirectory(), for the download of uri. */
	String createPath(String uri);

	void setDownloaded(String uri, boolean downloaded);

	CacheItem getItem(String uri);

	void setPath(String uri, String path);

	/** Saves the playback position (ms) of uri. */
	void setProgress(String uri, int progress);

	void updateItem(String uri, int progress, CacheState state);

	CacheState getState(String uri);

	String getPath(String uri);

	String getDisplayName(String uri);

	/** Saved playback position (ms), -1 when uri has no entry. */
	int getProgress(String uri);

	/** True when uri has an entry whose file was fully downloaded. */
	boolean isCached(String uri);

	boolean hasItem(String uri);
}
