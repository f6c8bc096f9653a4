package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import social.SocialNetwork;

/**
 * Stand-in for the game's server: one URL on loopback that takes {handler, func, data} as JSON
 * over HTTP POST. AuthHandler "vk"/"fb" signs a user in and answers its session; UserHandler
 * init, update, getFriendsRating and getRating serve a known session, an unknown one answers
 * {"error":true}. Users live in memory; the ids in the ban list given at the start are banned.
 * Start: java gameserver.GameServer port [banned-id...]
 */
public class GameServer implements HttpHandler {
	private static final String[] TABLES = {"time_score", "distance_score", "run_score", "free_run_score"};
	/** Long-run times rank lowest first, the other tables highest first. */
	private static final String LOWER_IS_BETTER = "time_score";

	private final HttpServer server;
	private final Set<String> banned;
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();

	public GameServer(int port, Collection<String> bannedIds) throws IOException {
		banned = new HashSet<String>(bannedIds);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new GameServer(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
		System.out.println("Game server stand-in on 127.0.0.1:" + args[0]);
	}

	public void stop() {
		server.stop(0);
	}

	/** A copy of the stored users, keyed by social and id ("vk:1"). */
	public synchronized Map<String, JsonObject> getUsers() {
		return new LinkedHashMap<String, JsonObject>(users);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JsonObject answer;
		try {
			answer = answer(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject());
		} catch (RuntimeException e) {
			answer = error();
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	synchronized JsonObject answer(JsonObject request) {
		String handler = request.get("handler").getAsString();
		String func = request.get("func").getAsString();
		JsonObject data = request.getAsJsonObject("data");
		if (handler.equals("AuthHandler")) {
			return auth(func, data);
		}
		JsonObject user = bySession(data.getAsJsonObject("session"));
		if (user == null || !handler.equals("UserHandler")) {
			return error();
		}
		if (func.equals("init")) {
			JsonObject init = new JsonObject();
			init.addProperty("ban", banned.contains(user.get("id").getAsString()));
			return ok(init);
		} else if (func.equals("update")) {
			// The zeros sent for the other tables leave their scores as they were.
			for (String table : TABLES) {
				if (data.has(table) && data.get(table).getAsInt() != 0) {
					user.addProperty(table, data.get(table).getAsInt());
				}
			}
			return ok(null);
		} else if (func.equals("getFriendsRating")) {
			Set<String> ids = new HashSet<String>();
			for (JsonElement id : data.getAsJsonArray("ids")) {
				ids.add(user.get("social").getAsString() + ":" + id.getAsString());
			}
			List<JsonObject> friends = new ArrayList<JsonObject>();
			for (Map.Entry<String, JsonObject> entry : users.entrySet()) {
				if (ids.contains(entry.getKey())) {
					friends.add(entry.getValue());
				}
			}
			return ok(rating(friends));
		} else if (func.equals("getRating")) {
			return ok(rating(users.values()));
		}
		return error();
	}

	private JsonObject auth(String social, JsonObject data) {
		String id = SocialNetwork.idOfToken(data.get("access_token").getAsString());
		String given = data.get("id").getAsString();
		// Facebook logins send no id: the token tells it, as the network would.
		if (id == null || !(social.equals("vk") || social.equals("fb")) || !(given.isEmpty() || given.equals(id))) {
			return error();
		}
		JsonObject user = users.get(social + ":" + id);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("id", id);
			user.addProperty("social", social);
			users.put(social + ":" + id, user);
		}
		user.addProperty("session", UUID.randomUUID().toString());
		JsonObject session = new JsonObject();
		for (String key : new String[] {"id", "social", "session"}) {
			session.add(key, user.get(key));
		}
		return ok(session);
	}

	private JsonObject bySession(JsonObject session) {
		for (JsonObject user : users.values()) {
			if (session != null && session.has("session") && user.get("session").equals(session.get("session"))) {
				return user;
			}
		}
		return null;
	}

	/** Every table, even an empty one, lists {id, score} of the users who have a score in it. */
	private static JsonObject rating(Collection<JsonObject> of) {
		JsonObject rating = new JsonObject();
		for (final String table : TABLES) {
			List<JsonObject> scored = new ArrayList<JsonObject>();
			for (JsonObject user : of) {
				if (user.has(table)) {
					scored.add(user);
				}
			}
			Collections.sort(scored, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					int order = Integer.compare(a.get(table).getAsInt(), b.get(table).getAsInt());
					return table.equals(LOWER_IS_BETTER) ? order : -order;
				}
			});
			JsonArray list = new JsonArray();
			for (JsonObject user : scored) {
				JsonObject row = new JsonObject();
				row.addProperty("id", Long.parseLong(user.get("id").getAsString()));
				row.add(table, user.get(table));
				list.add(row);
			}
			rating.add(table, list);
		}
		return rating;
	}

	private static JsonObject ok(JsonObject data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", false);
		if (data != null) {
			answer.add("data", data);
		}
		return answer;
	}

	private static JsonObject error() {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", true);
		return answer;
	}
}
