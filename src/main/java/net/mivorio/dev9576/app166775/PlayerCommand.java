package net.mivorio.dev9576.app166775;

import java.util.EnumSet;

/**
 * A MediaPlayer call and the wrapper states it is valid in (MediaPlayer's state table).
 */
public enum PlayerCommand {
	NONE(EnumSet.allOf(PlayerState2.class)),
	SET_VOLUME(Sets.ACTIVE),
	SEEK_TO(Sets.PREPARED),
	SET_DATA_SOURCE(EnumSet.of(PlayerState2.IDLE)),
	SET_LOOPING(Sets.ACTIVE),
	IS_PLAYING(Sets.ACTIVE),
	PAUSE(EnumSet.of(PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED)),
	RESET(EnumSet.complementOf(EnumSet.of(PlayerState2.RELEASING, PlayerState2.RELEASED))),
	RELEASE(EnumSet.allOf(PlayerState2.class)),
	GET_CURRENT_POSITION(Sets.ACTIVE),
	PREPARE_ASYNC(EnumSet.of(PlayerState2.INITIALIZED, PlayerState2.STOPPED)),
	START(Sets.PREPARED),
	GET_DURATION(EnumSet.of(PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.STOPPED, PlayerState2.PLAYBACK_COMPLETED));

	private final EnumSet<PlayerState2> allowed;

	PlayerCommand(EnumSet<PlayerState2> allowed) {
		this.allowed = allowed;
	}

	/** Every real command replaces the wrapper's last command; NONE only marks a fresh player. */
	public boolean isTracked() {
		return this != NONE;
	}

	public boolean isAllowedIn(PlayerState2 state) {
		return allowed.contains(state);
	}

	private static final class Sets {
		static final EnumSet<PlayerState2> ACTIVE = EnumSet.of(PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.STOPPED,
				PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED);
		static final EnumSet<PlayerState2> PREPARED = EnumSet.of(PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED,
				PlayerState2.PLAYBACK_COMPLETED);
	}
}
