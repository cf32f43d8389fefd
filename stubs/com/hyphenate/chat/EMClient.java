// A small stand-in for the chat SDK (com.hyphenate), written for this app: the SDK's entry point.
// It talks over HTTP to the chat server part of the backend stand-in (stubs/backend/ChatServer),
// whose address is the system property "chat.server" (e.g. "http://127.0.0.1:8089"). A login gets
// a session token; the session (user, password, token) is kept in the SDK's SharedPreferences file
// "hyphenate_sdk", so with auto-login init resumes it after an app restart. While logged in, a
// daemon thread polls the server every POLL_MS for incoming messages and hands them to the chat
// manager; when a login elsewhere took the session the connection listeners hear
// onDisconnected(USER_LOGIN_ANOTHER_DEVICE); when the server forgot the session (it restarted) the
// stored password logs in again. Login, logout and sending run in order on one daemon thread.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class EMClient {

    private static final String PREFS_NAME = "hyphenate_sdk";
    private static final int POLL_MS = 300;

    private static EMClient instance;

    private Context appContext;
    private volatile String currentUser;
    private volatile String password;
    private volatile String token;
    // Bumped whenever the running poll thread must stop (logout, a new login, a new init).
    private int generation;
    private final EMChatManager chatManager = new EMChatManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "chat-sdk");
            thread.setDaemon(true);
            return thread;
        }
    });

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /**
     * Called by EaseUI.init for each new Application (a new process): the previous one's polling,
     * listeners and conversations end, and with auto-login the stored session is resumed.
     */
    public synchronized void init(Context context, EMOptions options) {
        generation++;
        chatManager.reset();
        connectionListeners.clear();
        appContext = context.getApplicationContext();
        SharedPreferences prefs = prefs();
        currentUser = options.getAutoLogin() ? prefs.getString("user", null) : null;
        password = prefs.getString("password", null);
        token = prefs.getString("token", null);
        if (currentUser != null) {
            startPolling();
        }
    }

    // This stand-in writes no debug log.
    public void setDebugMode(boolean debugMode) {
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
     * Logs in on the SDK thread and reports there: on success (replacing any earlier session) the
     * session is stored, polling starts and the connection listeners hear onConnected.
     */
    public void login(final String username, final String pwd, final EMCallBack callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int error;
                String message;
                try {
                    JSONObject answer = call("/chat/login", "name", username, "password", pwd);
                    error = errorOf(answer);
                    message = answer.optString("Msg");
                    if (error == 0) {
                        setSession(username, pwd, answer.getString("token"));
                    }
                } catch (Exception e) {
                    error = errorOf(e);
                    message = e.toString();
                }
                if (error != 0) {
                    callback.onError(error, message);
                    return;
                }
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                callback.onSuccess();
            }
        });
    }

    /**
     * Ends the session here at once (polling stops, the stored session and this session's
     * conversations are forgotten) and reports success on the calling thread; the server hears it
     * from the SDK thread.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        // The unbindToken argument is ignored in this stub, while the real SDK uses it to decide
        // whether to unbind the device's push token as it logs out.
        String oldToken = token;
        setSession(null, null, null);
        chatManager.clearConversations();
        post("/chat/logout", "token", oldToken);
        callback.onSuccess();
    }

    /**
     * Sends a text message with its attributes on the SDK thread. A message the server does not
     * take (no session, server down) stays only in the local conversation.
     */
    void send(EMMessage message) {
        List<String> fields = new ArrayList<String>(Arrays.asList("token", token, "to", message.getTo(),
                "text", ((EMTextMessageBody) message.getBody()).getMessage()));
        for (Map.Entry<String, String> attribute : message.attributes.entrySet()) {
            fields.add(attribute.getKey());
            fields.add(attribute.getValue());
        }
        post("/chat/send", fields.toArray(new String[fields.size()]));
    }

    // Calls the server on the SDK thread, ignoring the answer and any failure.
    private void post(final String path, final String... fields) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call(path, fields);
                } catch (Exception e) {
                    // the server is down: nothing is sent
                }
            }
        });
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

    private synchronized void setSession(String user, String pwd, String newToken) {
        currentUser = user;
        password = pwd;
        token = newToken;
        prefs().edit().putString("user", user).putString("password", pwd).putString("token", newToken).commit();
        generation++;
        if (user != null) {
            startPolling();
        }
    }

    private void startPolling() {
        final int myGeneration = generation;
        Thread thread = new Thread("chat-sdk-poll") {
            @Override
            public void run() {
                while (poll(myGeneration)) {
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    // One poll after a pause; false when this poll thread is to end.
    private boolean poll(int myGeneration) {
        JSONObject answer;
        try {
            Thread.sleep(POLL_MS);
            if (!isCurrent(myGeneration)) {
                return false;
            }
            answer = call("/chat/poll", "token", token);
            if (answer.optString("error").equals("NOT_LOGGED_IN")) {
                answer = call("/chat/login", "name", currentUser, "password", password);
                if (errorOf(answer) == 0) {
                    synchronized (this) {
                        if (myGeneration == generation) {
                            token = answer.getString("token");
                            prefs().edit().putString("token", token).commit();
                        }
                    }
                    return true;
                }
                answer.put("error", "USER_REMOVED");
            }
        } catch (Exception e) {
            return true; // the server is unreachable for now: try again later
        }
        if (!isCurrent(myGeneration)) {
            return false;
        }
        if (errorOf(answer) != 0) {
            notifyDisconnected(errorOf(answer));
            return false;
        }
        JSONArray rows = answer.optJSONArray("messages");
        List<EMMessage> messages = new ArrayList<EMMessage>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            EMMessage message = new EMMessage(EMMessage.Type.TXT, row.optString("from"), row.optString("to"),
                    row.optLong("time"), new EMTextMessageBody(row.optString("text")));
            JSONObject attributes = row.optJSONObject("attributes");
            for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.attributes.put(key, attributes.optString(key));
            }
            messages.add(message);
        }
        if (!messages.isEmpty()) {
            chatManager.deliverMessages(messages);
        }
        return true;
    }

    private synchronized boolean isCurrent(int myGeneration) {
        return myGeneration == generation;
    }

    /**
     * POSTs the form fields (name, value, name, value, ...) to the chat server and returns its JSON
     * answer; an HTTP error becomes an answer with the error SERVER_BUSY (503) or
     * SERVER_UNKNOWN_ERROR.
     */
    private static JSONObject call(String path, String... fields) throws Exception {
        String server = System.getProperty("chat.server");
        if (server == null) {
            throw new ConnectException("no chat server set (chat.server)");
        }
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status != 200) {
                return new JSONObject().put("Status", "0").put("Msg", "HTTP " + status)
                        .put("error", status == 503 ? "SERVER_BUSY" : "SERVER_UNKNOWN_ERROR");
            }
            return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } finally {
            connection.disconnect();
        }
    }

    // 0 for an accepted answer, else the EMError code its error names.
    private static int errorOf(JSONObject answer) {
        if (answer.optString("Status").equals("1")) {
            return 0;
        }
        try {
            return EMError.class.getField(answer.optString("error")).getInt(null);
        } catch (Exception e) {
            return EMError.SERVER_UNKNOWN_ERROR;
        }
    }

    private static int errorOf(Exception e) {
        return e instanceof ConnectException ? EMError.SERVER_NOT_REACHABLE
                : e instanceof SocketTimeoutException ? EMError.SERVER_TIMEOUT
                : e instanceof IOException ? EMError.NETWORK_ERROR : EMError.SERVER_UNKNOWN_ERROR;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
