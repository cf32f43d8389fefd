// Part of the stand-in for the app's backend server (see BackendServer), written for this app: the chat
// server that the chat SDK stand-in (stubs/com/hyphenate/chat/EMClient) talks to. In memory it keeps
// the chat accounts (each app user's im_name/im_password, added by AppApi when registerorlogin creates
// the user; every doctor's DoctorImName; the data file's "chat_accounts" with their passwords), the
// sessions, and the messages waiting for their recipient. Fields come as a form or a query; every
// answer is JSON: Status "1", or Status "0" with Msg and error (an EMError name, or NOT_LOGGED_IN).
//   POST /chat/login  name, password -> token. A newer login of the account ends the older session.
//   POST /chat/logout token
//   POST /chat/send   token (or name and password), to, text; every other field is a string attribute
//                     of the message (the app's myname, myimg, myzw, mytype).
//   GET  /chat/poll   token -> messages [{from, to, time, text, attributes}], taken from the waiting
//                     ones; error USER_LOGIN_ANOTHER_DEVICE once a newer login took the session.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer implements BackendServer.Handler {
	// The fields of /chat/send that are not attributes.
	static final Set<String> SEND_FIELDS = new HashSet<String>(Arrays.asList("token", "name", "password", "to", "text"));

	private final Map<String, String> accounts = new HashMap<String, String>(); // name -> password
	private final Map<String, String> sessions = new HashMap<String, String>(); // token -> name
	private final Map<String, String> current = new HashMap<String, String>(); // name -> its token
	private final Set<String> replaced = new HashSet<String>(); // tokens ended by a newer login
	private final Map<String, List<JSONObject>> waiting = new HashMap<String, List<JSONObject>>();
	private final SecureRandom random = new SecureRandom();

	/** The doctors' accounts (no password unless chat_accounts gives one) and chat_accounts. */
	ChatServer(JSONObject data) throws JSONException {
		JSONArray doctors = data.getJSONArray("doctors");
		for (int i = 0; i < doctors.length(); i++) {
			String name = doctors.getJSONObject(i).optString("DoctorImName");
			if (!name.equals("")) {
				accounts.put(name, "");
			}
		}
		JSONArray list = data.optJSONArray("chat_accounts");
		for (int i = 0; list != null && i < list.length(); i++) {
			accounts.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i).getString("password"));
		}
	}

	void register(BackendServer server) {
		for (String path : new String[] { "/chat/login", "/chat/logout", "/chat/send", "/chat/poll" }) {
			server.handle(path, this);
		}
	}

	synchronized void addAccount(String name, String password) {
		accounts.put(name, password);
	}

	@Override
	public synchronized Object handle(BackendServer.Req r) throws Exception {
		String token = r.get("token");
		switch (r.path) {
		case "/chat/login": {
			JSONObject refused = refuse(r.get("name"), r.get("password"));
			if (refused != null) {
				return refused;
			}
			String old = current.get(r.get("name"));
			if (old != null) {
				sessions.remove(old);
				replaced.add(old);
			}
			token = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
			sessions.put(token, r.get("name"));
			current.put(r.get("name"), token);
			return answer("1", "登录成功").put("token", token);
		}
		case "/chat/logout":
			current.remove(sessions.remove(token));
			replaced.remove(token);
			return answer("1", "已退出");
		case "/chat/send":
			return send(r, token);
		case "/chat/poll":
			if (replaced.contains(token)) {
				return error("USER_LOGIN_ANOTHER_DEVICE", "账号已在其他设备登录");
			}
			if (!sessions.containsKey(token)) {
				return error("NOT_LOGGED_IN", "未登录");
			}
			List<JSONObject> messages = waiting.remove(sessions.get(token));
			return answer("1", "").put("messages", new JSONArray(messages == null ? new ArrayList<JSONObject>() : messages));
		}
		return null;
	}

	/** Queues a text message for its recipient; the sender is the session's or the name's account. */
	private JSONObject send(BackendServer.Req r, String token) throws JSONException {
		String from = sessions.get(token);
		if (token.equals("")) {
			JSONObject refused = refuse(r.get("name"), r.get("password"));
			if (refused != null) {
				return refused;
			}
			from = r.get("name");
		}
		if (from == null) {
			return error("NOT_LOGGED_IN", "未登录");
		}
		String to = r.get("to");
		if (!accounts.containsKey(to)) {
			return error("USER_NOT_FOUND", "收信人不存在");
		}
		JSONObject attributes = new JSONObject();
		for (Map.Entry<String, String> field : r.params.entrySet()) {
			if (!SEND_FIELDS.contains(field.getKey())) {
				attributes.put(field.getKey(), field.getValue());
			}
		}
		String text = r.params.containsKey("text") ? r.params.get("text") : "";
		List<JSONObject> queue = waiting.get(to);
		if (queue == null) {
			queue = new ArrayList<JSONObject>();
			waiting.put(to, queue);
		}
		queue.add(new JSONObject().put("from", from).put("to", to).put("time", System.currentTimeMillis())
				.put("text", text).put("attributes", attributes));
		System.out.println("Chat " + from + " -> " + to + ": " + text);
		return answer("1", "已发送");
	}

	/** Why this name and password may not log in, or null when they may. */
	private JSONObject refuse(String name, String password) throws JSONException {
		String known = accounts.get(name);
		if (name.equals("")) {
			return error("INVALID_USER_NAME", "用户名为空");
		} else if (password.equals("")) {
			return error("INVALID_PASSWORD", "密码为空");
		} else if (known == null) {
			return error("USER_NOT_FOUND", "用户不存在");
		} else if (!known.equals(password)) {
			return error("USER_AUTHENTICATION_FAILED", "用户名或密码错误");
		}
		return null;
	}

	private static JSONObject answer(String status, String msg) throws JSONException {
		return new JSONObject().put("Status", status).put("Msg", msg);
	}

	private static JSONObject error(String error, String msg) throws JSONException {
		return answer("0", msg).put("error", error);
	}
}
