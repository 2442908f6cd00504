/*
 * Plain bean for one magazine author: name, school, image link, short text and an article count,
 * with no checks on any value.
 */
package com.dalreno.model;

/**
 * One magazine author. id is a boxed Long and may be null; article (the article count) defaults to
 * 0; the Strings are null when absent.
 */
public class MagazineAuthorInfo {
    /**
     * Boxed, so callers must null-check before unboxing; auto-unboxing a null id to long throws
     * NullPointerException.
     */
    private Long id;
    private String name;
    /**
     * A primitive count, so an author whose count was not sent shows 0 articles, the same as one
     * with none.
     */
    private int article;
    private String school;
    private String image;
    private String smallText;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getArticle() {
        return article;
    }

    public void setArticle(int article) {
        this.article = article;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSmallText() {
        return smallText;
    }

    public void setSmallText(String smallText) {
        this.smallText = smallText;
    }
}
