package net.mivorio.dev9576.app166775;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates feeds and tags give: RFC 822 (RSS pubDate), ISO 8601, a plain date or a year.
 */
public final class DateParser {
	private static final String[] PATTERNS = { "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "d MMM yyyy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd", "yyyy" };

	private DateParser() {
	}

	/** The date, or null when the text matches none of the patterns. */
	public static Date parse(String text) {
		if (text != null) {
			text = text.trim();
			for (String pattern : PATTERNS) {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				format.setLenient(false);
				try {
					return format.parse(text);
				} catch (ParseException e) {
					// try the next pattern
				}
			}
		}
		return null;
	}
}
