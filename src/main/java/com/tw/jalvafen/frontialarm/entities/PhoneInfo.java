/*
 * Plain bean for the phone's cloud identity; uuid and token both start null and are each set on
 * their own through the setters, with no checks.
 */
package com.tw.jalvafen.frontialarm.entities;

/**
 * The phone's identity at the cloud: the uuid and token that emaildevices hands out.
 */
public class PhoneInfo {
    private String uuid;
    private String token;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
