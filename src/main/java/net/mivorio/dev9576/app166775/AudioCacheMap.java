/*
 * Keeps per-URL cache records for one podcast in a HashMap and implements CacheStore over it. Each
 * setter copies the stored item, or starts a fresh one, into a CacheItemBuilder, changes one field
 * and puts the rebuilt item back. Getters fall back to defaults for unknown URLs. The map moves
 * between services as a Parcelable, and because the listener is not written, a map read back has
 * none.
 */
package net.mivorio.dev9576.app166775;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache of one podcast: URL -> CacheItem. Every change replaces the item with a changed copy;
 * a state change is told to the listener, which is not parcelled.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel parcel) {
			AudioCacheMap map = new AudioCacheMap();
			// The parcel holds the count, then for each entry the URL followed by the CacheItem's
			// own fields, matching the order writeToParcel uses.
			int size = parcel.readInt();
			for (int i = 0; i < size; i++) {
				String uri = parcel.readString();
				map.items.put(uri, new CacheItem(parcel, (byte) 0));
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	final Map<String, CacheItem> items = new HashMap<String, CacheItem>();

	private CacheListener listener;

	/**
	 * Prefilling the builder from the existing item keeps every field the caller doesn't change.
	 */
	private CacheItemBuilder edit(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
	}

	@Override
	public String cacheDirectory() {
		// Cached files go under the app's directory on external storage.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/net.mivorio.dev9576.app166775/cache").getAbsolutePath();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setState(String uri, CacheState state) {
		CacheItemBuilder builder = edit(uri);
		builder.state = state;
		items.put(uri, builder.build());
		// Only setState and updateItem notify the listener; setDownloaded, setPath and setProgress
		// change nothing it hears about.
		if (listener != null)
			listener.onStateChanged(uri, state);
	}

	@Override
	public String createPath(String uri) {
		// The hash keeps apart two URLs that end in the same file name.
		return new File(cacheDirectory(), Integer.toHexString(uri.hashCode()) + "-" + URLUtil.guessFileName(uri, null, null)).getAbsolutePath();
	}

	@Override
	public void setDownloaded(String uri, boolean downloaded) {
		CacheItemBuilder builder = edit(uri);
		builder.downloaded = downloaded;
		items.put(uri, builder.build());
	}

	@Override
	public CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		// An unknown URL gets CacheItem.empty() rather than null.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public void setPath(String uri, String path) {
		CacheItemBuilder builder = edit(uri);
		builder.path = path;
		items.put(uri, builder.build());
	}

	@Override
	public void setProgress(String uri, int progress) {
		CacheItemBuilder builder = edit(uri);
		builder.positionMs = progress;
		items.put(uri, builder.build());
	}

	@Override
	public void updateItem(String uri, int progress, CacheState state) {
		CacheItemBuilder builder = edit(uri);
		builder.positionMs = progress;
		builder.state = state;
		items.put(uri, builder.build());
		if (listener != null)
			listener.onStateChanged(uri, state);
	}

	@Override
	public CacheState getState(String uri) {
		CacheItem item = items.get(uri);
		// An absent item and an item with no state both read as NONE.
		return item != null && item.state != null ? item.state : CacheState.NONE;
	}

	@Override
	public String getPath(String uri) {
		CacheItem item = items.get(uri);
		// An unknown URL gives "", so getDisplayName then returns "" as well.
		return item != null ? item.path : "";
	}

	@Override
	public String getDisplayName(String uri) {
		return new File(getPath(uri)).getName();
	}

	@Override
	public int getProgress(String uri) {
		CacheItem item = items.get(uri);
		// -1 means no saved position, in the same way AudioService passes -1 to mean "leave the
		// position alone".
		return item != null ? item.positionMs : -1;
	}

	@Override
	public boolean isCached(String uri) {
		CacheItem item = items.get(uri);
		return item != null && item.downloaded;
	}

	@Override
	public boolean hasItem(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(items.size());
		// HashMap order is arbitrary, but each key is written right before its item, so the reader
		// rebuilds the same pairs.
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			parcel.writeString(entry.getKey());
			entry.getValue().writeToParcel(parcel, flags);
		}
	}
}
