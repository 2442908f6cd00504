/*
 * Models one posted item: an id, text content, an optional list of PictureInfo, read, follow and
 * reply counts, and a release time string. It is Parcelable so it can be handed between Android
 * components, and writeToParcel and readFromParcel must keep the same field order. The boxed
 * numbers go through writeValue and readValue so nulls survive the round trip.
 */
package com.dalreno.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Status implements Parcelable {
    private Long id;
    private String content;
    private List<PictureInfo> picLinkList;
    private Integer readNum;
    private Integer followNum;
    private Integer replyNum;
    private String releaseTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<PictureInfo> getPicLinkList() {
        return picLinkList;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public void setReadNum(Integer readNum) {
        this.readNum = readNum;
    }

    public void setPicLinkList(List<PictureInfo> picLinkList) {
        this.picLinkList = picLinkList;
    }

    public Integer getFollowNum() {
        return followNum;
    }

    public void setFollowNum(Integer followNum) {
        this.followNum = followNum;
    }

    public Integer getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(Integer replyNum) {
        this.replyNum = replyNum;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Status readFromParcel(Parcel source) {
        // Reads in exactly the order writeToParcel writes. readValue returns null where null was
        // written, so these casts yield null instead of failing.
        id = (Long) source.readValue(null);
        content = source.readString();
        readNum = (Integer) source.readValue(null);
        followNum = (Integer) source.readValue(null);
        replyNum = (Integer) source.readValue(null);
        releaseTime = source.readString();
        // readTypedList fills this fresh list with the PictureInfo entries written by
        // writeTypedList.
        List<PictureInfo> pictureInfos = new ArrayList<PictureInfo>();
        source.readTypedList(pictureInfos, PictureInfo.CREATOR);
        // A list written as null or as empty both leave pictureInfos empty, so picLinkList stays
        // null in either case. Callers must expect null rather than an empty list.
        if (!pictureInfos.isEmpty()) {
            picLinkList = pictureInfos;
        }
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(content);
        dest.writeValue(readNum);
        dest.writeValue(followNum);
        dest.writeValue(replyNum);
        dest.writeString(releaseTime);
        // Written last, so it must also be read last in readFromParcel.
        dest.writeTypedList(picLinkList);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status().readFromParcel(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
