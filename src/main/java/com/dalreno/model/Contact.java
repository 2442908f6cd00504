/*
 * Carries one contact entry: a display name, a lookup key, a phone number, an optional photo id, a
 * sort key, and a flag for whether it is inSystem. The getters and setters store and return values
 * with no checks.
 */
package com.dalreno.model;

public class Contact {
    private String displayName;
    private String lookUpKey;
    private String phoneNum;
    /**
     * Boxed Long so a contact without a photo can hold null; getPhotoId may return null and must
     * not be unboxed unchecked.
     */
    private Long photoId;
    private String sortKey;
    /**
     * Stays false until setInSystem(true) is called.
     */
    private boolean inSystem;

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public Long getPhotoId() {
        return photoId;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public boolean isInSystem() {
        return inSystem;
    }

    public void setInSystem(boolean inSystem) {
        this.inSystem = inSystem;
    }
}
