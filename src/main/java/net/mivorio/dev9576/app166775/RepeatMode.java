package net.mivorio.dev9576.app166775;

/**
 * What happens at the end of a track: OFF plays on and stops after the last track, ONE_TRACK plays
 * the same track again, ALL_TRACKS starts the playlist over after the last track.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
