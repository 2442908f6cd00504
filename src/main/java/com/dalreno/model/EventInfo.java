/*
 * Plain bean describing one event: what and where it is, its times as preformatted strings, and
 * counters plus per-member flags held as ints. It implements ListEntry and keeps a long id. No
 * field is validated; coordinates, fee and times stay strings exactly as received.
 */
package com.dalreno.model;

/**
 * One event (activity). The String fields are null when absent and the int fields 0;
 * activityStatus 1 = ended, joinStatus 1 = joined, isInformation 1 = sign-up needs a form.
 */
public class EventInfo implements ListEntry {
    /**
     * A primitive long id: a missing id reads as 0 rather than null, so 0 cannot be told apart
     * from an absent id.
     */
    private long id;
    private String activityName;
    private String activityThumbnail;
    private String activityUrl;
    /**
     * activityTimeStr and endTimeStr are display text; nothing here parses them, so comparing
     * times means parsing them elsewhere.
     */
    private String activityTimeStr;
    private String endTimeStr;
    private String address;
    private String city;
    /**
     * lat and lng stay strings; turning them into numbers for a map needs parsing, which can fail
     * on empty or malformed values.
     */
    private String lat;
    private String lng;
    /**
     * fee is text, not a number, so it can hold any wording the server sends.
     */
    private String fee;
    private String sponsor;
    private String smallText;
    /**
     * signQrcode is null when absent, so code showing the sign-in QR content must check for null
     * first.
     */
    private String signQrcode;
    /**
     * Because these flags are ints defaulting to 0, a reply that omits activityStatus reads as not
     * ended, and one that omits joinStatus reads as not joined.
     */
    private int activityStatus;
    private int joinStatus;
    private int isInformation;
    /**
     * follows is a count and followStatus a per-member flag; both default to 0 when absent.
     */
    private int follows;
    private int followStatus;
    private int joinCount;
    /**
     * messages and sumMessage are two separate counts; nothing here keeps them consistent with
     * each other.
     */
    private int messages;
    private int sumMessage;
    /**
     * Defaults to 0 when absent, like the other int flags.
     */
    private int thougtStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityThumbnail() {
        return activityThumbnail;
    }

    public void setActivityThumbnail(String activityThumbnail) {
        this.activityThumbnail = activityThumbnail;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public String getActivityTimeStr() {
        return activityTimeStr;
    }

    public void setActivityTimeStr(String activityTimeStr) {
        this.activityTimeStr = activityTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getSmallText() {
        return smallText;
    }

    public void setSmallText(String smallText) {
        this.smallText = smallText;
    }

    public String getSignQrcode() {
        return signQrcode;
    }

    public void setSignQrcode(String signQrcode) {
        this.signQrcode = signQrcode;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public int getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(int joinStatus) {
        this.joinStatus = joinStatus;
    }

    public int getIsInformation() {
        return isInformation;
    }

    public void setIsInformation(int isInformation) {
        this.isInformation = isInformation;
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

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public int getMessages() {
        return messages;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }

    public int getSumMessage() {
        return sumMessage;
    }

    public void setSumMessage(int sumMessage) {
        this.sumMessage = sumMessage;
    }

    public int getThougtStatus() {
        return thougtStatus;
    }

    public void setThougtStatus(int thougtStatus) {
        this.thougtStatus = thougtStatus;
    }
}
