/*
 * Plain bean for one comment under a talk: the author's nickname and picture link, when the
 * comment was written, and its text.
 */
package com.dalreno.model;

/**
 * One comment on a talk. The String fields are null when absent.
 */
public class SquareCommentInfo implements ListEntry {
    /**
     * A primitive long, so a missing id reads as 0, not null.
     */
    private long id;
    private String headPortrait;
    private String nickName;
    /**
     * createDate is display text and is never parsed here, so sorting by date needs parsing
     * elsewhere.
     */
    private String createDate;
    private String content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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
}
