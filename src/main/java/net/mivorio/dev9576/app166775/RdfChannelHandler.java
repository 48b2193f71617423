package net.mivorio.dev9576.app166775;

import java.util.List;
import java.util.Map;

/** RSS 1.0 (RDF): the channel element, whose date is the date of the items that give none. */
public class RdfChannelHandler extends FeedHandler {

	static final String CHANNEL = RdfItemHandler.RDF + "/" + RdfItemHandler.RSS + "channel";

	@Override
	String getEntryPath() {
		return null;
	}

	@Override
	void addPaths(List<String> paths, boolean content) {
		paths.add(CHANNEL + "/" + DC + "date");
	}

	@Override
	void handle(String path, Map<String, String> attributes, String text, FeedSaver saver) {
		saver.setChannelDate(text);
	}
}
