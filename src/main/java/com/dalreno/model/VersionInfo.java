/*
 * Describes one released app version and makes it Parcelable, so it can travel between Android
 * components in an Intent or Bundle; writeToParcel flattens the four fields, and CREATOR rebuilds
 * a fresh object from them through readFromParcel.
 */
package com.dalreno.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The latest app version: versionCode (0 until set), versionName, memo (release notes) and path
 * (the download URL), the Strings null when absent. All four cross a Parcel.
 */
public class VersionInfo implements Parcelable {
    private int versionCode;
    private String versionName;
    private String memo;
    private String path;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes (one int, then three strings); changing one
     * side without the other would shift every later field. Returns this so CREATOR can chain it
     * onto a new instance.
     */
    private VersionInfo readFromParcel(Parcel source) {
        versionCode = source.readInt();
        versionName = source.readString();
        memo = source.readString();
        path = source.readString();
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(memo);
        dest.writeString(path);
    }

    /**
     * Android looks up this static field by name to rebuild VersionInfo objects from a Parcel;
     * newArray serves typed arrays for the same purpose.
     */
    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel source) {
            return new VersionInfo().readFromParcel(source);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
}
