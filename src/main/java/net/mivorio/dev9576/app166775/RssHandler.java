/*
 * Maps RSS 2.0 elements under /rss/channel to RssEntries columns through the FeedSaver. addPaths
 * adds content:encoded only when content is wanted, and enclosure only when the page supports
 * media. handle stores the element text, or an enclosure's url and type attributes.
 */
package net.mivorio.dev9576.app166775;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** RSS 2.0 (and 0.9x): the channel's items; with media support, their enclosures. */
public class RssHandler extends FeedHandler {

	static final String CHANNEL = "/rss/channel";
	static final String ITEM = CHANNEL + "/item";

	private final boolean mediaSupport;

	public RssHandler(boolean mediaSupport) {
		this.mediaSupport = mediaSupport;
	}

	@Override
	String getEntryPath() {
		return ITEM;
	}

	@Override
	void addPaths(List<String> paths, boolean content) {
		// The channel's pubDate goes to setChannelDate rather than to an entry.
		Collections.addAll(paths, CHANNEL + "/pubDate", ITEM + "/title", ITEM + "/link", ITEM + "/guid",
				ITEM + "/description", ITEM + "/pubDate", ITEM + "/" + DC + "date");
		if (content) {
			paths.add(ITEM + "/" + CONTENT + "encoded");
		}
		if (mediaSupport) {
			paths.add(ITEM + "/enclosure");
		}
	}

	@Override
	void handle(String path, Map<String, String> attributes, String text, FeedSaver saver) {
		switch (path) {
			case CHANNEL + "/pubDate":
				saver.setChannelDate(text);
				break;
			case ITEM + "/title":
				saver.set(RssEntries.TITLE, text);
				break;
			case ITEM + "/link":
				saver.set(RssEntries.LINK, text);
				break;
			case ITEM + "/guid":
				saver.set(RssEntries.GUID, text);
				break;
			case ITEM + "/description":
				saver.set(RssEntries.DESCRIPTION, text);
				break;
			// An item's pubDate and its dc:date both fill the DATE column.
			case ITEM + "/pubDate":
			case ITEM + "/" + DC + "date":
				saver.set(RssEntries.DATE, text);
				break;
			case ITEM + "/" + CONTENT + "encoded":
				saver.set(RssEntries.CONTENT, text);
				break;
			case ITEM + "/enclosure":
				// An enclosure's data is in its attributes rather than its text; an absent
				// attribute comes through as null.
				saver.setMedia(attributes.get("url"), attributes.get("type"));
				break;
			default:
				// Any other path goes to FeedHandler's own handling.
				super.handle(path, attributes, text, saver);
		}
	}
}
