/*
 * Parcelable creator that rebuilds a Playlist from a Parcel through its parcel constructor and
 * makes Playlist arrays of the requested size when Android unparcels them.
 */
package net.mivorio.dev9576.app166775;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    @Override
    public final Playlist createFromParcel(Parcel parcel) {
        return new Playlist(parcel, (byte) 0);
    }

    @Override
    public final Playlist[] newArray(int size) {
        return new Playlist[size];
    }
}
