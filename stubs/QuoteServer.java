/*
 * A stand-in for the outside quote service that MonteCarloSimulation.getFileFromURL downloads
 * from, which cannot be reached here. It is not that service: it serves the price files of a
 * local folder. The program reaches it through the JVM's proxy settings, with its URL unchanged:
 *
 *   java stubs/QuoteServer.java <port> <quotesDir>
 *   java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port> -cp ... MonteCarloSimulation ...
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class QuoteServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Quote service stand-in on port " + server.getAddress().getPort() + ", serving " + args[1]);
	}

	/**
	 * Starts answering GET /table.csv on localhost; port 0 takes a free port.
	 * 
	 * @param quotesDir the folder of the price files, one <ticker>.csv a ticker
	 */
	public static HttpServer start(int port, File quotesDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> answer(exchange, quotesDir));
		server.start();
		return server;
	}

	/**
	 * Answers with the header line of <s>.csv and its lines whose date lies from a/b/c to d/e/f
	 * (month counted from 0, day, year), both included, in the file's order.
	 */
	static void answer(HttpExchange exchange, File quotesDir) throws IOException {
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
		}
		File file = new File(quotesDir, query.get("s") + ".csv");
		if (!"GET".equals(exchange.getRequestMethod()) || !"/table.csv".equals(exchange.getRequestURI().getPath())
				|| !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		LocalDate from = date(query, "c", "a", "b");
		LocalDate to = date(query, "f", "d", "e");
		List<String> lines = Files.readAllLines(file.toPath(), UTF_8);
		StringBuilder body = new StringBuilder(lines.get(0)).append('\n');
		for (String line : lines.subList(1, lines.size())) {
			LocalDate day = LocalDate.parse(line.substring(0, line.indexOf(',')));
			if (!day.isBefore(from) && !day.isAfter(to)) {
				body.append(line).append('\n');
			}
		}
		byte[] bytes = body.toString().getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/csv");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static LocalDate date(Map<String, String> query, String year, String month, String day) {
		return LocalDate.of(Integer.parseInt(query.get(year)), Integer.parseInt(query.get(month)) + 1,
				Integer.parseInt(query.get(day)));
	}
}
