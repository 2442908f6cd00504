/*
 * Plain bean for one of the member's comments; its single long id reads as 0 when missing, and the
 * answered talk is carried only as text.
 */
package com.dalreno.model;

/**
 * One comment the member wrote; talksquare is the text of the talk it answers. The String fields
 * are null when absent.
 */
public class SquareTalkMyReplyInfo implements ListEntry {
    private long id;
    private String createDate;
    private String content;
    /**
     * talksquare is plain text, not a nested talk object, so it has no id, pictures or counts.
     */
    private String talksquare;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getTalksquare() {
        return talksquare;
    }

    public void setTalksquare(String talksquare) {
        this.talksquare = talksquare;
    }
}
