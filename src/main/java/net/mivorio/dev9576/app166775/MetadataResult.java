package net.mivorio.dev9576.app166775;

/**
 * The tags read from an audio file. empty() is the one shared result for "nothing read", told apart
 * by identity.
 */
public final class MetadataResult {
	private static final MetadataResult EMPTY = new MetadataBuilder().build();

	private final String title;
	private final String artist;
	private final String album;
	private final String year;

	MetadataResult(MetadataBuilder builder) {
		this.title = builder.title;
		this.artist = builder.artist;
		this.album = builder.album;
		this.year = builder.year;
	}

	public static MetadataResult empty() {
		return EMPTY;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
