/*
 * Parcelable saved state for SlidingPanel that adds one int to the view's base state; CREATOR
 * rebuilds it through the package-private constructor that takes a Parcel.
 */
package net.mivorio.dev9576.app166775;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	
	/**
	 * 1 means the panel was open, 0 closed.
	 */
	int state;

	SlidingPanel$SavedState(Parcelable superState) {
		super(superState);
	}

	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		this.state = in.readInt();
	}

	// Lets the creator reach the private constructor
	SlidingPanel$SavedState(Parcel in, byte marker) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Written after the base state, matching the read order in the Parcel constructor.
		out.writeInt(this.state);
	}
	
	public static final Parcelable.Creator CREATOR
	= new SavedStateCreator();

}
