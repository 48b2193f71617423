package net.mivorio.dev9576.app166775;

import android.net.Uri;
import android.provider.BaseColumns;

/** The stored entries of the RSS feeds, one row per entry and channel (RssEntriesProvider). */
public final class RssEntries implements BaseColumns {

	public static final String AUTHORITY = "net.mivorio.dev9576.app166775.rss";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/entries");

	public static final String CHANNEL_ID = "channel_id";
	/** The entry's key within its channel: its guid or id, else its link, else its title. */
	public static final String GUID = "guid";
	public static final String TITLE = "title";
	public static final String LINK = "link";
	/** The entry's date as the feed gives it. */
	public static final String DATE = "date";
	public static final String DESCRIPTION = "description";
	public static final String CONTENT = "content";
	public static final String MEDIA_URL = "media_url";
	public static final String MEDIA_TYPE = "media_type";
	/** Place of the entry in the feed at its last refresh; the list is in this order. */
	public static final String POSITION = "position";
	/** When a refresh last wrote the row, in DateHelper.getCurrentDate()'s form. */
	public static final String LAST_UPDATE = "last_update";

	private RssEntries() {
	}
}
