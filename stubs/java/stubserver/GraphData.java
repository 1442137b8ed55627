/*
 * Data of the local Graph API stand-in (GraphServer): the objects of one JSON data file, and the
 * Graph rules computed from them: fields projection with nested edges, .summary(1), .limit(n),
 * .offset(n), paging, and the POSTs that add albums, photos, comments and tags.
 *
 * Data file: {
 *   "users":    {"<id>": {"name","gender","email","picture":"<image file>","permissions":[granted permissions]}},
 *   "albums":   {"<id>": {"name","type","description","from":"<user>","created_time","updated_time","cover_photo":"<photo>"}},
 *   "photos":   {"<id>": {"name","album":"<album>","from":"<user>","created_time","updated_time","image":"<image file>"}},
 *   "comments": {"<id>": {"object":"<id>","from":"<user>","message","created_time","image":"<image file>"}},
 *   "likes":    {"<object id>": ["<user>", ..]},
 *   "tags":     {"<photo id>": [{"id":"<user>","x":..,"y":..,"created_time"}]}}
 * Only the keys an object has are answered; the rest are computed (count, cover_photo, like_count, images, ...).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

class GraphData {

	/** A Graph error answer: {"error":{"message","type","code","error_subcode"}} with an HTTP status. */
	static class GraphError extends Exception {
		final int status;
		final int code;
		final int subcode;
		final String type;

		GraphError(int status, int code, int subcode, String type, String message) {
			super(message);
			this.status = status;
			this.code = code;
			this.subcode = subcode;
			this.type = type;
		}

		JsonObject toJson() {
			JsonObject error = new JsonObject();
			error.addProperty("message", getMessage());
			error.addProperty("type", type);
			error.addProperty("code", code);
			if (subcode != 0)
				error.addProperty("error_subcode", subcode);
			error.addProperty("fbtrace_id", Long.toHexString(System.nanoTime()));
			JsonObject body = new JsonObject();
			body.add("error", error);
			return body;
		}
	}

	/** One entry of a fields list: name, modifiers such as limit(25), and subfields between braces. */
	static class Field {
		final String name;
		final Map<String, String> mods = new HashMap<>();
		List<Field> sub;

		Field(String name) {
			this.name = name;
		}
	}

	/** What one request shares: the user "me" stands for, the address it came to, its object count. */
	static class Request {
		final String me;
		final String baseUrl;
		int objects;

		Request(String me, String baseUrl) {
			this.me = me;
			this.baseUrl = baseUrl;
		}
	}

	static final String TOO_MUCH_DATA = "Please reduce the amount of data you're asking for, then retry your request";
	private static final int DEFAULT_LIMIT = 25;
	private static final String[] TYPES = {"users", "albums", "photos", "comments"};

	private final JsonObject root;
	private final File imageDir;
	private final File outDir;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, int[]> sizes = new HashMap<>();
	/** A response holding more objects than this is refused with Graph's error code 1. */
	volatile int maxObjects = Integer.getInteger("graph.maxObjects", 5000);
	private long lastId;

	GraphData(File dataFile, File imageDir, File outDir) throws IOException {
		try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(reader).getAsJsonObject();
		}
		this.imageDir = imageDir;
		this.outDir = outDir;
		for (String type : new String[] {"users", "albums", "photos", "comments", "likes", "tags"})
			if (!root.has(type))
				root.add(type, new JsonObject());
		for (String type : TYPES)
			for (String id : root.getAsJsonObject(type).keySet())
				for (String part : id.split("_"))
					lastId = Math.max(lastId, Long.parseLong(part));
	}

	boolean isUser(String id) {
		return table("users").has(id);
	}

	synchronized byte[] image(String file) throws IOException {
		if (uploads.containsKey(file))
			return uploads.get(file);
		File f = new File(imageDir, file);
		return f.isFile() && !file.contains("..") ? Files.readAllBytes(f.toPath()) : null;
	}

	//region GET

	synchronized JsonObject get(Request rq, String id, List<Field> fields) throws GraphError {
		String type = typeOf(id);
		if (type == null)
			throw new GraphError(400, 100, 33, "GraphMethodException", "Unsupported get request. Object with ID '" + id
					+ "' does not exist, cannot be loaded due to missing permissions, or does not support this operation.");
		return node(rq, id, fields);
	}

	synchronized JsonObject getIds(Request rq, List<String> ids, List<Field> fields) throws GraphError {
		JsonObject result = new JsonObject();
		for (String id : ids) {
			String real = id.equals("me") ? rq.me : id;
			// Ids that name no object are left out of the answer, unlike Graph, which refuses the
			// whole ids request with error 803 when any of the aliases does not exist.
			if (typeOf(real) != null)
				result.add(id, node(rq, real, fields));
		}
		return result;
	}

	synchronized JsonObject edge(Request rq, String id, String edge, Map<String, String> query, List<Field> fields) throws GraphError {
		String type = typeOf(id);
		if (type == null)
			throw new GraphError(400, 100, 33, "GraphMethodException", "Unsupported get request. Object with ID '" + id
					+ "' does not exist, cannot be loaded due to missing permissions, or does not support this operation.");
		Field f = new Field(edge);
		for (String key : new String[] {"offset", "limit", "summary", "type"})
			if (query.containsKey(key))
				f.mods.put(key, query.get(key));
		f.sub = fields;
		JsonElement result = edgeValue(rq, id, type, f);
		if (result == null)
			throw nonexistingField(edge, type);
		return result.getAsJsonObject();
	}

	private JsonObject node(Request rq, String id, List<Field> fields) throws GraphError {
		count(rq);
		String type = typeOf(id);
		if (fields == null)
			fields = new ArrayList<>();
		JsonObject result = new JsonObject();
		// Graph always answers a node's id.
		result.addProperty("id", id);
		for (Field f : fields) {
			JsonElement value = f.name.equals("id") ? new JsonPrimitive(id) : value(rq, id, type, f);
			if (value == null)
				throw nonexistingField(f.name, type);
			if (!value.isJsonNull())
				result.add(f.name, value);
		}
		return result;
	}

	/** The field's value; JsonNull where the object has no value for a known field; null for an unknown field. */
	private JsonElement value(Request rq, String id, String type, Field f) throws GraphError {
		JsonObject raw = table(type).getAsJsonObject(id);
		JsonElement edge = edgeValue(rq, id, type, f);
		if (edge != null)
			return edge;
		switch (type + "." + f.name) {
			// Name, gender and email are answered whatever permissions the user has granted,
			// unlike Graph, which gives a user's email only with the email permission.
			case "users.name": case "users.gender": case "users.email":
			case "albums.name": case "albums.type": case "albums.created_time": case "albums.updated_time":
			case "photos.name": case "photos.created_time": case "photos.updated_time":
			case "comments.message": case "comments.created_time":
				return raw.has(f.name) ? raw.get(f.name) : JsonNull.INSTANCE;
			case "photos.from": case "comments.from":
				return ref(rq, raw, f.name, f);
			case "photos.album":
				// Graph gives a photo's album only to the album's owner.
				return rq.me.equals(str(table("albums").getAsJsonObject(str(raw, "album")), "from")) ? ref(rq, raw, f.name, f) : JsonNull.INSTANCE;
			case "albums.cover_photo": {
				String cover = str(raw, "cover_photo");
				if (cover == null) {
					List<String> photos = albumPhotos(id);
					cover = photos.isEmpty() ? null : photos.get(0);
				}
				return cover == null ? JsonNull.INSTANCE : node(rq, cover, f.sub);
			}
			case "albums.count":
				return new JsonPrimitive(albumPhotos(id).size());
			case "users.picture": {
				JsonObject data = imageInfo(rq, str(raw, "picture"), "url");
				if (data == null)
					return JsonNull.INSTANCE;
				// The data holds url, width and height only, unlike Graph, whose picture data also
				// carries is_silhouette.
				JsonObject picture = new JsonObject();
				picture.add("data", data);
				return picture;
			}
			// The array holds one entry, the stored file at its own size, unlike Graph, which
			// lists several stored sizes of a photo.
			case "photos.images": {
				JsonArray images = new JsonArray();
				JsonObject data = imageInfo(rq, str(raw, "image"), "source");
				if (data != null)
					images.add(data);
				return images;
			}
			case "comments.like_count":
				return new JsonPrimitive(likers(id).size());
			case "comments.comment_count":
				return new JsonPrimitive(commentsOn(id).size());
			case "comments.attachment": {
				JsonObject image = imageInfo(rq, str(raw, "image"), "src");
				if (image == null)
					return JsonNull.INSTANCE;
				JsonObject media = new JsonObject();
				media.add("image", image);
				JsonObject attachment = new JsonObject();
				attachment.add("media", media);
				return attachment;
			}
			default:
				return null;
		}
	}

	private JsonElement ref(Request rq, JsonObject raw, String key, Field f) throws GraphError {
		String target = str(raw, key);
		return target == null || typeOf(target) == null ? JsonNull.INSTANCE : node(rq, target, f.sub);
	}

	/** An edge of the object as {"data":[..],"summary":{"total_count"}}, or null if it has no such edge. */
	private JsonObject edgeValue(Request rq, String id, String type, Field f) throws GraphError {
		List<Object> items;
		switch (type + "." + f.name) {
			case "users.albums":
				items = select("albums", "from", id);
				break;
			case "users.photos":
				items = "uploaded".equals(f.mods.get("type")) ? select("photos", "from", id) : taggedPhotos(id);
				break;
			case "users.permissions":
				items = new ArrayList<>();
				if (table("users").getAsJsonObject(id).has("permissions"))
					for (JsonElement p : table("users").getAsJsonObject(id).getAsJsonArray("permissions")) {
						JsonObject permission = new JsonObject();
						permission.addProperty("permission", p.getAsString());
						permission.addProperty("status", "granted");
						items.add(permission);
					}
				break;
			// Any liked album, photo, comment or user is listed here, unlike Graph, where a user's
			// likes edge lists the Pages that user likes.
			case "users.likes":
				items = new ArrayList<>();
				for (Map.Entry<String, JsonElement> e : table("likes").entrySet())
					if (e.getValue().getAsJsonArray().contains(new JsonPrimitive(id)) && typeOf(e.getKey()) != null)
						items.add(e.getKey());
				break;
			case "albums.likes": case "photos.likes": case "comments.likes":
				items = new ArrayList<Object>(likers(id));
				break;
			case "albums.comments": case "photos.comments": case "comments.comments":
				items = new ArrayList<Object>(commentsOn(id));
				break;
			case "photos.tags":
				items = new ArrayList<>();
				if (table("tags").has(id))
					for (JsonElement t : table("tags").getAsJsonArray(id))
						items.add(t.getAsJsonObject());
				break;
			default:
				return null;
		}

		int total = items.size();
		int offset = intMod(f, "offset", 0);
		int limit = intMod(f, "limit", DEFAULT_LIMIT);
		JsonArray data = new JsonArray();
		for (int i = offset; i < Math.min(total, offset + limit); i++) {
			Object item = items.get(i);
			data.add(item instanceof String ? node(rq, (String) item, f.sub) : leaf(rq, (JsonObject) item, f.sub));
		}
		// The answer holds only data and, with summary(1), the total count; no paging object with
		// cursors or next and previous addresses is added, unlike Graph, which gives one with edge
		// lists.
		JsonObject result = new JsonObject();
		result.add("data", data);
		if ("1".equals(f.mods.get("summary"))) {
			JsonObject s = new JsonObject();
			s.addProperty("total_count", total);
			result.add("summary", s);
		}
		return result;
	}

	private JsonObject leaf(Request rq, JsonObject item, List<Field> fields) throws GraphError {
		count(rq);
		if (fields == null)
			return item;
		JsonObject result = new JsonObject();
		for (Field f : fields)
			if (item.has(f.name))
				result.add(f.name, item.get(f.name));
		return result;
	}

	private void count(Request rq) throws GraphError {
		if (++rq.objects > maxObjects)
			throw new GraphError(500, 1, 0, "OAuthException", TOO_MUCH_DATA);
	}

	//endregion
	//region POST

	synchronized JsonObject createAlbum(Request rq, Map<String, String> params) throws GraphError {
		requirePublish(rq);
		String name = params.get("name");
		if (name == null || name.trim().isEmpty())
			throw new GraphError(400, 100, 0, "OAuthException", "(#100) Invalid parameter: name must be non-empty");
		String id = Long.toString(++lastId);
		JsonObject album = new JsonObject();
		album.addProperty("name", name);
		if (params.get("message") != null && !params.get("message").isEmpty())
			album.addProperty("description", params.get("message"));
		album.addProperty("type", "normal");
		album.addProperty("from", rq.me);
		album.addProperty("created_time", now());
		album.addProperty("updated_time", now());
		table("albums").add(id, album);
		save();
		return idResult(id);
	}

	synchronized JsonObject addPhoto(Request rq, String albumId, Map<String, String> params, byte[] source) throws GraphError {
		requirePublish(rq);
		JsonObject album = table("albums").getAsJsonObject(albumId);
		if (album == null || !rq.me.equals(str(album, "from")))
			throw unsupportedPost(albumId);
		if (source == null)
			throw new GraphError(400, 324, 0, "OAuthException", "(#324) Requires upload file");
		BufferedImage decoded;
		try {
			decoded = ImageIO.read(new ByteArrayInputStream(source));
		} catch (IOException e) {
			decoded = null;
		}
		if (decoded == null)
			throw new GraphError(400, 324, 0, "OAuthException", "(#324) Missing or invalid image file");
		String id = Long.toString(++lastId);
		String file = id + ".jpg";
		uploads.put(file, source);
		if (outDir != null) {
			try {
				File images = new File(outDir, "images");
				images.mkdirs();
				Files.write(new File(images, file).toPath(), source);
			} catch (IOException e) {
				throw new GraphError(500, 2, 0, "OAuthException", "An unexpected error has occurred. Please retry your request later.");
			}
		}
		JsonObject photo = new JsonObject();
		if (params.get("message") != null && !params.get("message").isEmpty())
			photo.addProperty("name", params.get("message"));
		photo.addProperty("album", albumId);
		photo.addProperty("from", rq.me);
		photo.addProperty("created_time", now());
		photo.addProperty("updated_time", now());
		photo.addProperty("image", file);
		table("photos").add(id, photo);
		album.addProperty("updated_time", now());
		save();
		// Only the new photo's id is answered, unlike a Graph photo upload, which also gives
		// post_id.
		return idResult(id);
	}

	synchronized JsonObject addComment(Request rq, String objectId, Map<String, String> params) throws GraphError {
		requirePublish(rq);
		String type = typeOf(objectId);
		if (type == null || type.equals("users"))
			throw unsupportedPost(objectId);
		String message = params.get("message");
		if (message == null || message.isEmpty())
			throw new GraphError(400, 100, 0, "OAuthException", "(#100) Missing message or attachment");
		String id = objectId.split("_")[objectId.split("_").length - 1] + "_" + (++lastId);
		JsonObject comment = new JsonObject();
		comment.addProperty("object", objectId);
		comment.addProperty("from", rq.me);
		comment.addProperty("message", message);
		comment.addProperty("created_time", now());
		table("comments").add(id, comment);
		touch(type, objectId);
		save();
		return idResult(id);
	}

	synchronized JsonObject addTags(Request rq, String photoId, Map<String, String> params) throws GraphError {
		requirePublish(rq);
		if (!table("photos").has(photoId))
			throw unsupportedPost(photoId);
		JsonArray given = new JsonArray();
		try {
			given = JsonParser.parseString(params.get("tags")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new GraphError(400, 100, 0, "OAuthException", "(#100) param tags must be an array.");
		}
		if (!table("tags").has(photoId))
			table("tags").add(photoId, new JsonArray());
		JsonArray tags = table("tags").getAsJsonArray(photoId);
		for (JsonElement e : given) {
			JsonObject t = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			String user = str(t, "tag_uid");
			if (user == null || !isUser(user))
				throw new GraphError(400, 100, 0, "OAuthException", "(#100) Invalid parameter: tag_uid " + user + " is not a user");
			JsonObject tag = null;
			for (JsonElement old : tags)
				if (user.equals(str(old.getAsJsonObject(), "id")))
					tag = old.getAsJsonObject();
			if (tag == null) {
				tag = new JsonObject();
				tag.addProperty("id", user);
				tag.addProperty("created_time", now());
				tags.add(tag);
			}
			try {
				tag.addProperty("x", t.get("x").getAsDouble());
				tag.addProperty("y", t.get("y").getAsDouble());
			} catch (RuntimeException ex) {
				throw new GraphError(400, 100, 0, "OAuthException", "(#100) Invalid parameter: x and y must be numbers");
			}
		}
		touch("photos", photoId);
		save();
		JsonObject result = new JsonObject();
		result.addProperty("success", true);
		return result;
	}

	private void requirePublish(Request rq) throws GraphError {
		JsonObject user = table("users").getAsJsonObject(rq.me);
		if (!user.has("permissions") || !user.getAsJsonArray("permissions").contains(new JsonPrimitive("publish_actions")))
			throw new GraphError(403, 200, 0, "OAuthException", "(#200) Requires extended permission: publish_actions");
	}

	private void touch(String type, String id) {
		table(type).getAsJsonObject(id).addProperty("updated_time", now());
	}

	/** With an output folder, the data after each change is written to <out>/graph.json. */
	private void save() throws GraphError {
		if (outDir == null)
			return;
		try {
			outDir.mkdirs();
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			Files.write(new File(outDir, "graph.json").toPath(), gson.toJson(root).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new GraphError(500, 2, 0, "OAuthException", "An unexpected error has occurred. Please retry your request later.");
		}
	}

	//endregion
	//region Data helpers

	private JsonObject table(String name) {
		return root.getAsJsonObject(name);
	}

	String typeOf(String id) {
		if (id == null)
			return null;
		for (String type : TYPES)
			if (table(type).has(id))
				return type;
		return null;
	}

	/** Ids of the objects of a table whose key points at the owner, newest first. */
	private List<Object> select(String tableName, final String key, String owner) {
		final JsonObject t = table(tableName);
		List<String> ids = new ArrayList<>();
		for (String id : t.keySet())
			if (owner.equals(str(t.getAsJsonObject(id), key)))
				ids.add(id);
		sortByTime(ids, t);
		Collections.reverse(ids);
		return new ArrayList<Object>(ids);
	}

	private List<Object> taggedPhotos(String user) {
		List<String> ids = new ArrayList<>();
		for (Map.Entry<String, JsonElement> e : table("tags").entrySet()) {
			if (!table("photos").has(e.getKey()))
				continue;
			for (JsonElement t : e.getValue().getAsJsonArray())
				if (user.equals(str(t.getAsJsonObject(), "id"))) {
					ids.add(e.getKey());
					break;
				}
		}
		sortByTime(ids, table("photos"));
		Collections.reverse(ids);
		return new ArrayList<Object>(ids);
	}

	/** Photos of an album, oldest first. */
	private List<String> albumPhotos(String albumId) {
		List<String> ids = new ArrayList<>();
		for (Object id : select("photos", "album", albumId))
			ids.add(0, (String) id);
		return ids;
	}

	private List<String> likers(String id) {
		List<String> users = new ArrayList<>();
		if (table("likes").has(id))
			for (JsonElement user : table("likes").getAsJsonArray(id))
				if (isUser(user.getAsString()))
					users.add(user.getAsString());
		return users;
	}

	/** Comments on an object, oldest first, as Graph lists them. */
	private List<String> commentsOn(String id) {
		List<String> ids = new ArrayList<>();
		for (String c : table("comments").keySet())
			if (id.equals(str(table("comments").getAsJsonObject(c), "object")))
				ids.add(c);
		sortByTime(ids, table("comments"));
		return ids;
	}

	private static void sortByTime(List<String> ids, final JsonObject t) {
		Collections.sort(ids, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				String ta = str(t.getAsJsonObject(a), "created_time");
				String tb = str(t.getAsJsonObject(b), "created_time");
				return (ta == null ? "" : ta).compareTo(tb == null ? "" : tb);
			}
		});
	}

	/** {"<urlKey>": address of the image file, "width", "height"} read from the file itself. */
	private JsonObject imageInfo(Request rq, String file, String urlKey) {
		if (file == null)
			return null;
		int[] size = sizes.get(file);
		if (size == null) {
			size = new int[2];
			try {
				byte[] bytes = image(file);
				BufferedImage img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
				if (img != null)
					size = new int[] {img.getWidth(), img.getHeight()};
			} catch (IOException e) {
				size = new int[2];
			}
			sizes.put(file, size);
		}
		JsonObject info = new JsonObject();
		info.addProperty(urlKey, rq.baseUrl + "img/" + file);
		info.addProperty("width", size[0]);
		info.addProperty("height", size[1]);
		return info;
	}

	private static int intMod(Field f, String key, int def) throws GraphError {
		String value = f.mods.get(key);
		try {
			return value == null ? def : Math.max(0, Integer.parseInt(value.trim()));
		} catch (NumberFormatException e) {
			throw new GraphError(400, 100, 0, "OAuthException", "(#100) " + key + " must be an integer");
		}
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static JsonObject idResult(String id) {
		JsonObject result = new JsonObject();
		result.addProperty("id", id);
		return result;
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static GraphError nonexistingField(String field, String type) {
		String node = Character.toUpperCase(type.charAt(0)) + type.substring(1, type.length() - 1);
		return new GraphError(400, 100, 0, "OAuthException", "(#100) Tried accessing nonexisting field (" + field + ") on node type (" + node + ")");
	}

	private static GraphError unsupportedPost(String id) {
		return new GraphError(400, 100, 33, "GraphMethodException", "Unsupported post request. Object with ID '" + id
				+ "' does not exist, cannot be loaded due to missing permissions, or does not support this operation.");
	}

	//endregion
	//region Fields grammar: name(.modifier(value))*({subfields})? separated by commas

	static List<Field> parseFields(String text) throws GraphError {
		if (text == null)
			return null;
		int[] pos = {0};
		List<Field> fields = parseList(text, pos);
		if (pos[0] != text.length())
			throw syntax(text, pos[0]);
		return fields;
	}

	private static List<Field> parseList(String s, int[] pos) throws GraphError {
		List<Field> list = new ArrayList<>();
		while (pos[0] < s.length() && s.charAt(pos[0]) != '}') {
			Field f = new Field(name(s, pos));
			while (pos[0] < s.length() && s.charAt(pos[0]) == '.') {
				pos[0]++;
				String mod = name(s, pos);
				int close = s.indexOf(')', pos[0]);
				if (pos[0] >= s.length() || s.charAt(pos[0]) != '(' || close < 0)
					throw syntax(s, pos[0]);
				f.mods.put(mod, s.substring(pos[0] + 1, close).trim());
				pos[0] = close + 1;
			}
			if (pos[0] < s.length() && s.charAt(pos[0]) == '{') {
				pos[0]++;
				f.sub = parseList(s, pos);
				if (pos[0] >= s.length() || s.charAt(pos[0]) != '}')
					throw syntax(s, pos[0]);
				pos[0]++;
			}
			list.add(f);
			if (pos[0] < s.length() && s.charAt(pos[0]) == ',')
				pos[0]++;
			else
				break;
		}
		return list;
	}

	private static String name(String s, int[] pos) throws GraphError {
		while (pos[0] < s.length() && s.charAt(pos[0]) == ' ')
			pos[0]++;
		int start = pos[0];
		while (pos[0] < s.length() && (Character.isLetterOrDigit(s.charAt(pos[0])) || s.charAt(pos[0]) == '_'))
			pos[0]++;
		if (start == pos[0])
			throw syntax(s, start);
		String name = s.substring(start, pos[0]);
		while (pos[0] < s.length() && s.charAt(pos[0]) == ' ')
			pos[0]++;
		return name;
	}

	private static GraphError syntax(String s, int at) {
		return new GraphError(400, 2500, 0, "OAuthException", "Syntax error at character " + at + ": " + s);
	}

	//endregion
}
