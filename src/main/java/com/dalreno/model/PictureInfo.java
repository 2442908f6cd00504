/*
 * Pairs a picture id with its thumbnail link and implements Parcelable, so instances and lists of
 * them can be put into Intents or Bundles.
 */
package com.dalreno.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a talk or contribution: picId (to fetch the big picture) and the thumbnail link.
 * Both are null when absent and both cross a Parcel.
 */
public class PictureInfo implements Parcelable {
    private String picId;
    private String smallPicLink;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getSmallPicLink() {
        return smallPicLink;
    }

    public void setSmallPicLink(String smallPicLink) {
        this.smallPicLink = smallPicLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them, picId then smallPicLink;
     * changing either order swaps the two values.
     */
    private PictureInfo readFromParcel(Parcel source) {
        picId = source.readString();
        smallPicLink = source.readString();
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picId);
        dest.writeString(smallPicLink);
    }

    /**
     * Android finds this static field by the name CREATOR when unparcelling, so it must stay
     * public, static and final under that name.
     */
    public static final Creator<PictureInfo> CREATOR = new Creator<PictureInfo>() {
        @Override
        public PictureInfo createFromParcel(Parcel source) {
            return new PictureInfo().readFromParcel(source);
        }

        @Override
        public PictureInfo[] newArray(int size) {
            // newArray only allocates; its slots stay null until filled.
            return new PictureInfo[size];
        }
    };
}
