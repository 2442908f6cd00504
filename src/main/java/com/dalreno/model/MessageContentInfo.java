/*
 * Plain bean for one event message with its date text, body and read flag; publishDate stays a
 * string and is not parsed.
 */
package com.dalreno.model;

/**
 * One message of an event. publishDate and content are null when absent; readed 0 = unread.
 */
public class MessageContentInfo {
    private String publishDate;
    private String content;
    /**
     * A primitive int, so a message whose read flag is missing defaults to 0 and counts as unread.
     */
    private int readed;

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }
}
