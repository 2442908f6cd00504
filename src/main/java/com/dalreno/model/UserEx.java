/*
 * Extends User with one extra field that holds an AuthToken, which is set and read as is.
 */
package com.dalreno.model;

import com.dalreno.account.AuthToken;

public class UserEx extends User {
    private AuthToken accessToken;

    public AuthToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AuthToken accessToken) {
        this.accessToken = accessToken;
    }
}
