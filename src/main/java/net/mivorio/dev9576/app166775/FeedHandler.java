package net.mivorio.dev9576.app166775;

import java.util.List;
import java.util.Map;

/**
 * One feed format for FeedHelper.addHandlers: the element that holds an entry and the elements whose
 * data the handler reads. Paths are written as com.a.a.a.b reads them.
 */
public abstract class FeedHandler {

	static final String DC = "{http://purl.org/dc/elements/1.1/}";
	static final String CONTENT = "{http://purl.org/rss/1.0/modules/content/}";
	static final String MEDIA = "{http://search.yahoo.com/mrss/}";

	/** Path of the element that holds one entry; null for a handler of channel data only. */
	abstract String getEntryPath();

	/** Adds the paths of the elements this handler reads; content: the entries' full content too. */
	abstract void addPaths(List<String> paths, boolean content);

	/**
	 * An element of a path has ended: hands its data to saver. Here, the Media RSS elements that
	 * FeedHelper adds under the entry.
	 */
	void handle(String path, Map<String, String> attributes, String text, FeedSaver saver) {
		if (path.endsWith("/" + MEDIA + "content")) {
			saver.setMedia(attributes.get("url"), attributes.get("type"));
		} else if (path.endsWith("/" + MEDIA + "description")) {
			saver.set(RssEntries.DESCRIPTION, text);
		}
	}
}
