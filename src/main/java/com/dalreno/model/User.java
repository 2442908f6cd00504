/*
 * Carries a member's profile as seven independent string fields with plain getters and setters;
 * nothing is derived or validated, so every value reads back exactly as it was set, null included.
 */
package com.dalreno.model;

/**
 * A member's profile. All fields are null when absent; birthday is "yyyy-MM-dd HH:mm:ss".
 */
public class User {
    private String memberCode;
    private String mobile;
    private String nickName;
    private String headPortrait;
    /**
     * Kept as text, so the format in the class doc is not checked here; a value in any other shape
     * is stored unchanged, and only a reader that parses it would notice.
     */
    private String birthday;
    private String schoolName;
    private String userName;

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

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

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
