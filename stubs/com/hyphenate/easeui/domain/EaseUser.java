// A small stand-in for the EaseUI kit of the chat SDK (com.hyphenate.easeui), written for this
// app: a chat user with avatar, nickname and the initial letter used to sort contacts.
package com.hyphenate.easeui.domain;

public class EaseUser {

    private final String username;
    private String avatar;
    private String nickname;
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    @Override
    public String toString() {
        return "EaseUser{" + username + ", " + nickname + ", " + avatar + "}";
    }
}
