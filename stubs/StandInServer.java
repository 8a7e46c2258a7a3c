import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's servers, on 127.0.0.1:8080 (the program reaches the .example hosts
 * through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080):
 *   /openings                  the opening-book server (runid 3 register, 2 look up, 999 delete)
 *   /guestbook                 the problem and game store (runid 9, 13 register, 12 read,
 *                              8 the games of a day, read from DIR/YYYYMMDD.json)
 *   /misc/regist_problem.php   the BBS (stores the body under mondai_id)
 * Everything is kept in memory. Start: java stubs/StandInServer.java [DIR]
 */
public class StandInServer {
	/** (type hash) -> move -> {count, m, t} */
	static final Map<String, Map<String, int[]>> book = new HashMap<>();
	static final Map<String, String> guestbook = new HashMap<>();
	static final Map<String, String> bbs = new HashMap<>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : ".");
	}

	public static HttpServer start(String dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/openings", ex -> answer(ex, openings(form(ex))));
		server.createContext("/guestbook", ex -> answer(ex, guestbook(form(ex), dir)));
		server.createContext("/misc/regist_problem.php", ex -> {
			String body = body(ex);
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body);
			bbs.put(form(body).get("mondai_id"), body);
			answer(ex, "OK");
		});
		server.start();
		System.out.println("stand-in server on 127.0.0.1:8080, games from " + dir);
		return server;
	}

	static String openings(Map<String, String> p) {
		switch (p.getOrDefault("runid", "")) {
		case "3":
			String json = p.get("jsonstr");
			String[] hash = array(json, "hashstr"), type = array(json, "type"), te = array(json, "te"),
					m = array(json, "m"), t = array(json, "t");
			for (int i = 0; i < hash.length; i++) {
				int[] row = book.computeIfAbsent(type[i] + " " + hash[i], k -> new LinkedHashMap<>())
						.computeIfAbsent(te[i], k -> new int[3]);
				row[0]++;
				row[1] |= Integer.parseInt(m[i]);
				row[2] |= Integer.parseInt(t[i]);
			}
			return "REGISTERED " + hash.length;
		case "2":
			String[][] keys = { { "0", "hash", "MATCH" }, { "1", "subhash1", "SUBMATCH" }, { "2", "subhash2", "SUBMATCH2" } };
			for (String[] key : keys) {
				Map<String, int[]> rows = book.get(key[0] + " " + p.get(key[1]));
				if (rows != null) return key[2] + "\n" + rowsJson(rows);
			}
			return "EMPTY";
		case "999":
			if (book.isEmpty()) return "EMPTY";
			int n = book.size();
			book.clear();
			return "DELETED " + n;
		}
		return "UNKNOWN";
	}

	static String rowsJson(Map<String, int[]> rows) {
		StringBuilder s = new StringBuilder(), m = new StringBuilder(), t = new StringBuilder(), c = new StringBuilder();
		for (Map.Entry<String, int[]> row : rows.entrySet()) {
			String sep = s.length() == 0 ? "" : ",";
			s.append(sep).append('"').append(row.getKey()).append('"');
			c.append(sep).append(row.getValue()[0]);
			m.append(sep).append(row.getValue()[1]);
			t.append(sep).append(row.getValue()[2]);
		}
		return "{\"s\":[" + s + "],\"m\":[" + m + "],\"t\":[" + t + "],\"c\":[" + c + "]}";
	}

	static String guestbook(Map<String, String> p, String dir) throws IOException {
		switch (p.getOrDefault("runid", "")) {
		case "9":
		case "13":
			String kif = p.get("kif");
			if (p.get("runid").equals("13")) kif = URLDecoder.decode(kif, StandardCharsets.UTF_8);
			String key = p.get("type") + p.get("level") + p.get("date");
			guestbook.put(key, kif);
			return "OK " + key;
		case "12":
			return guestbook.getOrDefault(p.get("key"), "");
		case "8":
			Path games = Paths.get(dir, String.format("%04d%02d%02d.json", Integer.parseInt(p.get("year")),
					Integer.parseInt(p.get("month")), Integer.parseInt(p.get("day"))));
			return Files.exists(games) ? new String(Files.readAllBytes(games), StandardCharsets.UTF_8).trim() : "";
		}
		return "UNKNOWN";
	}

	/** The string or number items of "name":[...] in a flat JSON object. */
	static String[] array(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\":\\[([^\\]]*)\\]").matcher(json);
		if (!matcher.find() || matcher.group(1).isEmpty()) return new String[0];
		String[] items = matcher.group(1).split(",");
		for (int i = 0; i < items.length; i++) items[i] = items[i].replace("\"", "");
		return items;
	}

	/** The query and the posted body, name=value pairs as sent (the program does not encode them). */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		p.putAll(form(body(ex)));
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + p.keySet());
		return p;
	}

	static Map<String, String> form(String text) {
		Map<String, String> p = new HashMap<>();
		if (text == null) return p;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return p;
	}

	static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void answer(HttpExchange ex, String text) throws IOException {
		System.out.println("  -> " + (text.length() > 200 ? text.substring(0, 200) + "..." : text));
		byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
