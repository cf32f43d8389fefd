// A small stand-in for the chat SDK (com.hyphenate), written for this app: the chat manager of
// EMClient. It keeps this session's conversations in memory (one message list per peer user) and
// the registered message listeners. Sending records the message and has EMClient post it to the
// chat server; EMClient's poll thread hands incoming messages to deliverMessages. No read/delivery
// acks, no stored history across restarts.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();
    // peer user name -> messages with that user, oldest first
    private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Conversations live in memory for the session, so there is nothing to load.
     */
    public void loadAllConversations() {
    }

    /**
     * Records the message in the conversation with its recipient and sends it to the chat server.
     */
    public void sendMessage(EMMessage message) {
        record(message.getTo(), message);
        EMClient.getInstance().send(message);
    }

    /**
     * A copy of the messages exchanged with the given user, oldest first.
     */
    public List<EMMessage> getConversationMessages(String username) {
        synchronized (conversations) {
            List<EMMessage> list = conversations.get(username);
            return list == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(list);
        }
    }

    /**
     * Incoming messages: each goes into the conversation with its sender, then all of them go to
     * every message listener, on the calling thread (EMClient's poll thread). A listener that
     * throws is reported and the others still hear the messages.
     */
    void deliverMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            record(message.getFrom(), message);
        }
        for (EMMessageListener listener : messageListeners) {
            try {
                listener.onMessageReceived(messages);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forgets every conversation (on logout).
     */
    void clearConversations() {
        synchronized (conversations) {
            conversations.clear();
        }
    }

    /**
     * Forgets the listeners and conversations (a new Application: EMClient.init).
     */
    void reset() {
        messageListeners.clear();
        clearConversations();
    }

    private void record(String peer, EMMessage message) {
        synchronized (conversations) {
            List<EMMessage> list = conversations.get(peer);
            if (list == null) {
                list = new ArrayList<EMMessage>();
                conversations.put(peer, list);
            }
            list.add(message);
        }
    }
}
