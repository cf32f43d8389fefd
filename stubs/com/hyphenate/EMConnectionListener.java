// A small stand-in for the chat SDK (com.hyphenate), written for this app: the listener that
// EMClient tells about its connection to the chat server. EMClient keeps the registered listeners;
// onDisconnected gets an EMError code such as USER_LOGIN_ANOTHER_DEVICE.
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
