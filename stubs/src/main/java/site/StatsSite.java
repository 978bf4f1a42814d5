package site;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the MCSA stats site, on 127.0.0.1 port 80: answers each POST with the form fields it received,
 * decoded, serves GET /sources/<name> from the folder given, and logs each request (host, path, fields).
 */
public class StatsSite {
	public static HttpServer start(File sources) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath(), fields = "";
			File source = new File(sources, new File(path).getName());
			byte[] body = new byte[0];
			int status = 200;
			if ("POST".equals(exchange.getRequestMethod())) {
				for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&"))
					fields += (fields.isEmpty() ? "" : " ") + URLDecoder.decode(field, UTF_8);
				body = fields.getBytes(UTF_8);
			} else if (path.startsWith("/sources/") && source.isFile())
				body = Files.readAllBytes(source.toPath());
			else
				status = 404;
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path + " " + fields);
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]));
	}
}
