package net.mivorio.dev9576.app166775;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Turns a page's track entries into tracks: an entry of type FEED is fetched and gives one track per
 * episode (title, audio url, date, description, duration), any other entry is one track. The work
 * runs once, on the caller's (worker) thread, and another thread may cancel it; what it collects,
 * with the playlist's header fields, is kept in its ItemBuilder.
 */
class ItemSource {
	final ItemBuilder entries = new ItemBuilder(this, (byte) 0);
	private volatile boolean pending = true;
	private volatile boolean active;
	private volatile boolean cancelled;

	public final boolean isPending() {
		return pending;
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void cancel() {
		cancelled = true;
	}

	/** Adds the entries' tracks; false when cancelled or a feed could not be read. */
	final boolean addEntries(String[] files, String[] titles, String[] descriptions, String[] types) {
		pending = false;
		active = true;
		try {
			for (int i = 0; i < files.length && !cancelled; i++) {
				SourceType type = SourceType.parse(i < types.length ? types[i] : "");
				if (type == SourceType.FEED) {
					addFeed(files[i]);
				} else {
					AudioItemBuilder item = new AudioItemBuilder();
					item.url = files[i];
					item.title = i < titles.length ? titles[i] : "";
					item.trackDescription = i < descriptions.length ? descriptions[i] : "";
					item.sourceType = type;
					entries.items.add(item.build());
				}
			}
			return !cancelled;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			active = false;
		}
		return false;
	}

	/**
	 * Reads an RSS feed (the parser works with namespaces, so itunes:duration is "duration"); an item
	 * without an audio enclosure is left out.
	 */
	private void addFeed(String feedUrl) throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		InputStream in = connection.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			AudioItemBuilder item = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG && "item".equals(tag)) {
					item = new AudioItemBuilder();
				} else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
					if (item != null && item.url.length() > 0) {
						entries.items.add(item.build());
					}
					item = null;
				} else if (event == XmlPullParser.START_TAG && item != null) {
					if ("enclosure".equals(tag)) {
						String url = parser.getAttributeValue(null, "url");
						item.url = url != null ? url : "";
					} else if ("title".equals(tag)) {
						item.title = parser.nextText().trim();
					} else if ("pubDate".equals(tag)) {
						item.publicationDate = parser.nextText().trim();
					} else if ("description".equals(tag)) {
						item.trackDescription = parser.nextText().trim();
					} else if ("duration".equals(tag)) {
						item.duration = toSeconds(parser.nextText().trim());
					}
				}
			}
		} finally {
			in.close();
			connection.disconnect();
		}
	}

	/** "1:02:03", "2:03" or "123" in seconds; 0 when it is none of them. */
	private static int toSeconds(String text) {
		int seconds = 0;
		try {
			for (String part : text.split(":")) {
				seconds = seconds * 60 + Integer.parseInt(part);
			}
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		return seconds;
	}
}
