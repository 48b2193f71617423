/*
 * Maps RSS 1.0 item elements to RssEntries columns. addPaths always lists title, link, description
 * and dc:date, and adds content:encoded only when content is wanted. handle stores each reported
 * element's text through the FeedSaver.
 */
package net.mivorio.dev9576.app166775;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** RSS 1.0 (RDF): the items, which stand beside the channel element. */
public class RdfItemHandler extends FeedHandler {

	/**
	 * Each path segment carries its namespace URI in braces before the local name; items are
	 * children of rdf:RDF, beside the channel rather than inside it.
	 */
	static final String RDF = "/{http://www.w3.org/1999/02/22-rdf-syntax-ns#}RDF";
	static final String RSS = "{http://purl.org/rss/1.0/}";
	static final String ITEM = RDF + "/" + RSS + "item";

	@Override
	String getEntryPath() {
		return ITEM;
	}

	@Override
	void addPaths(List<String> paths, boolean content) {
		Collections.addAll(paths, ITEM + "/" + RSS + "title", ITEM + "/" + RSS + "link", ITEM + "/" + RSS + "description",
				ITEM + "/" + DC + "date");
		if (content) {
			paths.add(ITEM + "/" + CONTENT + "encoded");
		}
	}

	@Override
	void handle(String path, Map<String, String> attributes, String text, FeedSaver saver) {
		// Cases match the paths from addPaths exactly; any other path goes to FeedHandler's own
		// handling.
		switch (path) {
			case ITEM + "/" + RSS + "title":
				saver.set(RssEntries.TITLE, text);
				break;
			case ITEM + "/" + RSS + "link":
				saver.set(RssEntries.LINK, text);
				break;
			case ITEM + "/" + RSS + "description":
				saver.set(RssEntries.DESCRIPTION, text);
				break;
			case ITEM + "/" + DC + "date":
				saver.set(RssEntries.DATE, text);
				break;
			case ITEM + "/" + CONTENT + "encoded":
				saver.set(RssEntries.CONTENT, text);
				break;
			default:
				super.handle(path, attributes, text, saver);
		}
	}
}
