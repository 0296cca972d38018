package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server, which cannot be had here: a small HTTP server on 127.0.0.1:18080
 * with in-memory state seeded from stubs/server/data.json. It answers the calls the app makes with the
 * JSON shapes the client reads: Spring-style form login with a session cookie, the account calls and a
 * file store; each area of the app adds its calls in a class of its own (see register()).
 */
public class ServerStandIn {

	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	public static final String NOT_LOGGED_IN = "{\"errorDescription\":\"用户未登录\"}";
	static final String SESSION_COOKIE = "JSESSIONID";

	private static ServerStandIn instance;

	private final File seed;
	/** The seeded state; handlers read and change it under the server's lock. */
	public JsonObject data;
	final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final Map<String, String> fileTypes = new ConcurrentHashMap<String, String>();
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private final Map<String, Handler> factoryMethods = new HashMap<String, Handler>();
	private final HttpServer server;
	private int nextId = 1000;

	/** Starts the stand-in once per JVM and returns it. */
	public static synchronized ServerStandIn start() throws IOException {
		if (instance == null) {
			instance = new ServerStandIn(new File("stubs/server/data.json"));
		}
		return instance;
	}

	public interface Handler {
		/** Returns a String, a JsonElement, a byte[] or a Reply. */
		Object handle(Call call) throws Exception;
	}

	/** A reply with its own status and content type. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** One request: its path groups, query and form parameters, body and signed-in account. */
	public static class Call {
		public final HttpExchange exchange;
		public final Matcher path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final byte[] body;
		public final JsonObject user;
		String newSession;

