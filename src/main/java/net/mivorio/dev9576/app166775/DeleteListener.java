package net.mivorio.dev9576.app166775;

/**
 * Told whether FileCheckTask deleted its file.
 */
public interface DeleteListener {
	void onDeleteResult(boolean deleted);
}
