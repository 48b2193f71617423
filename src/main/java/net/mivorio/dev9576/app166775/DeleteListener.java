package net.mivorio.dev9576.app166775;

/**
 * Told whether DeleteFileTask deleted its file.
 */
public interface DeleteListener {
	void onDeleteResult(boolean deleted);
}
