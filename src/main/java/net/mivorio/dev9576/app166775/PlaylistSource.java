package net.mivorio.dev9576.app166775;

/**
 * Where a playlist's tracks came from; MANUAL is a list given by the app's own track arrays.
 */
public enum PlaylistSource {
	MANUAL
}
