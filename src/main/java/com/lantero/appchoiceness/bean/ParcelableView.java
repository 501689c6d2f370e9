/*
 * Implements Parcelable around a private View field.
 */
package com.lantero.appchoiceness.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class ParcelableView implements Parcelable {
    private View view;
      
    @Override
    public int describeContents() {
        // Zero declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }   
}
