/*
 * Holds one picked medium's type code and path and passes it between Android components as a
 * Parcelable, always writing and reading the int before the string.
 */
package com.drabetro.cloud.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked medium of a report in the order it was added: type 2 image, 3 audio, 4 video.
 */
public class BrokeMediaIndex implements Parcelable {

    private int type;
    private String path;

    public BrokeMediaIndex(int type, String path) {
        this.type = type;
        this.path = path;
    }

    /**
     * Must read in writeToParcel's order, int then string, or the path is misread.
     */
    protected BrokeMediaIndex(Parcel in) {
        type = in.readInt();
        path = in.readString();
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(path);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<BrokeMediaIndex> CREATOR = new Creator<BrokeMediaIndex>() {
        @Override
        public BrokeMediaIndex createFromParcel(Parcel in) {
            return new BrokeMediaIndex(in);
        }

        @Override
        public BrokeMediaIndex[] newArray(int size) {
            return new BrokeMediaIndex[size];
        }
    };
}
