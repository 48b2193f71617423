package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Texts for playback times, progress and download sizes.
 */
public final class TimeFormat {
	private TimeFormat() {
	}

	/** "m:ss", or "h:mm:ss" from one hour on; 65000 ms gives "1:05". */
	public static String formatMillis(int millis) {
		return formatSeconds(millis / 1000);
	}

	public static String formatSeconds(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		int secs = seconds % 60;
		return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, secs) : String.format("%d:%02d", minutes, secs);
	}

	/** The share of the duration played, e.g. 90 of 180 seconds gives "50%". */
	public static String formatPercent(int positionSeconds, int durationSeconds) {
		return (durationSeconds > 0 ? positionSeconds * 100 / durationSeconds : 0) + "%";
	}

	/** Fills a format with two sizes, e.g. "%1$s of %2$s" gives "1.0 MB of 2.0 MB". */
	public static String formatDownloadProgress(Context context, long bytes, long totalBytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes), Formatter.formatFileSize(context, totalBytes));
	}

	public static String formatDownloadSize(Context context, long bytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes));
	}

	/** A byte count in kilobytes, so that the sizes of large files fit a ProgressBar's int. */
	public static int toProgressValue(long bytes) {
		return (int) (bytes / 1024L);
	}
}
