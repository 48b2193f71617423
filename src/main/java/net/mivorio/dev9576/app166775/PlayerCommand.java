/*
 * Pairs each MediaPlayer call with the set of wrapper states it may be made in, so a caller checks
 * isAllowedIn before issuing it. The sets are fixed when the enum loads, and Sets holds the two
 * that several commands share.
 */
package net.mivorio.dev9576.app166775;

import java.util.EnumSet;

/**
 * A MediaPlayer call and the wrapper states it is valid in (MediaPlayer's state table).
 */
public enum PlayerCommand {
	NONE(EnumSet.allOf(MediaPlayerState.class)),
	SET_VOLUME(Sets.ACTIVE),
	SEEK_TO(Sets.PREPARED),
	SET_DATA_SOURCE(EnumSet.of(MediaPlayerState.IDLE)),
	SET_LOOPING(Sets.ACTIVE),
	IS_PLAYING(Sets.ACTIVE),
	PAUSE(EnumSet.of(MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED)),
	/**
	 * RESET passes in every state but the two release states, so ERROR or STOPPED pass and
	 * RELEASED does not.
	 */
	RESET(EnumSet.complementOf(EnumSet.of(MediaPlayerState.RELEASING, MediaPlayerState.RELEASED))),
	RELEASE(EnumSet.allOf(MediaPlayerState.class)),
	GET_CURRENT_POSITION(Sets.ACTIVE),
	PREPARE_ASYNC(EnumSet.of(MediaPlayerState.INITIALIZED, MediaPlayerState.STOPPED)),
	START(Sets.PREPARED),
	GET_DURATION(EnumSet.of(MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.STOPPED, MediaPlayerState.PLAYBACK_COMPLETED));

	private final EnumSet<MediaPlayerState> allowed;

	PlayerCommand(EnumSet<MediaPlayerState> allowed) {
		this.allowed = allowed;
	}

	/** Every real command replaces the wrapper's last command; NONE only marks a fresh player. */
	public boolean isTracked() {
		return this != NONE;
	}

	public boolean isAllowedIn(MediaPlayerState state) {
		return allowed.contains(state);
	}

	/**
	 * These shared sets sit in a nested class because enum constant arguments cannot refer to the
	 * enum's own later static fields, which would be an illegal forward reference.
	 */
	private static final class Sets {
		static final EnumSet<MediaPlayerState> ACTIVE = EnumSet.of(MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.STOPPED,
				MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED);
		static final EnumSet<MediaPlayerState> PREPARED = EnumSet.of(MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.PAUSED,
				MediaPlayerState.PLAYBACK_COMPLETED);
	}
}
