package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Builds a Playlist in one of two ways. A page builds it at once from its four track arrays
 * (new PlaylistBuilder(context).named(key).fromResources(...)...build()). A playlist manager
 * expands a playlist on its worker thread (new PlaylistBuilder(id, name).setTitle(...)...
 * setEntries(...).build()), fetching the feeds among the entries; it may cancel the work from
 * another thread, and build() then gives null, as it does when a feed cannot be read.
 */
public final class PlaylistBuilder extends ItemSource {
	private String id = "";
	private String name = "";
	private PlaylistSource source = PlaylistSource.MANUAL;
	private PlayOrder order = PlayOrder.SEQUENTIAL;
	private RepeatMode repeat = RepeatMode.OFF;
	private String activity = "";
	private String[] files = new String[0];
	private String[] titles = new String[0];
	private String[] descriptions = new String[0];
	private String[] types = new String[0];

	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The key names the playlist; it is its id and its name. */
	public PlaylistBuilder named(String key) {
		this.id = key;
		this.name = key;
		return this;
	}

	public PlaylistBuilder fromResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources resources = context.getResources();
		return setEntries(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
	}

	public PlaylistBuilder source(PlaylistSource source) {
		this.source = source;
		return this;
	}

	public PlaylistBuilder order(PlayOrder order) {
		this.order = order;
		return this;
	}

	public PlaylistBuilder repeat(RepeatMode repeat) {
		this.repeat = repeat;
		return this;
	}

	/** The full class name of the episode screen the playlist's tracks open in. */
	public PlaylistBuilder activity(String className) {
		this.activity = className;
		return this;
	}

	public PlaylistBuilder setTitle(String title) {
		entries.title = title;
		return this;
	}

	public PlaylistBuilder setUrl(String url) {
		entries.url = url;
		return this;
	}

	public PlaylistBuilder setImageUrl(String imageUrl) {
		entries.imageUrl = imageUrl;
		return this;
	}

	public PlaylistBuilder setArtist(String artist) {
		entries.artist = artist;
		return this;
	}

	/** One entry per file; a missing title, description or type counts as empty. */
	public PlaylistBuilder setEntries(String[] files, String[] titles, String[] descriptions, String[] types) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	/** The playlist, or null when the work was cancelled or a feed could not be read. */
	public Playlist build() {
		if (!addEntries(files, titles, descriptions, types)) {
			return null;
		}
		Playlist playlist = new Playlist(id, name, new ArrayList<AudioItem>(entries.items));
		playlist.title = entries.title;
		playlist.url = entries.url;
		playlist.imageUrl = entries.imageUrl;
		playlist.artist = entries.artist;
		playlist.source = source;
		playlist.playOrder = order;
		playlist.repeatMode = repeat;
		playlist.activityClassName = activity;
		return playlist;
	}
}
