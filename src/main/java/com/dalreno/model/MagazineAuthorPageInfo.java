package com.dalreno.model;

/**
 * One article of an author. All fields are null when absent.
 */
public class MagazineAuthorPageInfo {
    private String title;
    private String categoryName;
    private String newUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getNewUrl() {
        return newUrl;
    }

    public void setNewUrl(String newUrl) {
        this.newUrl = newUrl;
    }
}
