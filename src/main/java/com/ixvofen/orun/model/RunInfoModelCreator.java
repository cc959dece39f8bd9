/*
 * Rebuilds RunInfoModel objects from a Parcel through its package-private constructor, and creates
 * arrays of a requested size whose slots all start null.
 */
package com.ixvofen.orun.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RunInfoModelCreator implements Parcelable.Creator<RunInfoModel> {
    @Override
    public RunInfoModel createFromParcel(Parcel in) {
        return new RunInfoModel(in);
    }

    @Override
    public RunInfoModel[] newArray(int size) {
        return new RunInfoModel[size];
    }
}
