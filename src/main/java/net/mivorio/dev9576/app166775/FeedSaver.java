package net.mivorio.dev9576.app166775;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parser's user object during a refresh: the rules hand it the data of each entry, and it
 * writes each entry to RssEntries when the entry's element ends, keyed by channel and GUID, so that a
 * refresh updates the stored entry. Every row it writes gets a new LAST_UPDATE.
 */
public class FeedSaver {

	private static final Pattern IMAGE = Pattern.compile("<img[^>]+src=[\"']([^\"']+)", Pattern.CASE_INSENSITIVE);

	private final ContentResolver resolver;
	private final long channelId;
	private final boolean media;
	private final boolean pinterest;

	private ContentValues entry;
	private int position;
	private String channelDate;

	/**
	 * media: store the entries' media; pinterest: the feed's entries carry their picture as an image
	 * in the description, which is then stored as their media.
	 */
	public FeedSaver(ContentResolver resolver, long channelId, boolean media, boolean pinterest) {
		this.resolver = resolver;
		this.channelId = channelId;
		this.media = media;
		this.pinterest = pinterest;
	}

	void startEntry() {
		entry = new ContentValues();
	}

	/** Sets a column of the current entry, unless it has a value already; blank text is skipped. */
	void set(String column, String value) {
		if (entry != null && value != null && value.trim().length() > 0 && !entry.containsKey(column)) {
			entry.put(column, value.trim());
		}
	}

	void setMedia(String url, String type) {
		if (media) {
			set(RssEntries.MEDIA_URL, url);
			set(RssEntries.MEDIA_TYPE, type);
		}
	}

	/** The feed's own date: the date of its entries that give none. */
	void setChannelDate(String date) {
		if (channelDate == null && date != null && date.trim().length() > 0) {
			channelDate = date.trim();
		}
	}

	void endEntry() {
		ContentValues values = entry;
		entry = null;
		if (values == null) {
			return;
		}
		String key = values.containsKey(RssEntries.GUID) ? values.getAsString(RssEntries.GUID)
				: values.containsKey(RssEntries.LINK) ? values.getAsString(RssEntries.LINK) : values.getAsString(RssEntries.TITLE);
		if (key == null) {
			return;
		}
		values.put(RssEntries.GUID, key);
		if (!values.containsKey(RssEntries.DATE) && channelDate != null) {
			values.put(RssEntries.DATE, channelDate);
		}
		if (pinterest && !values.containsKey(RssEntries.MEDIA_URL) && values.containsKey(RssEntries.DESCRIPTION)) {
			Matcher image = IMAGE.matcher(values.getAsString(RssEntries.DESCRIPTION));
			if (image.find()) {
				values.put(RssEntries.MEDIA_URL, image.group(1));
				values.put(RssEntries.MEDIA_TYPE, "image");
			}
		}
		values.put(RssEntries.CHANNEL_ID, channelId);
		values.put(RssEntries.POSITION, position++);
		values.put(RssEntries.LAST_UPDATE, DateHelper.getCurrentDate());
		String[] args = new String[] { String.valueOf(channelId), key };
		if (resolver.update(RssEntries.CONTENT_URI, values, RssEntries.CHANNEL_ID + " = ? AND " + RssEntries.GUID + " = ?", args) == 0) {
			resolver.insert(RssEntries.CONTENT_URI, values);
		}
	}
}
