package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM library's message content base (not the real library). The
 * sender's user info travels with the content when the kit attaches it.
 */
public abstract class MessageContent {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
