/*
 * Plain bean for one news list entry: title, picture link, short text, tag and article link, plus
 * a follow count and the member's follow flag.
 */
package com.dalreno.model;

/**
 * One news entry. The String fields are null when absent; follows and followStatus default to 0.
 */
public class NewsInfo implements ListEntry {
    /**
     * A primitive long, so a missing id reads as 0 rather than null.
     */
    private long id;
    private String title;
    private String titlePic;
    private String smallText;
    /**
     * titleTag is free text; nothing here limits it to known values.
     */
    private String titleTag;
    /**
     * newUrl is the article link; it is null when absent, so opening it needs a null check first.
     */
    private String newUrl;
    /**
     * Both ints default to 0 when absent.
     */
    private int follows;
    private int followStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlePic() {
        return titlePic;
    }

    public void setTitlePic(String titlePic) {
        this.titlePic = titlePic;
    }

    public String getSmallText() {
        return smallText;
    }

    public void setSmallText(String smallText) {
        this.smallText = smallText;
    }

    public String getTitleTag() {
        return titleTag;
    }

    public void setTitleTag(String titleTag) {
        this.titleTag = titleTag;
    }

    public String getNewUrl() {
        return newUrl;
    }

    public void setNewUrl(String newUrl) {
        this.newUrl = newUrl;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }
}
