/*
 * Stand-in for the Facebook Graph API (graph.facebook.com), which can't be had here: a small HTTP
 * server on 127.0.0.1 built on the JDK's com.sun.net.httpserver, answering from one JSON data file
 * (see GraphData) and serving its image files.
 *
 *   GET  /[vX.Y/]{id}|me                 the object, projected by "fields"
 *   GET  /[vX.Y/]?ids=a,b                 {"a":{..},"b":{..}}; ids that don't exist are left out
 *   GET  /[vX.Y/]{id}/{edge}              albums, photos (type=uploaded, else tagged), permissions,
 *                                        likes, comments, tags; offset, limit, summary
 *   POST /[vX.Y/]me/albums                name, message               -> {"id"}
 *   POST /[vX.Y/]{album}/photos           multipart: source, message  -> {"id"}
 *   POST /[vX.Y/]{id}/comments            message                     -> {"id"} (the tests comment as other users)
 *   POST /[vX.Y/]{photo}/tags             tags=[{"tag_uid","x","y"}]  -> {"success":true}
 *   GET  /img/{file}                      an image file of the image folder, or an uploaded one
 *
 * "me" is the user of the access token: "local-<user id>" (as the Facebook stand-in's LoginManager
 * makes it). Requests that can't be answered get Graph's {"error":{...}} JSON.
 *
 * Run: java -cp <classes>:gson.jar stubserver.GraphServer [port] [data file] [image folder] [output folder]
 * (defaults 18081, stubs/data/graph.json, the data file's folder + /images, none). With an output
 * folder, uploaded images and the data after each change are written there.
 */
package stubserver;

import cmsp.sdk.util2.StreamUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphServer {

	public static final int DEFAULT_PORT = 18081;
	private static final String TOKEN_PREFIX = "local-";

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static GraphServer running;

	private final HttpServer server;
	private final GraphData data;

	private GraphServer(int port, GraphData data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static synchronized void start(int port, File dataFile) throws IOException {
		start(port, dataFile, new File(dataFile.getAbsoluteFile().getParentFile(), "images"), null);
	}

	public static synchronized void start(int port, File dataFile, File imageDir, File outDir) throws IOException {
		stop();
		running = new GraphServer(port, new GraphData(dataFile, imageDir, outDir));
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/data/graph.json");
		File imageDir = args.length > 2 ? new File(args[2]) : new File(dataFile.getAbsoluteFile().getParentFile(), "images");
		File outDir = args.length > 3 ? new File(args[3]) : null;
		start(port, dataFile, imageDir, outDir);
		System.out.println("Graph stand-in on http://127.0.0.1:" + port + "/ with " + dataFile);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			List<String> path = new ArrayList<>();
			for (String s : exchange.getRequestURI().getPath().split("/+"))
				if (!s.isEmpty())
					path.add(URLDecoder.decode(s, "UTF-8"));
			if (!path.isEmpty() && path.get(0).equals("img")) {
				byte[] image = path.size() == 2 ? data.image(path.get(1)) : null;
				send(exchange, image == null ? 404 : 200, image == null ? "text/plain" : "image/jpeg",
						image == null ? "Not found".getBytes(StandardCharsets.UTF_8) : image);
				return;
			}
			if (!path.isEmpty() && path.get(0).matches("v\\d+\\.\\d+"))
				path.remove(0);

			Map<String, String> params = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			params.putAll(BackendServer.parseQuery(exchange.getRequestURI().getRawQuery()));
			boolean post = exchange.getRequestMethod().equalsIgnoreCase("POST");
			if (post)
				readBody(exchange, params, files);

			String host = exchange.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
			GraphData.Request rq = new GraphData.Request(user(params.get("access_token")), base);
			String id = path.isEmpty() ? null : path.get(0).equals("me") ? rq.me : path.get(0);
			List<GraphData.Field> fields = GraphData.parseFields(params.get("fields"));

			JsonObject answer;
			if (!post && path.isEmpty()) {
				if (params.get("ids") == null)
					throw new GraphData.GraphError(400, 100, 0, "OAuthException", "(#100) Missing ids");
				answer = data.getIds(rq, Arrays.asList(params.get("ids").split(",")), fields);
			} else if (!post && path.size() == 1) {
				answer = data.get(rq, id, fields);
			} else if (!post && path.size() == 2) {
				answer = data.edge(rq, id, path.get(1), params, fields);
			} else if (post && path.size() == 2 && path.get(1).equals("albums") && id.equals(rq.me)) {
				answer = data.createAlbum(rq, params);
			} else if (post && path.size() == 2 && path.get(1).equals("photos")) {
				answer = data.addPhoto(rq, id, params, files.get("source"));
			} else if (post && path.size() == 2 && path.get(1).equals("comments")) {
				answer = data.addComment(rq, id, params);
			} else if (post && path.size() == 2 && path.get(1).equals("tags")) {
				answer = data.addTags(rq, id, params);
			} else {
				throw new GraphData.GraphError(400, 100, 0, "GraphMethodException", "Unsupported " + (post ? "post" : "get")
						+ " request. Please read the Graph API documentation at https://developers.facebook.com/docs/graph-api");
			}
			send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (GraphData.GraphError e) {
			send(exchange, e.status, "application/json; charset=UTF-8", GSON.toJson(e.toJson()).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			GraphData.GraphError error = new GraphData.GraphError(500, 2, 0, "OAuthException", "An unexpected error has occurred. Please retry your request later.");
			send(exchange, 500, "application/json; charset=UTF-8", GSON.toJson(error.toJson()).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The user id that the access token stands for. */
	private String user(String token) throws GraphData.GraphError {
		if (token == null || token.isEmpty())
			throw new GraphData.GraphError(400, 104, 0, "OAuthException", "An access token is required to request this resource.");
		String id = token.startsWith(TOKEN_PREFIX) ? token.substring(TOKEN_PREFIX.length()) : null;
		if (id == null || !data.isUser(id))
			throw new GraphData.GraphError(400, 190, 0, "OAuthException", "Invalid OAuth access token.");
		return id;
	}

	private static void readBody(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
		byte[] body = StreamUtils.readAllBytes(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary="))
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim(), params, files);
		else
			params.putAll(BackendServer.parseQuery(new String(body, StandardCharsets.UTF_8)));
	}

	/** Parts with a filename go to files, the others to params. A closing boundary without "--" is taken too. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			int next = indexOf(body, delimiter, start);
			if (next < 0 || (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-'))
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next)
				break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
				end -= 2;
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
			String name = attribute(headers, "name");
			if (name != null) {
				if (attribute(headers, "filename") != null)
					files.put(name, content);
				else
					params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf("; " + key + "=\"");
		if (i < 0)
			return null;
		int start = i + key.length() + 4;
		int end = headers.indexOf('"', start);
		return end < 0 ? null : headers.substring(start, end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
