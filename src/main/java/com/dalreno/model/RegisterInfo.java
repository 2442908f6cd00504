/*
 * Collects registration values across several screens in one mutable bean and implements
 * Parcelable to carry part of them between screens. writeToParcel and readFromParcel must list the
 * same fields in the same order, since a Parcel reads strings back purely by position. Adding a
 * field to one method and not the other shifts every later value.
 */
package com.dalreno.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Values of the registration steps, sent as one multipart request. sex and type, which no step
 * sets, default to false and 0 (they are unboxed when sent); the rest are null until set. Only
 * mobile, password, token and verifyCode cross a Parcel (nickName and headPortrait are set after
 * the last hop).
 */
public class RegisterInfo implements Parcelable {
    private String mobile;
    private String password;
    private String nickName;
    /**
     * A local File, not a link, and never parcelled; an instance rebuilt from a Parcel has it
     * null.
     */
    private File headPortrait;
    private String signature;
    /**
     * Boxed with a default, so getSex returns false rather than null unless setSex(null) is
     * called; a null would throw NullPointerException when unboxed.
     */
    private Boolean sex = false;
    private String birth;
    /**
     * The same holds for type: it is 0 by default, but setType(null) would make unboxing fail.
     */
    private Integer type = 0;
    private String schoolId;
    private String classId;
    private String area;
    /**
     * verifyCode and token are parcelled, so they survive the hop to the next screen.
     */
    private String verifyCode;
    private String token;
    /**
     * recommend is not parcelled, so it must be set on the instance that is finally sent.
     */
    private String recommend;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public File getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(File headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Boolean getSex() {
        return sex;
    }

    public void setSex(Boolean sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Restores mobile, password, token and verifyCode in that order and returns this so CREATOR
     * can chain the call; every other field keeps its default.
     */
    private RegisterInfo readFromParcel(Parcel source) {
        mobile = source.readString();
        password = source.readString();
        token = source.readString();
        verifyCode = source.readString();
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobile);
        dest.writeString(password);
        dest.writeString(token);
        dest.writeString(verifyCode);
    }

    /**
     * Android looks this field up by the name CREATOR, so it must stay public, static and final.
     */
    public static final Creator<RegisterInfo> CREATOR = new Creator<RegisterInfo>() {
        @Override
        public RegisterInfo createFromParcel(Parcel source) {
            // A fresh instance keeps the field defaults for what is not parcelled.
            return new RegisterInfo().readFromParcel(source);
        }

        // newArray only allocates; every slot is null until filled.
        @Override
        public RegisterInfo[] newArray(int size) {
            return new RegisterInfo[size];
        }
    };
}
