/*
 * Stand-in for the outside servers the app talks to: the push-ad server, the install tracker and the
 * stats server. One plain HTTP server on 127.0.0.1 whose answers are computed from what each request
 * carries; every request is recorded. Runs and tests point the app's URL settings at url().
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class StandInServer {
	/** Each request as "METHOD path body", path and body as sent. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** The headers of each request, in the order of received. */
	public final List<Headers> receivedHeaders = Collections.synchronizedList(new ArrayList<Headers>());
	private final HttpServer server;
	/** Ad server: devices registered as "imei/app id", and the last campaign served. */
	private final Set<String> registered = Collections.synchronizedSet(new HashSet<String>());
	private final AtomicInteger campaigns = new AtomicInteger();

	public StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		receivedHeaders.add(exchange.getRequestHeaders());
		received.add(exchange.getRequestMethod() + " " + path + " " + body);
		Map<String, String> form = form(body);
		int status = 200;
		String answer;
		if (path.equals("/beta/adnetwork/install.php")) {
			// install tracker: "1" when the post names the device and the package
			answer = named(form.get("uuid")) && named(form.get("package_name")) ? "1" : "0";
		} else if (path.startsWith("/stats/event/")) {
			answer = "ok";
		} else if (path.equals("/ads/icon.png")) {
			sendIcon(exchange);
			return;
		} else {
			answer = ad(path, form);
		}
		if (answer == null) {
			status = 404;
			answer = "not found";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Ad server: JSON answers to registration, ad request and tracking; null for other paths. */
	private String ad(String path, Map<String, String> form) {
		String device = form.get("imei_num") + "/" + form.get("app_id");
		boolean known = named(form.get("imei_num")) && named(form.get("app_id"));
		if (path.equals("/ads/register")) {
			if (known) {
				registered.add(device);
			}
			return "{\"success\":" + known + "}";
		} else if (path.equals("/ads/request")) {
			if (!registered.contains(device)) {
				return "{\"success\":false,\"delay\":\"3600000\",\"error\":" + quote("unknown device " + device) + "}";
			}
			int campaign = campaigns.incrementAndGet();
			String ad = "{\"title\":" + quote("Campaign " + campaign)
					+ ",\"description\":" + quote("Picked for " + form.get("app_id"))
					+ ",\"iconlink\":" + quote(url() + "/ads/icon.png")
					+ ",\"marketlink\":" + quote("market://details?id=standin.campaign" + campaign)
					+ ",\"type\":\"notification\",\"campaign_id\":\"" + campaign + "\"}";
			return "{\"success\":true,\"delay\":\"7200000\",\"result\":" + quote(ad) + "}";
		} else if (path.equals("/ads/track")) {
			// impression (event 0) or click (event 1) of the ad that carried this token
			boolean ok = named(form.get("request_token")) && ("0".equals(form.get("event")) || "1".equals(form.get("event")));
			return "{\"success\":" + ok + "}";
		}
		return null;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The ads' icon: a 48x48 solid PNG. */
	private static void sendIcon(HttpExchange exchange) throws IOException {
		BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = icon.createGraphics();
		g.setColor(new Color(0x2E7D32));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(icon, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		try (OutputStream out = exchange.getResponseBody()) {
			png.writeTo(out);
		}
	}

	private static boolean named(String value) {
		return value != null && !value.isEmpty() && !value.equals("NULL");
	}

	/** Parses an application/x-www-form-urlencoded body. */
	static Map<String, String> form(String body) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server at " + server.url());
	}
}
