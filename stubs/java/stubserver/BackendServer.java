/*
 * Stand-in for the app's own backend (http://<host>/obmevo/...), which can't be had here: a small
 * HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver.
 *
 *   services/getConfig.php   the config JSON of the data file, zipped (one entry)
 *   services/contactUs.php   unzips the posted feedback JSON and stores it in <out>/contactUs/
 *   services/receiveError.php  a zipped report file (Filename=...) is stored in <out>/errors/;
 *                            cmd=DebugInfo adds the posted line to <out>/debug/<SubPath>/<Filename>
 *   services/user.php        cmd=Login|UpdateTotal|UpdateLikeFansPageTime|UpdateSupportUsTime:
 *                            keeps each user's totals and prompt times in <out>/users/<id>.json
 *                            and answers the user's record (the app's PhotoStats JSON)
 *   privacy.php, help.php, bulletin.php  plain HTML pages
 *
 * A request the service can't take is answered with code 290 and {"Code","Message","Data"}, the
 * backend's error result; answerError makes a service answer that way on purpose (for tests).
 *
 * Run: java -cp <classes>:gson.jar stubserver.BackendServer [port] [data file] [output folder]
 * (defaults 18082, stubs/data/config.json, target/backend-out).
 */
package stubserver;

import cmsp.sdk.util2.StreamUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackendServer {

	public static final int DEFAULT_PORT = 18082;
	private static final String ROOT = "/obmevo/";
	private static final String[] TOTALS = {"AlbumTotal", "PhotoTotal", "FriendTotal", "LikeTotal",
			"CommentTotal", "AlbumPhotoTotal", "TagPhotoTotal", "LikeFriendTotal", "CommentFriendTotal"};

	private static BackendServer running;

	private final HttpServer server;
	private final File dataFile;
	private final File outDir;
	private final Map<String, JsonObject> forcedErrors = new HashMap<String, JsonObject>();
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private int received;

	private BackendServer(int port, File dataFile, File outDir) throws IOException {
		this.dataFile = dataFile;
		this.outDir = outDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(ROOT, this::handle);
	}

	/** Starts the server (stopping one this class started before) and returns it. */
	public static synchronized BackendServer start(int port, File dataFile, File outDir) throws IOException {
		stop();
		running = new BackendServer(port, dataFile, outDir);
		running.server.start();
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * From now on the service (e.g. "getConfig.php") answers 290 with this error result; a null
	 * message makes it answer normally again.
	 */
	public synchronized void answerError(String service, int code, String message) {
		if (message == null) {
			forcedErrors.remove(service);
		} else {
			forcedErrors.put(service, error(code, message, service));
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File data = new File(args.length > 1 ? args[1] : "stubs/data/config.json");
		File out = new File(args.length > 2 ? args[2] : "target/backend-out");
		start(port, data, out);
		System.out.println("backend stand-in on http://127.0.0.1:" + port + ROOT + " data=" + data + " out=" + out);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(ROOT.length());
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			byte[] body = StreamUtils.readAllBytes(ex.getRequestBody());
			String service = path.startsWith("services/") ? path.substring("services/".length()) : null;
			if (service != null && forcedErrors.containsKey(service)) {
				sendJson(ex, 290, forcedErrors.get(service));
			} else if ("getConfig.php".equals(service)) {
				getConfig(ex);
			} else if ("contactUs.php".equals(service)) {
				contactUs(ex, body);
			} else if ("receiveError.php".equals(service)) {
				receiveError(ex, query, body);
			} else if ("user.php".equals(service)) {
				user(ex, query, body);
			} else if (path.equals("privacy.php") || path.equals("help.php") || path.equals("bulletin.php")) {
				page(ex, path.substring(0, path.indexOf('.')), query);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (BadRequest e) {
			sendJson(ex, 290, error(e.code, e.getMessage(), e.data));
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void getConfig(HttpExchange ex) throws IOException {
		// read on every request, so an edited data file is served at once; it must be JSON
		String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		JsonObject config = JsonParser.parseString(text).getAsJsonObject();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("config.json"));
			zip.write(gson.toJson(config).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		send(ex, 200, "application/x-zip-compressed", bytes.toByteArray());
	}

	private void contactUs(HttpExchange ex, byte[] body) throws IOException {
		String text = new String(unzip(body).getValue(), StandardCharsets.UTF_8);
		JsonObject feedback = parseObject(text);
		for (String key : new String[] {"UserName", "MailAddress", "Content"}) {
			if (!feedback.has(key) || feedback.get(key).isJsonNull()) {
				throw new BadRequest(100, key + " missing", text);
			}
		}
		String name = stamp() + "-" + (++received) + ".json";
		write(new File(new File(outDir, "contactUs"), name), text.getBytes(StandardCharsets.UTF_8), false);
		send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
	}

	private void receiveError(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
		if ("DebugInfo".equals(query.get("cmd"))) {
			JsonObject line = parseObject(new String(body, StandardCharsets.UTF_8));
			String fileName = string(line, "Filename");
			if (fileName == null) {
				throw new BadRequest(100, "Filename missing", line.toString());
			}
			File dir = new File(outDir, "debug");
			String subPath = string(line, "SubPath");
			if (subPath != null) {
				for (String part : subPath.split("/")) {
					if (!part.isEmpty()) {
						dir = new File(dir, safeName(part));
					}
				}
			}
			File file = new File(dir, safeName(fileName));
			boolean append = line.has("Append") && line.get("Append").getAsBoolean();
			StringBuilder text = new StringBuilder();
			if (!(append && file.exists()) && string(line, "FirstInfo") != null) {
				text.append(string(line, "FirstInfo"));
			}
			if (string(line, "Content") != null) {
				text.append(string(line, "Content"));
			}
			write(file, text.toString().getBytes(StandardCharsets.UTF_8), append);
		} else {
			Map.Entry<String, byte[]> entry = unzip(body);
			String fileName = query.containsKey("Filename") ? query.get("Filename") : entry.getKey();
			write(new File(new File(outDir, "errors"), safeName(fileName)), entry.getValue(), false);
		}
		send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
	}

	private void user(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
		String cmd = query.get("cmd");
		JsonObject request = parseObject(new String(body, StandardCharsets.UTF_8));
		String id = string(request, "FacebookId");
		if (id == null) {
			throw new BadRequest(100, "FacebookId missing", request.toString());
		}
		File file = new File(new File(outDir, "users"), safeName(id) + ".json");
		JsonObject user;
		if (file.exists()) {
			user = parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} else if ("Login".equals(cmd)) {
			user = new JsonObject();
			user.addProperty("FacebookId", id);
			for (String key : TOTALS) {
				user.addProperty(key, 0);
			}
			user.add("SupportUsTime", null);
			user.add("LikeFansPageTime", null);
		} else {
			throw new BadRequest(104, "unknown user", id);
		}
		if ("Login".equals(cmd)) {
			copy(request, user, "Name", "Email");
		} else if ("UpdateTotal".equals(cmd)) {
			for (String key : TOTALS) {
				if (!request.has(key)) {
					throw new BadRequest(100, key + " missing", request.toString());
				}
			}
			copy(request, user, TOTALS);
		} else if ("UpdateLikeFansPageTime".equals(cmd)) {
			copy(request, user, "LikeFansPageTime");
		} else if ("UpdateSupportUsTime".equals(cmd)) {
			copy(request, user, "SupportUsTime");
		} else {
			throw new BadRequest(101, "unknown cmd", cmd);
		}
		user.addProperty("LastCmd", cmd);
		user.addProperty("LastTime", stamp());
		write(file, gson.toJson(user).getBytes(StandardCharsets.UTF_8), false);
		sendJson(ex, 200, user);
	}

	private void page(HttpExchange ex, String page, Map<String, String> query) throws IOException {
		String title = page.substring(0, 1).toUpperCase() + page.substring(1);
		String html = "<!DOCTYPE html>\n<html lang=\"" + escape(query.getOrDefault("lang", "en")) + "\"><head>"
				+ "<meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>" + title + "</h1>\n"
				+ "<p>" + escape(query.getOrDefault("Platform", "")) + " " + escape(query.getOrDefault("VersionName", ""))
				+ " (" + escape(query.getOrDefault("VersionCode", "")) + ")</p>\n</body></html>\n";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String key : keys) {
			if (from.has(key)) {
				to.add(key, from.get(key));
			}
		}
	}

	private static String string(JsonObject json, String key) {
		JsonElement e = json.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject parseObject(String text) {
		try {
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new BadRequest(102, "JSON object expected", text);
		}
	}

	/** The first entry of a zip: its name and content. */
	private static Map.Entry<String, byte[]> unzip(byte[] body) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
			ZipEntry entry = zip.getNextEntry();
			if (entry == null) {
				throw new BadRequest(103, "zip with one entry expected", body.length + " bytes");
			}
			return new AbstractMap.SimpleEntry<String, byte[]>(entry.getName(), StreamUtils.readAllBytes(zip));
		}
	}

	private static String safeName(String name) {
		String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
		return safe.matches("\\.*") ? "_" + safe : safe;
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyyMMdd-HHmmss.SSS").format(new Date());
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void write(File file, byte[] data, boolean append) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data, StandardOpenOption.CREATE,
				append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
	}

	static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static JsonObject error(int code, String message, String data) {
		JsonObject json = new JsonObject();
		json.addProperty("Code", code);
		json.addProperty("Message", message);
		json.addProperty("Data", data);
		return json;
	}

	private void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
		send(ex, status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}

	/** A request the service can't take: answered with code 290 and the error result. */
	private static class BadRequest extends RuntimeException {
		final int code;
		final String data;

		BadRequest(int code, String message, String data) {
			super(message);
			this.code = code;
			this.data = data;
		}
	}
}
