package net.mivorio.dev9576.app166775;

/**
 * The order Playlist.next and previous walk the tracks in: by index, through a shuffled order that
 * visits each track once, or a random track each time.
 */
public enum PlayOrder {
	SEQUENTIAL,
	SHUFFLE,
	RANDOM
}
