/*
 * Holds one third-party login as five plain fields that the getters and setters read and write
 * directly, with no check on type or on the strings; an unset type reads 0, which is the same
 * value as QQ.
 */
package com.dalreno.model;

/**
 * A third-party (QQ type 0, Sina Weibo type 2) login: user fields set locally, password read from
 * the reply. Strings are null until set.
 */
public class ThirdLoginInfo {
    private int type;
    private String userId;
    private String userName;
    private String userIcon;
    private String password;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
