// A stand-in for the app's backend server (the host behind Api.API), written for this app's tests and
// start command. A small HTTP server on 127.0.0.1 that answers the URLs of api/Api.java from a JSON
// data file (see AppApi), serves the images and the APK under files/ beside the data file, and keeps
// an SMS outbox in place of the SMS gateway (printed, and readable by lastCode or GET /stub/sms).
// Settings: the port (system property backend.port, or the first main() argument; default 8089) and
// the data file (system property backend.data, or the second main() argument; default
// stubs/backend/data.json).
// Handlers are registered by path (handle): AppApi's and the chat server's (ChatServer, paths /chat/...).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public class BackendServer {
	public static final int DEFAULT_PORT = 8089;
	public static final String DEFAULT_DATA = "stubs/backend/data.json";

	/** One request as a handler sees it: the path, the query and form fields, and the Host. */
	public static class Req {
		public final HttpExchange exchange;
		public final String path;
		public final Map<String, String> params;

		Req(HttpExchange exchange, String path, Map<String, String> params) {
			this.exchange = exchange;
			this.path = path;
			this.params = params;
		}

		/** The trimmed field, or "" when it was not sent. */
		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The absolute URL of a file under files/, built from the request's Host; "" for no file. */
		public String fileUrl(String name) {
			if (name == null || name.equals("")) {
				return "";
			}
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
			}
			return "http://" + host + "/files/" + name;
		}
	}

	/** Answers one path: a JSONObject is sent as JSON, a File as it is, null as 404. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	// The SMS outbox: the last code sent to each phone.
	private static final Map<String, String> outbox = new HashMap<String, String>();

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final HttpServer http;
	private final ExecutorService executor;
	private final File filesDir;
	private final AppApi app;

	private BackendServer(int port, File dataFile) throws IOException {
		filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
			app = new AppApi(data);
			app.chat = new ChatServer(data);
		} catch (org.json.JSONException e) {
			throw new IOException("bad data file " + dataFile + ": " + e.getMessage());
		}
		app.register(this);
		app.chat.register(this);
		handle("/stub/sms", new Handler() {
			@Override
			public Object handle(Req req) throws Exception {
				String code = lastCode(req.get("phone"));
				JSONObject answer = new JSONObject();
				answer.put("Status", code == null ? "0" : "1");
				answer.put("phone", req.get("phone"));
				answer.put("code", code == null ? "" : code);
				return answer;
			}
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 picks a free port) with the given data file. */
	public static BackendServer start(int port, String dataFile) throws IOException {
		return new BackendServer(port, new File(dataFile));
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value for Api.API (system property qyzx.api), e.g. http://127.0.0.1:8089 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Registers the handler of one path (replacing an earlier one). */
	public void handle(String path, Handler handler) {
		synchronized (handlers) {
			handlers.put(path, handler);
		}
	}

	/** The last SMS code sent to this phone, or null. */
	public static String lastCode(String phone) {
		synchronized (outbox) {
			return outbox.get(phone);
		}
	}

	/** The SMS gateway: prints the message and keeps the code in the outbox. */
	static void sendSms(String phone, String code) {
		synchronized (outbox) {
			outbox.put(phone, code);
		}
		System.out.println("SMS to " + phone + ": 您的验证码是" + code);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Object answer = null;
			if (path.startsWith("/files/")) {
				String name = path.substring("/files/".length());
				File file = new File(filesDir, name);
				if (!name.contains("/") && !name.startsWith(".") && file.isFile()) {
					answer = file;
				}
			} else {
				Handler handler;
				synchronized (handlers) {
					handler = handlers.get(path);
				}
				if (handler != null) {
					answer = handler.handle(new Req(exchange, path, readParams(exchange)));
				}
			}
			if (answer instanceof File) {
				File file = (File) answer;
				String type = file.getName().endsWith(".png") ? "image/png"
						: file.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
						: "application/octet-stream";
				send(exchange, 200, type, Files.readAllBytes(file.toPath()));
			} else if (answer != null) {
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
			} else {
				send(exchange, 404, "application/json; charset=utf-8",
						"{\"Status\":\"0\",\"Msg\":\"not found\"}".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", ("" + e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", "" + body.length);
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The query string's fields, then the form body's (x-www-form-urlencoded, UTF-8). */
	private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		if ("POST".equals(exchange.getRequestMethod())) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			parseForm(body.toString("UTF-8"), params);
		}
		return params;
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.equals("")) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** Runs the server alone: [port [data file]]. */
	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("backend.port", DEFAULT_PORT);
		String data = System.getProperty("backend.data", DEFAULT_DATA);
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		}
		if (args.length > 1) {
			data = args[1];
		}
		BackendServer server = start(port, data);
		System.out.println("Backend stand-in running at " + server.getBaseUrl() + " (data " + data + ")");
	}
}
