package net.mivorio.dev9576.app166775;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the cache holds for one URL: its state, the local file path, whether the file is fully
 * downloaded, and the saved playback position in ms (positionMs). Immutable; CacheItemBuilder makes changed
 * copies.
 */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CacheItemCreator();

	final int positionMs;
	final CacheState state;
	final boolean downloaded;
	final String path;

	CacheItem(CacheItemBuilder builder, byte unused) {
		this.positionMs = builder.positionMs;
		this.state = builder.state;
		this.downloaded = builder.downloaded;
		this.path = builder.path;
	}

	CacheItem(Parcel parcel, byte unused) {
		this.positionMs = parcel.readInt();
		String state = parcel.readString();
		this.state = state != null ? CacheState.valueOf(state) : null;
		this.downloaded = parcel.readInt() != 0;
		this.path = parcel.readString();
	}

	/**
	 * An item with no state (NONE), no path, not downloaded, position 0.
	 */
	public static CacheItem empty() {
		CacheItemBuilder builder = new CacheItemBuilder();
		builder.state = CacheState.NONE;
		return builder.build();
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public CacheState getState() {
		return state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(positionMs);
		parcel.writeString(state != null ? state.name() : null);
		parcel.writeInt(downloaded ? 1 : 0);
		parcel.writeString(path);
	}
}
