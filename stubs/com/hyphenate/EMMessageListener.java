// A small stand-in for the chat SDK (com.hyphenate), written for this app: the listener that the
// chat manager hands incoming messages to. Only onMessageReceived is ever called by this stand-in;
// the other methods exist because the app implements them.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageRead(List<EMMessage> messages);

    void onMessageDelivered(List<EMMessage> messages);

    void onMessageRecalled(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
