/*
 * Collects the values of a multi-step password reset and passes the early ones between screens
 * through a Parcel. writeToParcel and readFromParcel must keep the same order (mobile, then token,
 * then verifyCode), since a Parcel reads strings back purely by position.
 */
package com.dalreno.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Values of the find-password steps, all null until set. Only mobile, token and verifyCode cross
 * a Parcel; newPassword is set after the last hop.
 */
public class FindPasswordInfo implements Parcelable {
    private String mobile;
    private String token;
    private String verifyCode;
    /**
     * newPassword is never written to the Parcel, so it comes back null on any instance rebuilt
     * from one.
     */
    private String newPassword;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fills this instance in place and returns it, so CREATOR can build and populate an instance
     * in a single expression.
     */
    private FindPasswordInfo readFromParcel(Parcel source) {
        mobile = source.readString();
        token = source.readString();
        verifyCode = source.readString();
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobile);
        dest.writeString(token);
        dest.writeString(verifyCode);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances, so its name and
     * modifiers must stay as they are.
     */
    public static final Creator<FindPasswordInfo> CREATOR = new Creator<FindPasswordInfo>() {
        @Override
        public FindPasswordInfo createFromParcel(Parcel source) {
            return new FindPasswordInfo().readFromParcel(source);
        }

        @Override
        public FindPasswordInfo[] newArray(int size) {
            return new FindPasswordInfo[size];
        }
    };
}
