// A small stand-in for the EaseUI kit of the chat SDK (com.hyphenate.easeui), written for this
// app: the callback EaseChatFragment hands each message it has sent to.
package com.hyphenate.easeui.myinterface;

import com.hyphenate.chat.EMMessage;

public interface SendMsgBack {

    void callback(EMMessage message);
}
