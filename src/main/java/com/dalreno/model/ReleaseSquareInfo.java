package com.dalreno.model;

import java.util.List;

/**
 * Reply to releasing a talk. id is a boxed Long; all fields are null when absent.
 */
public class ReleaseSquareInfo {
    private Long id;
    private String content;
    private List<PictureInfo> picLinkList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<PictureInfo> getPicLinkList() {
        return picLinkList;
    }

    public void setPicLinkList(List<PictureInfo> picLinkList) {
        this.picLinkList = picLinkList;
    }
}
