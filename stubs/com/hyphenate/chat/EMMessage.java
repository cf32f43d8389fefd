// A small stand-in for the chat SDK (com.hyphenate), written for this app: one chat message with
// its type, sender, recipient, time, body and string attributes (the app sends its user's
// myname/myimg/myzw/mytype with every message). No status, acks, or extension types other than
// strings.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    /**
     * Only text, image and video types exist in this stub; the real SDK's enum also has voice,
     * location, file and command messages.
     */
    public enum Type {
        TXT, IMAGE, VIDEO
    }

    private final Type type;
    private final String from;
    private final String to;
    private final long msgTime;
    private final EMMessageBody body;
    // Read and filled directly by EMClient, which sends and receives them.
    final Map<String, String> attributes = new HashMap<String, String>();

    // Also used for messages that arrive from the chat server.
    EMMessage(Type type, String from, String to, long msgTime, EMMessageBody body) {
        this.type = type;
        this.from = from;
        this.to = to;
        this.msgTime = msgTime;
        this.body = body;
    }

    /**
     * A text message from the logged-in user to the given user, stamped with the current time.
     */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, EMClient.getInstance().getCurrentUser(), username,
                System.currentTimeMillis(), new EMTextMessageBody(content));
    }

    public Type getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    /**
     * The attribute's value; a message without this attribute throws, which the app relies on to
     * skip messages that lack the sender's details.
     */
    public String getStringAttribute(String attribute) throws HyphenateException {
        if (!attributes.containsKey(attribute)) {
            throw new HyphenateException("attribute " + attribute + " not found");
        }
        return attributes.get(attribute);
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", body:" + body + "}";
    }
}