		Call(HttpExchange exchange, Matcher path, byte[] body, JsonObject user) {
			this.exchange = exchange;
			this.path = path;
			this.body = body;
			this.user = user;
		}

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int fallback) {
			String v = params.get(name);
			try {
				return v == null ? fallback : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		public String account() {
			return user == null ? null : user.get("account").getAsString();
		}

		public String personId() {
			return user == null ? params.get("personId") : user.get("personId").getAsString();
		}

		public JsonObject jsonBody() {
			return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	ServerStandIn(File seed) throws IOException {
		this.seed = seed;
		reset();
		register();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		server.createContext("/", this::serve);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		server.start();
	}

	/** Goes back to the seeded state: no sessions, no uploaded files. */
	public synchronized void reset() throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		sessions.clear();
		files.clear();
		fileTypes.clear();
		for (Map.Entry<String, JsonElement> image : obj(data, "images").entrySet()) {
			files.put(image.getKey(), png(Color.decode(image.getValue().getAsString())));
			fileTypes.put(image.getKey(), "image/png");
		}
	}

	/** The calls of each area. */
	private void register() {
		AccountApi.register(this);
		CourseApi.register(this);
		LearningApi.register(this);
		ExamApi.register(this);
		CommunityApi.register(this);
		TrainingApi.register(this);
	}

	/** Answers every request whose path matches the regular expression; it needs a session. */
	public void route(String pathRegex, Handler handler) {
		routes.put(pathRegex, handler);
	}

	/** Answers every request whose path matches without a session. */
	public void open(String pathRegex, Handler handler) {
		routes.put("open:" + pathRegex, handler);
	}

	/** Answers {@code /interface/carFactory.jsp?method=name}; these calls name the person themselves. */
	public void factoryMethod(String name, Handler handler) {
		factoryMethods.put(name, handler);
	}

	public synchronized String newId() {
		return "sv" + (nextId++);
	}

	public String storeFile(byte[] content, String type) {
		String id = newId();
		files.put(id, content);
		fileTypes.put(id, type);
		return id;
	}

	public JsonObject findUser(String key, String value) {
		for (JsonElement u : data.getAsJsonArray("users")) {
			JsonElement v = u.getAsJsonObject().get(key);
			if (v != null && v.getAsString().equals(value)) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Object result;
		String sessionCookie = null;
		try {
			byte[] body = readAll(exchange.getRequestBody());
			String path = exchange.getRequestURI().getRawPath();
			JsonObject user = sessionUser(exchange);
			Call call = null;
			Handler handler = null;
			boolean open = false;
			if (path.equals("/interface/carFactory.jsp")) {
				call = new Call(exchange, null, body, user);
				parseParams(call, exchange, body);
				handler = factoryMethods.get(call.param("method"));
				open = true;
			} else {
				for (Map.Entry<String, Handler> route : routes.entrySet()) {
					String key = route.getKey();
					boolean isOpen = key.startsWith("open:");
					Matcher m = Pattern.compile(isOpen ? key.substring(5) : key).matcher(
							URLDecoder.decode(path, "UTF-8"));
					if (m.matches()) {
						call = new Call(exchange, m, body, user);
						parseParams(call, exchange, body);
						handler = route.getValue();
						open = isOpen;
						break;
					}
				}
			}
			if (handler == null) {
				result = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (!open && user == null) {
				result = NOT_LOGGED_IN;
			} else {
				synchronized (this) {
					result = handler.handle(call);
				}
				sessionCookie = call.newSession;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		Reply reply = toReply(result);
		if (sessionCookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sessionCookie + "; Path=/");
		}
		exchange.getResponseHeaders().add("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private static Reply toReply(Object result) {
		if (result instanceof Reply) {
			return (Reply) result;
		}
		if (result instanceof byte[]) {
			return new Reply(200, "application/octet-stream", (byte[]) result);
		}
		String text = result instanceof JsonElement ? new Gson().toJson((JsonElement) result) : String.valueOf(result);
		boolean json = text.startsWith("{") || text.startsWith("[");
		return new Reply(200, (json ? "application/json" : "text/plain") + ";charset=UTF-8",
				text.getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject sessionUser(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies == null) {
			return null;
		}
		for (String header : cookies) {
			for (String cookie : header.split(";")) {
				String[] kv = cookie.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1])) {
					return findUser("account", sessions.get(kv[1]));
				}
			}
		}
		return null;
	}

	/** Opens a session for the account; the reply carries its cookie. */
	public void signIn(Call call, String account) {
		call.newSession = UUID.randomUUID().toString();
		sessions.put(call.newSession, account);
	}

	public void signOut(Call call) {
		sessions.values().removeIf(call.account()::equals);
	}

	private static void parseParams(Call call, HttpExchange exchange, byte[] body) throws IOException {
		parseQuery(call.params, exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(call.params, new String(body, StandardCharsets.UTF_8));
		}
	}

	static void parseQuery(Map<String, String> into, String query) throws IOException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0) {
				into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
	}

	/** The contents of the file parts of a multipart/form-data body, in order. */
	public static List<byte[]> multipartFiles(Call call) {
		String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		byte[] body = call.body;
		String latin = new String(body, StandardCharsets.ISO_8859_1);
		List<byte[]> files = new ArrayList<byte[]>();
		for (int part = latin.indexOf("filename="); part >= 0; part = latin.indexOf("filename=", part + 1)) {
			int start = latin.indexOf("\r\n\r\n", part) + 4;
			int end = latin.indexOf("\r\n" + boundary, start);
			byte[] content = new byte[end - start];
			System.arraycopy(body, start, content, 0, content.length);
			files.add(content);
		}
		return files;
	}

	static JsonObject obj(JsonObject parent, String name) {
		JsonElement e = parent.get(name);
		return e == null ? new JsonObject() : e.getAsJsonObject();
	}

	public static JsonArray array(JsonObject parent, String name) {
		if (!parent.has(name)) {
			parent.add(name, new JsonArray());
		}
		return parent.getAsJsonArray(name);
	}

	/** Items start..start+limit of a list, as the app pages with start/limit (or skip). */
	public static JsonArray page(JsonArray all, int start, int limit) {
		JsonArray page = new JsonArray();
		for (int i = Math.max(start, 0); i < all.size() && page.size() < limit; i++) {
			page.add(all.get(i));
		}
		return page;
	}

	public static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static byte[] png(Color color) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static List<JsonObject> objects(JsonArray array) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}
}
