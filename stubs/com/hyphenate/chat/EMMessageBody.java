// A small stand-in for the chat SDK (com.hyphenate), written for this app: the common type of a
// message's body (EMTextMessageBody, EMImageMessageBody, EMVideoMessageBody).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
