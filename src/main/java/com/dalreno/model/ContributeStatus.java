/*
 * Adds the editors' state to Status as plain bean fields; isReply stays a string, so reading it
 * means comparing text rather than reading a boolean.
 */
package com.dalreno.model;

/**
 * A contribution: a Status with the editors' state. status is 0 until set, reply and isReply
 * ("true"/"false") are null when absent.
 */
public class ContributeStatus extends Status {
    private int status;
    private String reply;
    private String isReply;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getIsReply() {
        return isReply;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }
}
