package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for the RongCloud IM library's user info (not the real library): a user's id and name,
 * as the app hands them to the chat kit. The stand-in shows no portraits.
 */
public class UserInfo {

    private String userId;
    private String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
