/*
 * Parcelable creator that rebuilds LBMain objects through LBMain's Parcel constructor and makes
 * LBMain arrays.
 */
package com.galtenor.open;

import android.os.Parcel;
import android.os.Parcelable;

final class LBMainCreator implements Parcelable.Creator {

    LBMainCreator() {
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return new LBMain(in);
    }

    @Override
    public Object[] newArray(int size) {
        // The array's slots start out null.
        return new LBMain[size];
    }
}
