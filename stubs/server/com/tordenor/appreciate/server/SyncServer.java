/*
 * Stand-in for the Appreciate SDK's sync server, which is not to be had here. It listens on
 * 127.0.0.1 only. POST /sync takes the SDK's sync request: with the key it was started with, it
 * keeps the events and answers "ok" with the rightspots it serves, one for each sub-folder of its
 * folder (the sub-folder's config.json, if there is one, is the config); with another key it
 * answers an error. GET /bundles/NAME.zip serves a sub-folder as a zip, with an entry for each
 * folder before its files and Last-Modified, and 304 when If-Modified-Since is not older than the
 * sub-folder.
 *
 * By hand: java ... com.tordenor.appreciate.server.SyncServer PORT FOLDER KEY
 */
package com.tordenor.appreciate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncServer {
	private static final int INTERVAL_SECONDS = 60;

	private final HttpServer http;
	private final File folder;
	private final String key;
	/** The events of every accepted sync, in the order they came. */
	public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

	public SyncServer(int port, File folder, String key) throws IOException {
		this.folder = folder;
		this.key = key;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/sync", this::sync);
		http.createContext("/bundles/", this::bundle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		SyncServer server = new SyncServer(Integer.parseInt(args[0]), new File(args[1]), args[2]);
		System.out.println("Sync URL: " + server.url("/sync"));
	}

	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	public void stop() {
		http.stop(0);
	}

	private void sync(HttpExchange exchange) throws IOException {
		String answer;
		try {
			answer = answer(new JSONObject(
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
					.toString();
		} catch (Exception e) {
			answer = "{\"result\":\"error\",\"detail\":" + JSONObject.quote(e.toString()) + "}";
		}
		send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject answer(JSONObject request) throws Exception {
		if (!key.equals(request.optString("key")))
			return new JSONObject().put("result", "error").put("detail", "unknown key");
		JSONArray got = request.getJSONArray("events");
		for (int i = 0; i < got.length(); i++)
			events.add(got.getJSONObject(i));
		JSONArray preload = new JSONArray();
		JSONArray ready = new JSONArray();
		File[] dirs = folder.listFiles(File::isDirectory);
		Arrays.sort(dirs);
		for (File dir : dirs) {
			JSONObject bundle = new JSONObject().put("name", dir.getName())
					.put("url", url("/bundles/" + dir.getName() + ".zip"));
			File config = new File(dir, "config.json");
			if (config.exists())
				bundle.put("config", new JSONObject(Files.readString(config.toPath())));
			preload.put(bundle);
			ready.put(new JSONObject().put("name", dir.getName()));
		}
		return new JSONObject().put("result", "ok").put("interval", INTERVAL_SECONDS)
				.put("preload", preload).put("ready", ready);
	}

	private void bundle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/bundles/".length());
		File dir = new File(folder, name.replaceFirst("\\.zip$", ""));
		if (!name.endsWith(".zip") || name.contains("/") || !dir.isDirectory()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		long modified = dir.lastModified() / 1000 * 1000;
		String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		if (since != null && ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME)
				.toInstant().toEpochMilli() >= modified) {
			send(exchange, 304, null);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes);
				Stream<Path> files = Files.walk(dir.toPath())) {
			// Sorted, a folder comes before its files; zip readers make it from its own entry.
			for (Path file : (Iterable<Path>) files.sorted()::iterator) {
				String entry = dir.toPath().relativize(file).toString().replace('\\', '/');
				if (Files.isDirectory(file)) {
					if (!entry.isEmpty())
						zip.putNextEntry(new ZipEntry(entry + "/"));
				} else if (Files.isRegularFile(file)) {
					zip.putNextEntry(new ZipEntry(entry));
					Files.copy(file, zip);
				}
			}
		}
		exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
				.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
		send(exchange, 200, bytes.toByteArray());
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}
}
