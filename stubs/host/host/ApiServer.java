/*
 * Replacement for the app's backend (which can't be had here): one HTTPS endpoint, on the port 443
 * that S3Server serves for the address the hosts file gives the app's API hosts (port 80 serves
 * only the geocoder). Every request is a GET whose Action header
 * names the action and whose query string holds its parameters; the reply is one JSON object with
 * "ResultCode":1 on success or another code on failure. The actions live in the *Actions classes,
 * each registering those of one part of the app.
 */
package host;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

final class ApiServer {

	/** One action of the API. */
	interface Action {
		JSONObject run(Request request) throws Exception;
	}

	/** A reply with a ResultCode other than 1. */
	static final class Fail extends Exception {
		final int code;

		Fail(int code) {
			super("ResultCode " + code);
			this.code = code;
		}
	}

	/** The parameters and headers of one call. */
	static final class Request {
		final Map<String, String> params = new HashMap<String, String>();
		final Headers headers;

		Request(String query, Headers headers) {
			this.headers = headers;
			if (query != null)
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
		}

		/** The parameter, or "" when it was not sent. */
		String p(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		private static String decode(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
	}

	static final Map<String, Action> ACTIONS = new HashMap<String, Action>();

	static {
		AccountActions.register(ACTIONS);
		LiveBoardActions.register(ACTIONS);
		GalleryActions.register(ACTIONS);
		CalendarActions.register(ACTIONS);
		PlayerActions.register(ACTIONS);
		MemoActions.register(ACTIONS);
		SettingActions.register(ACTIONS);
	}

	private static HttpServer server;

	static void start(InetAddress address) throws IOException {
		server = HttpServer.create(new InetSocketAddress(address, 80), 50);
		server.createContext("/maps/api/geocode/json", Geocoder::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The reply body to one call, sent by S3Server for the API hosts. */
	static byte[] reply(String rawQuery, Headers headers) {
		String name = headers.getFirst("Action");
		JSONObject reply;
		try {
			Action action = name == null ? null : ACTIONS.get(name);
			if (action == null)
				throw new Fail(9999);
			synchronized (Store.class) {
				reply = action.run(new Request(rawQuery, headers));
				Store.save();
			}
			if (!reply.has("ResultCode"))
				reply.put("ResultCode", 1);
		} catch (Fail fail) {
			reply = code(fail.code);
		} catch (Exception e) {
			e.printStackTrace();
			reply = code(9999);
		}
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static JSONObject code(int resultCode) {
		try {
			return new JSONObject().put("ResultCode", resultCode);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An object of these keys and values, in order. */
	static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	/**
	 * The app's list shape: {countKey: n, wrapperKey: {itemKey: [items]}}, put into the object
	 * given.
	 */
	static JSONObject counted(JSONObject into, String countKey, String wrapperKey, String itemKey, JSONArray items)
			throws JSONException {
		into.put(countKey, items.length());
		into.put(wrapperKey, obj(itemKey, items));
		return into;
	}

	/** The copy of an item with only these keys, each as a string (the app reads them so). */
	static JSONObject pick(JSONObject item, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : keys)
			o.put(key, item.optString(key, ""));
		return o;
	}
}
