package net.mivorio.dev9576.app166775;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The url is where it plays from and the key the cache keeps it under; an
 * asset track's url is its file name in the playlist's asset folder. The builder's trackDescription field
 * carries the description and its publicationDate field the publication date; the duration is in seconds.
 */
public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();
	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String title;
	final String url;
	final String artist;
	final SourceType sourceType;
	final String album;
	final String publicationDate;
	final String trackDescription;
	final int duration;

	AudioItem(AudioItemBuilder builder, byte marker) {
		this.title = builder.title;
		this.url = builder.url;
		this.artist = builder.artist;
		this.sourceType = builder.sourceType;
		this.album = builder.album;
		this.publicationDate = builder.publicationDate;
		this.trackDescription = builder.trackDescription;
		this.duration = builder.duration;
	}

	AudioItem(Parcel parcel, byte marker) {
		this.title = parcel.readString();
		this.url = parcel.readString();
		this.artist = parcel.readString();
		this.sourceType = SourceType.valueOf(parcel.readString());
		this.album = parcel.readString();
		this.publicationDate = parcel.readString();
		this.trackDescription = parcel.readString();
		this.duration = parcel.readInt();
	}

	/** The one shared item that stands for "no track"; its url is empty. */
	public static AudioItem empty() {
		return EMPTY;
	}

	/** Two items are the same track when both exist and play from the same url. */
	public static boolean isSameAs(AudioItem item, AudioItem other) {
		return item != null && item.isSameAs(other);
	}

	public boolean isSameAs(AudioItem other) {
		return other != null && url.equals(other.url);
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return trackDescription;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getPubDate() {
		return publicationDate;
	}

	public int getDuration() {
		return duration;
	}

	public SourceType getTrackType() {
		return sourceType;
	}

	/** A remote file that can be downloaded into the cache (not a live stream). */
	public boolean isRemote() {
		return sourceType == SourceType.URI;
	}

	public boolean isLocalFile() {
		return sourceType == SourceType.FILE;
	}

	public boolean isAsset() {
		return sourceType == SourceType.ASSET;
	}

	public boolean isLiveStream() {
		return sourceType.isLive();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(title);
		parcel.writeString(url);
		parcel.writeString(artist);
		parcel.writeString(sourceType.name());
		parcel.writeString(album);
		parcel.writeString(publicationDate);
		parcel.writeString(trackDescription);
		parcel.writeInt(duration);
	}
}
