/*
 * Mirrors the envelope of a reply as three plain fields; result carries the payload as a String,
 * left for the caller to decode into its own type.
 */
package com.dalreno.net;

/**
 * The reply envelope. resultCode is 0 (success) until set; resultMessage and result stay null when
 * the reply lacks them.
 */
public class ResponseResult {
    private int resultCode;
    private String resultMessage;
    private String result;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
