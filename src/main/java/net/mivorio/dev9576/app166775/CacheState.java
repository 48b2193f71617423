package net.mivorio.dev9576.app166775;

import android.content.Context;

/**
 * State of one cached episode: download progress (QUEUED .. ERROR, READY once the file is idle on
 * disk) or the mirrored player state (PLAYING .. STOPPED). NONE means the cache holds no entry.
 */
public enum CacheState {
	NONE(R.string.cache_state_none),
	READY(R.string.cache_state_ready),
	QUEUED(R.string.cache_state_queued),
	DOWNLOADING(R.string.cache_state_downloading),
	DOWNLOADED(R.string.cache_state_downloaded),
	CANCELLED(R.string.cache_state_cancelled),
	ERROR(R.string.cache_state_error),
	PLAYING(R.string.cache_state_playing),
	STREAMING(R.string.cache_state_streaming),
	PAUSED(R.string.cache_state_paused),
	STOPPED(R.string.cache_state_stopped);

	private final int label;

	private CacheState(int label) {
		this.label = label;
	}

	/**
	 * The text a status line shows for this state.
	 */
	public String getLabel(Context context) {
		return context.getString(label);
	}
}
