/*
 * Maps ordinals of LoadStatus and RepeatMode constants to case numbers 1 to 3 for switches to
 * branch on. Each slot is set in its own try block, so a missing constant leaves its slot at 0 and
 * the other slots still get filled.
 */
package net.mivorio.dev9576.app166775;

/**
 * Case indices for switches over playlist errors and repeat modes.
 */
final class PlaybackSwitchMap {

	static final int[] errorSwitchMap = new int[LoadStatus.values().length];
	static final int[] repeatModeSwitchMap;
	
    static {
		try {
			errorSwitchMap[LoadStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			errorSwitchMap[LoadStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			errorSwitchMap[LoadStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		repeatModeSwitchMap = new int[RepeatMode.values().length];
		try {
			repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
    }
	
}
