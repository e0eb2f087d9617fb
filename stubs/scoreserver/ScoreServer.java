// Stand-in for the game's score server, which is not rebuilt: it answers Scores' GET on
// /updateScoreAndFetchScores and keeps each player's best score for each kind, in memory.
// Alone: java stubs/scoreserver/ScoreServer.java [port [offerLink offerId]]
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	private final HttpServer server;
	private final String offerLink, offerId;
	/** kind, then player (id1 and name), then the best score that player submitted. */
	private final Map<String, Map<String, Integer>> best = new HashMap<String, Map<String, Integer>>();

	/** Port 0 takes a free one; a null offerLink sends no offer. */
	public ScoreServer(int port, String offerLink, String offerId) throws IOException {
		this.offerLink = offerLink;
		this.offerId = offerId;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/updateScoreAndFetchScores", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/updateScoreAndFetchScores";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : ex.getRequestURI().getQuery().split("&")) {
			int eq = pair.indexOf('=');
			q.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		Map<String, Integer> kind = best.get(q.get("kind"));
		if (kind == null) best.put(q.get("kind"), kind = new LinkedHashMap<String, Integer>());
		String name = q.get("name");
		String player = q.get("id1") + "," + name;
		int score = Integer.parseInt(q.get("score"));
		if (name != null && score > 0 && score > kind.getOrDefault(player, 0)) kind.put(player, score);

		List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(kind.entrySet());
		ranked.sort((a, b) -> b.getValue() - a.getValue());
		StringBuilder body = new StringBuilder();
		Integer own = kind.get(player);
		int rank = 0;
		if (own != null) {
			rank = 1;
			for (Map.Entry<String, Integer> e : ranked) if (e.getValue() > own) rank++;
		}
		body.append(rank).append('\n').append(own == null ? 0 : own).append('\n');
		int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0;
		int end = Math.min(ranked.size(), start + Integer.parseInt(q.get("len")));
		for (int i = start; i < end; i++) {
			Map.Entry<String, Integer> e = ranked.get(i);
			body.append(e.getKey().substring(e.getKey().indexOf(',') + 1)).append('\n').append(e.getValue()).append('\n');
		}

		ex.getResponseHeaders().add("cursor", Integer.toString(Math.max(start, end)));
		if (offerLink != null) {
			ex.getResponseHeaders().add("upsalelink", offerLink);
			ex.getResponseHeaders().add("upsaleid", offerId);
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ScoreServer s = new ScoreServer(port, args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
		System.out.println("Score server at " + s.getUrl());
	}
}
