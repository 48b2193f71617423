package net.mivorio.dev9576.app166775;

/**
 * Told of each state change of a cache entry.
 */
public interface CacheListener {
	void onStateChanged(String uri, CacheState state);
}
