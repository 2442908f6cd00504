/*
 * Describes one picture: its id, order, upload time, releaseId, type, and a full and a small link.
 * It is Parcelable so it can be passed between Android components, but only picId, smallPicLink
 * and picLink travel through the parcel; the other four fields come back null after a round trip.
 * CREATOR builds an empty instance and fills it from the parcel.
 */
package com.dalreno.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureBigInfo implements Parcelable{
    private String picId;
    private String picOrder;
    private String uploadTime;
    private String releaseId;
    private String picType;
    private String picLink;
    private String smallPicLink;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getPicOrder() {
        return picOrder;
    }

    public void setPicOrder(String picOrder) {
        this.picOrder = picOrder;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public String getPicType() {
        return picType;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public String getPicLink() {
        return picLink;
    }

    public void setPicLink(String picLink) {
        this.picLink = picLink;
    }

    public String getSmallPicLink() {
        return smallPicLink;
    }

    public void setSmallPicLink(String smallPicLink) {
        this.smallPicLink = smallPicLink;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Must read the three strings in the same order writeToParcel writes them: picId,
     * smallPicLink, picLink. Swapping any two would put one value in another's field, since the
     * parcel holds only values, not field names.
     */
    private PictureBigInfo readFromParcel(Parcel source) {
        picId = source.readString();
        smallPicLink = source.readString();
        picLink = source.readString();
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picId);
        dest.writeString(smallPicLink);
        dest.writeString(picLink);
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild instances from a parcel.
     */
    public static final Creator<PictureBigInfo> CREATOR = new Creator<PictureBigInfo>() {
        @Override
        public PictureBigInfo createFromParcel(Parcel source) {
            return new PictureBigInfo().readFromParcel(source);
        }

        @Override
        public PictureBigInfo[] newArray(int size) {
            return new PictureBigInfo[size];
        }
    };
}
