/*
 * Parcelable.Creator that rebuilds CacheItem objects from a Parcel and allocates CacheItem arrays
 * of a given size.
 */
package net.mivorio.dev9576.app166775;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new CacheItem(parcel, (byte) 0);
   }

   @Override
   public final Object[] newArray(int size) {
      return new CacheItem[size];
   }
}
