/*
 * A plain record of one follow entry: a boxed id, plus int values for follow status, follow count,
 * releaseId, follow type and memberId. No field is checked or derived. The ints default to 0 and
 * id to null until set.
 */
package com.dalreno.model;

public class SquareTalkZanInfo {
    /**
     * Boxed, unlike the other fields, so it can be null before an id is known.
     */
    private Long id;
    private int followStatus;
    private int followNum;
    private int releaseId;
    private int followType;
    private int memberId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(int releaseId) {
        this.releaseId = releaseId;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }
}
