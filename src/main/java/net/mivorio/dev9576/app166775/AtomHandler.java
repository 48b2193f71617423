/*
 * Handles Atom feeds. getEntryPath and addPaths name the element paths this handler works on, and
 * handle turns each such element's attributes and text into FeedSaver calls; any other path goes
 * to FeedHandler.handle.
 */
package net.mivorio.dev9576.app166775;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Atom 1.0: the feed's entries; a link of rel "enclosure" is the entry's media. */
public class AtomHandler extends FeedHandler {

	/**
	 * Each path step carries a "{namespace}" prefix, so an entry title is
	 * "/{ns}feed/{ns}entry/{ns}title".
	 */
	static final String ATOM = "{http://www.w3.org/2005/Atom}";
	static final String FEED = "/" + ATOM + "feed";
	static final String ENTRY = FEED + "/" + ATOM + "entry";

	@Override
	String getEntryPath() {
		return ENTRY;
	}

	@Override
	void addPaths(List<String> paths, boolean content) {
		Collections.addAll(paths, FEED + "/" + ATOM + "updated", ENTRY + "/" + ATOM + "title", ENTRY + "/" + ATOM + "link",
				ENTRY + "/" + ATOM + "id", ENTRY + "/" + ATOM + "published", ENTRY + "/" + ATOM + "updated",
				ENTRY + "/" + ATOM + "summary");
		// The full content element is only asked for when the caller wants content.
		if (content) {
			paths.add(ENTRY + "/" + ATOM + "content");
		}
	}

	@Override
	void handle(String path, Map<String, String> attributes, String text, FeedSaver saver) {
		// The case labels are valid because concatenations of static final String constants are
		// compile-time constants.
		switch (path) {
			case FEED + "/" + ATOM + "updated":
				saver.setChannelDate(text);
				break;
			case ENTRY + "/" + ATOM + "title":
				saver.set(RssEntries.TITLE, text);
				break;
			case ENTRY + "/" + ATOM + "link":
				String rel = attributes.get("rel");
				// Atom treats a link with no rel as "alternate", so it becomes the entry's page
				// link.
				if (rel == null || rel.equals("alternate")) {
					saver.set(RssEntries.LINK, attributes.get("href"));
				} else if (rel.equals("enclosure")) {
					saver.setMedia(attributes.get("href"), attributes.get("type"));
				}
				break;
			case ENTRY + "/" + ATOM + "id":
				saver.set(RssEntries.GUID, text);
				break;
			// Both dates feed DATE.
			case ENTRY + "/" + ATOM + "published":
			case ENTRY + "/" + ATOM + "updated":
				saver.set(RssEntries.DATE, text);
				break;
			case ENTRY + "/" + ATOM + "summary":
				saver.set(RssEntries.DESCRIPTION, text);
				break;
			case ENTRY + "/" + ATOM + "content":
				saver.set(RssEntries.CONTENT, text);
				break;
			default:
				super.handle(path, attributes, text, saver);
		}
	}
}
