/*
 * Holds only the small picture link and makes it Parcelable, so the single string is the parcel's
 * only value, both written and read.
 */
package com.dalreno.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureListInfo implements Parcelable{
    private String smallPicLink;

    public String getSmallPicLink() {
        return smallPicLink;
    }

    public void setSmallPicLink(String smallPicLink) {
        this.smallPicLink = smallPicLink;
    }

    /**
     * Returns this so CREATOR can build and fill an instance in one expression.
     */
    private PictureListInfo readFromParcel(Parcel source) {
        smallPicLink = source.readString();
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(smallPicLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild instances from a parcel.
     */
    public static final Creator<PictureListInfo> CREATOR = new Creator<PictureListInfo>() {
        @Override
        public PictureListInfo createFromParcel(Parcel source) {
            return new PictureListInfo().readFromParcel(source);
        }

        @Override
        public PictureListInfo[] newArray(int size) {
            return new PictureListInfo[size];
        }
    };
}
