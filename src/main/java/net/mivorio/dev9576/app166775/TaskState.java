package net.mivorio.dev9576.app166775;

/**
 * Where a PlaylistFileTask is: not started, reading or writing, done, or cancelled.
 */
public enum TaskState {
	WAITING,
	ACTIVE,
	FINISHED,
	CANCELLED
}
