/*
 * Holds the member's editable profile as a mutable bean, with text fields, a local picture File,
 * and primitive sex and type values that can never be null.
 */
package com.dalreno.model;

import java.io.File;

/**
 * Profile values sent to editMember. All of them are always sent, as multipart when headPortrait
 * is set; fields left unset are null.
 */
public class MyProfileInfo {
    /**
     * mobile is sent with the rest; nothing here checks its format.
     */
    private String mobile;
    private String nickName;
    /**
     * A File on the device rather than a link; null means there is no picture to upload.
     */
    private File headPortrait;
    private String userName;
    private String signature;
    /**
     * A primitive boolean defaults to false, so an unset sex is sent as false instead of being
     * left out.
     */
    private boolean sex;
    /**
     * birth is kept as text; any date format is up to whoever sets it.
     */
    private String birth;
    /**
     * A primitive int, so an unset type goes out as 0.
     */
    private int type;
    /**
     * schoolId and schoolName are set separately, so nothing here keeps the name matching the id.
     */
    private String schoolId;
    private String schoolName;
    private String classId;
    private String area;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean getSex() {
        return sex;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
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
}
