/*
 * Holds just the token string; callers must null-check it before passing it on.
 */
package com.dalreno.model;

/**
 * Reply to an SMS code request; token is null when absent.
 */
public class SMSVerificationContext {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
