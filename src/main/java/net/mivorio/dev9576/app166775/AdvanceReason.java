package net.mivorio.dev9576.app166775;

/**
 * Why the playlist moves on: MANUAL (skip) always leaves the track, COMPLETED (the track ended)
 * stays on it when the playlist repeats one track.
 */
public enum AdvanceReason {
	MANUAL,
	COMPLETED
}
