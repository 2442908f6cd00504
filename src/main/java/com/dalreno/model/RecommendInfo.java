/*
 * Plain bean for one recommended member: nickname, phone number and picture link.
 */
package com.dalreno.model;

/**
 * A member the user recommended. All fields are null when absent.
 */
public class RecommendInfo {
    private String nickName;
    private String mobile;
    /**
     * headPortrait here is a link string, unlike the local File of the same name in the profile
     * and registration beans.
     */
    private String headPortrait;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }
}
