/*
 * Replacement for the map service's geocoder (http://maps.google.com/maps/api/geocode/json, which
 * can't be had here), on the API server's port. It holds no map data: the only places it knows
 * are those the API server names from coordinates (GalleryActions.place), which it answers with
 * their own name, typed country, locality or sublocality; any other address is not found.
 */
package host;

import static host.ApiServer.obj;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class Geocoder {
	private static final String DEGREES = "\\d+(-\\d+|\\.\\d)?";

	static void handle(HttpExchange exchange) throws IOException {
		String address = new ApiServer.Request(exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders()).p("address");
		JSONObject reply;
		try {
			if (address.matches(DEGREES + "[NS]" + DEGREES + "[EW]")) {
				JSONArray types = new JSONArray().put(address.contains("-") ? "country" : address.contains(".") ? "sublocality" : "locality");
				JSONObject component = obj("long_name", address, "short_name", address, "types", types);
				reply = obj("status", "OK", "results", new JSONArray().put(obj("types", types, "formatted_address", address,
						"address_components", new JSONArray().put(component))));
			} else
				reply = obj("status", "ZERO_RESULTS", "results", new JSONArray());
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
