package net.mivorio.dev9576.app166775;

/**
 * The step and outcome of a playlist manager's LOAD, EXPAND and SAVE work, stored by name in its
 * preferences and sent by name in its broadcasts.
 */
public enum LoadStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
