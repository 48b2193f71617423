/*
 * Rebuilds SlidingPanel$SavedState objects from a Parcel when Android restores view state, and
 * makes typed arrays of them.
 */
package net.mivorio.dev9576.app166775;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of SlidingPanel$SavedState.
 */
final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
