// A small stand-in for the chat SDK (com.hyphenate), written for this app: the SDK's entry point.
// It keeps the logged-in user (stored in the SDK's own SharedPreferences file "hyphenate_sdk", so
// with auto-login the login survives an app restart), the connection listeners and the chat
// manager. The chat server's address comes from the system property "chat.server"
// (e.g. "http://127.0.0.1:8089"). The HTTP transport to that server is not written yet: login
// fails with SERVER_NOT_REACHABLE (see loginOnServer).
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static final String PREFS_NAME = "hyphenate_sdk";
    private static final String KEY_USER = "current_user";

    private static EMClient instance;

    private Context appContext;
    private EMOptions options;
    private boolean debugMode;
    private volatile String currentUser;
    private final EMChatManager chatManager = new EMChatManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /**
     * Called once by EaseUI.init; with auto-login the stored user is logged in again.
     */
    public void init(Context context, EMOptions options) {
        this.appContext = context.getApplicationContext();
        this.options = options;
        if (options.getAutoLogin()) {
            currentUser = prefs().getString(KEY_USER, null);
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * True while a login is stored (also right after a restart with auto-login).
     */
    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /**
     * Logs in on a background thread and reports to the callback on that thread. On success the
     * user is stored and the connection listeners hear onConnected.
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread() {
            @Override
            public void run() {
                String server = System.getProperty("chat.server");
                if (server == null) {
                    callback.onError(EMError.SERVER_NOT_REACHABLE, "no chat server set (chat.server)");
                    return;
                }
                int error = loginOnServer(server, username, password);
                if (error != 0) {
                    callback.onError(error, "login failed");
                    return;
                }
                setCurrentUser(username);
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                callback.onSuccess();
            }
        }.start();
    }

    // ---- TRANSPORT: the HTTP login to the chat server goes here. ----
    // Returns 0 when the server accepted the user and password, otherwise an EMError code.
    // Until the transport is written every login fails as unreachable.
    private int loginOnServer(String server, String username, String password) {
        return EMError.SERVER_NOT_REACHABLE;
    }

    /**
     * Forgets the stored user and this session's conversations, then reports success on the
     * calling thread. The push token is not used here.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        setCurrentUser(null);
        chatManager.clearConversations();
        callback.onSuccess();
    }

    /**
     * Tells every connection listener that the connection ended with the given EMError code. The
     * stored user stays: a listener (the app's) logs out itself, and its logout needs the login.
     */
    void notifyDisconnected(int error) {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(error);
        }
    }

    private void setCurrentUser(String username) {
        currentUser = username;
        SharedPreferences.Editor editor = prefs().edit();
        if (username == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, username);
        }
        editor.commit();
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
