package net.mivorio.dev9576.app166775;

import com.a.a.a.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Turns feed handlers into the rules of the XML parser com.a.a.a_2, whose user object is a FeedSaver. */
public class FeedHelper {

	/**
	 * Adds to rules the rules of handler: its elements, each entry (started and saved through
	 * FeedSaver), and under the entry the Media RSS content when media or youTubeFeed, and the Media
	 * RSS description of a YouTube feed. content: read the entries' full content too.
	 */
	public void addHandlers(List<b> rules, FeedHandler handler, boolean media, boolean youTubeFeed, boolean content) {
		List<String> paths = new ArrayList<String>();
		handler.addPaths(paths, content);
		String entry = handler.getEntryPath();
		if (entry != null && (media || youTubeFeed)) {
			paths.add(entry + "/" + FeedHandler.MEDIA + "content");
			paths.add(entry + "/" + FeedHandler.MEDIA + "group/" + FeedHandler.MEDIA + "content");
		}
		if (entry != null && youTubeFeed) {
			paths.add(entry + "/" + FeedHandler.MEDIA + "group/" + FeedHandler.MEDIA + "description");
		}
		for (String path : paths) {
			rules.add(new ElementRule(path, handler));
		}
		if (entry != null) {
			rules.add(new EntryRule(entry));
		}
	}

	/** Hands an element's attributes and text to its handler when the element ends. */
	private static class ElementRule implements b {
		private final String path;
		private final FeedHandler handler;
		private Map<String, String> attributes;

		ElementRule(String path, FeedHandler handler) {
			this.path = path;
			this.handler = handler;
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public void onStart(Map<String, String> attributes, Object userObject) {
			this.attributes = attributes;
		}

		@Override
		public void onEnd(String text, Object userObject) {
			handler.handle(path, attributes, text, (FeedSaver) userObject);
		}
	}

	/** Starts an entry where its element starts, and saves it where it ends. */
	private static class EntryRule implements b {
		private final String path;

		EntryRule(String path) {
			this.path = path;
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public void onStart(Map<String, String> attributes, Object userObject) {
			((FeedSaver) userObject).startEntry();
		}

		@Override
		public void onEnd(String text, Object userObject) {
			((FeedSaver) userObject).endEntry();
		}
	}
}
