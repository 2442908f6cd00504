/*
 * Plain bean for a headline shown as a picture: the picture link, title, short text and article
 * link, plus follow counters.
 */
package com.dalreno.model;

/**
 * One top news entry shown as a picture. The String fields are null when absent; follows and
 * followStatus default to 0.
 */
public class NewsImagesInfo {
    /**
     * A primitive long id; a missing id reads as 0.
     */
    private long id;
    /**
     * topPic holds the picture link as text and is null when absent, so showing it needs a null
     * check.
     */
    private String topPic;
    private String title;
    private String smallText;
    private String newUrl;
    /**
     * follows is a count and followStatus the member's own flag; both stay 0 when the reply leaves
     * them out.
     */
    private int follows;
    private int followStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTopPic() {
        return topPic;
    }

    public void setTopPic(String topPic) {
        this.topPic = topPic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSmallText() {
        return smallText;
    }

    public void setSmallText(String smallText) {
        this.smallText = smallText;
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
