/*
 * Stands in for the app's phishing data server (checktarget.php and searchphish.php), which cannot
 * be had here: a small HTTP server on 127.0.0.1 that computes every answer from the rows of
 * phishings.tsv beside it (url, phish_detail_url, submission_time, verification_time, target).
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataServer {
	private static final String[] FIELDS = { "url", "phish_detail_url", "submission_time", "verification_time", "target" };
	private static final int TARGET = 4;

	public final List<String[]> rows = new ArrayList<>();
	private final HttpServer server;

	/** Serves on the given port of 127.0.0.1; 0 takes a free one. */
	public DataServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/dataserver/phishings.tsv"))) {
			if (!line.isEmpty()) {
				rows.add(line.split("\t"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/phishingdetectivedata/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		// the app joins its parameters with "&&": empty pairs are skipped
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String target = query.get("target");
		String search = query.get("sp");
		List<String[]> matching = new ArrayList<>();
		for (String[] row : rows) {
			if ((target == null || row[TARGET].equals(target)) && (search == null
					|| row[0].toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))) {
				matching.add(row);
			}
		}
		List<String> objects = new ArrayList<>();
		if (exchange.getRequestURI().getPath().endsWith("/checktarget.php") && target == null) {
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (String[] row : matching) {
				counts.merge(row[TARGET], 1, Integer::sum);
			}
			counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(
					e -> objects.add("{\"target\":" + quote(e.getKey()) + ",\"theCount\":" + e.getValue() + "}"));
		} else {
			for (String[] row : matching) {
				StringBuilder object = new StringBuilder();
				for (int i = 0; i < FIELDS.length; i++) {
					object.append(i == 0 ? "{" : ",").append(quote(FIELDS[i])).append(':').append(quote(row[i]));
				}
				objects.add(object.append('}').toString());
			}
		}
		int start = Math.min(Integer.parseInt(query.getOrDefault("limitStart", "0")), objects.size());
		int end = Math.min(start + Integer.parseInt(query.getOrDefault("limitLenght", "50")), objects.size());
		String body = objects.isEmpty() ? "0" : "{\"totalRowsArr\":{\"totalRows\":" + objects.size()
				+ "},\"rowsArr\":[" + String.join(",", objects.subList(start, end)) + "]}";
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
