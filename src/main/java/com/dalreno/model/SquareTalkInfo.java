/*
 * Plain bean for one talk: who posted it and when, its text and pictures, its follow and reply
 * counts, and the member's own follow flag. The subclasses add no fields, so all talk lists share
 * this shape.
 */
package com.dalreno.model;

import java.util.List;

/**
 * One talk of the square. The String fields and picLinkList are null when absent; the counts and
 * followStatus default to 0.
 */
public class SquareTalkInfo implements ListEntry {
    private long id;
    /**
     * memberId is a string, unlike the long id of the talk itself.
     */
    private String memberId;
    private String nickName;
    private String headPortrait;
    /**
     * createDate stays as the text received.
     */
    private String createDate;
    private String content;
    /**
     * These counts and the flag default to 0 when absent; nothing here checks a local change to
     * followNum against followStatus.
     */
    private int followNum;
    private int followStatus;
    private int replyNum;
    /**
     * The setter keeps the list reference and the getter returns that same reference, so changes
     * made through either show in this object; the list is null when absent, so iterate it only
     * after a null check.
     */
    private List<PictureInfo> picLinkList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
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

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public List<PictureInfo> getPicLinkList() {
        return picLinkList;
    }

    public void setPicLinkList(List<PictureInfo> picLinkList) {
        this.picLinkList = picLinkList;
    }
}
