package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of a page, shared by the page and AudioService, with the current track, the playback
 * state the list draws, and the order and repeat mode the service advances by. The id (the key a
 * page builds it under, e.g. "Podcast3583/podcast_playlist") tells two versions of one playlist
 * apart from other playlists; the header fields (name, title, url, imageUrl, artist) describe it.
 */
public final class Playlist implements Parcelable {
	public static final Parcelable.Creator CREATOR = new PlaylistCreator();
	private static final Random RANDOM = new Random();

	final String id;
	final String name;
	String title = "";
	String url = "";
	String imageUrl = "";
	String artist = "";
	PlaylistSource source = PlaylistSource.MANUAL;
	PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	String activityClassName = "";
	final List<AudioItem> items;
	int currentIndex = -1;
	PlaybackState state = PlaybackState.Stopped;
	private int[] shuffled;

	Playlist(String id, String name, List<AudioItem> items) {
		this.id = id;
		this.name = name;
		this.items = items;
	}

	Playlist(Parcel parcel, byte marker) {
		this(parcel.readString(), parcel.readString(), new ArrayList<AudioItem>());
		title = parcel.readString();
		url = parcel.readString();
		imageUrl = parcel.readString();
		artist = parcel.readString();
		source = PlaylistSource.valueOf(parcel.readString());
		playOrder = PlayOrder.valueOf(parcel.readString());
		repeatMode = RepeatMode.valueOf(parcel.readString());
		activityClassName = parcel.readString();
		currentIndex = parcel.readInt();
		state = PlaybackState.valueOf(parcel.readString());
		parcel.readTypedList(items, AudioItem.CREATOR);
	}

	/** True when some track of a page's arrays is a feed, so the playlist manager must expand it. */
	public static boolean hasExpandableTracks(Context context, int typesResId, int filesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] files = resources.getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (SourceType.parse(types[i]) == SourceType.FEED && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getArtist() {
		return artist;
	}

	/** The episode screen the playlist belongs to, as a full class name ("" when none was set). */
	public String getActivityClassName() {
		return activityClassName;
	}

	/**
	 * The part of the id before its first "/": the page's name ("Podcast3583"), which its asset
	 * tracks and ringtones are kept under and its episode screen's class name contains; "" when the
	 * id has no "/".
	 */
	public String getFolder() {
		int slash = id.indexOf('/');
		return slash > 0 ? id.substring(0, slash) : "";
	}

	public boolean hasId(String otherId) {
		return id.equals(otherId);
	}

	/** Another version of the same playlist (e.g. expanded again), or this one; false for null. */
	public boolean isSameAs(Playlist other) {
		return other != null && id.equals(other.id);
	}

	public boolean isIdenticalTo(Playlist other) {
		return this == other;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** The track at the index, or null for an index out of range. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUrl(int index) {
		return isValidIndex(index) ? items.get(index).getUrl() : null;
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(String itemUrl) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUrl().equals(itemUrl)) {
				return i;
			}
		}
		return -1;
	}

	/** -1 when no track is current. */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	/** True when the index is the current track's. */
	public boolean isPlayable(int index) {
		return index >= 0 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public String getCurrentUrl() {
		return getUrl(currentIndex);
	}

	public PlaybackState getState() {
		return state;
	}

	public void setState(PlaybackState state) {
		this.state = state;
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		shuffled = null;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	/**
	 * Moves to the track after the current one in the play order and tells whether there is one.
	 * A track that ended stays current when one track repeats; after the last track the playlist
	 * starts over only when all tracks repeat.
	 */
	public boolean next(AdvanceReason reason) {
		if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return true;
		}
		return step(1);
	}

	/** Moves to the track before the current one in the play order and tells whether there is one. */
	public boolean previous() {
		return step(-1);
	}

	private boolean step(int direction) {
		int count = items.size();
		if (count == 0) {
			return false;
		}
		if (playOrder == PlayOrder.RANDOM) {
			currentIndex = RANDOM.nextInt(count);
			return true;
		}
		int[] order = playOrder == PlayOrder.SHUFFLE ? shuffledOrder() : null;
		int position = currentIndex;
		if (order != null) {
			position = -1;
			for (int i = 0; i < count; i++) {
				if (order[i] == currentIndex) {
					position = i;
				}
			}
		}
		position += direction;
		if (position < 0 || position >= count) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = (position + count) % count;
		}
		currentIndex = order != null ? order[position] : position;
		return true;
	}

	/** A random order of all indexes, kept until the play order or the number of tracks changes. */
	private int[] shuffledOrder() {
		if (shuffled == null || shuffled.length != items.size()) {
			List<Integer> indexes = new ArrayList<Integer>();
			for (int i = 0; i < items.size(); i++) {
				indexes.add(i);
			}
			Collections.shuffle(indexes, RANDOM);
			shuffled = new int[indexes.size()];
			for (int i = 0; i < shuffled.length; i++) {
				shuffled[i] = indexes.get(i);
			}
		}
		return shuffled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(name);
		parcel.writeString(title);
		parcel.writeString(url);
		parcel.writeString(imageUrl);
		parcel.writeString(artist);
		parcel.writeString(source.name());
		parcel.writeString(playOrder.name());
		parcel.writeString(repeatMode.name());
		parcel.writeString(activityClassName);
		parcel.writeInt(currentIndex);
		parcel.writeString(state.name());
		parcel.writeTypedList(items);
	}
}
