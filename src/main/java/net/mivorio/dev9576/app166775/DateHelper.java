package net.mivorio.dev9576.app166775;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateHelper {

	private DateHelper() {
	}

	/**
	 * Now, as "yyyy-MM-dd HH:mm:ss.SSS" in UTC: text that sorts in time order. RssEntries.LAST_UPDATE
	 * holds this form, so RssService can compare it with the start of a refresh.
	 */
	public static String getCurrentDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
