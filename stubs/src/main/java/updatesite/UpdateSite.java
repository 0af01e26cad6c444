/* Stand-in for the plugin site's update endpoint: on 127.0.0.1:PORT, "?resource=ID" answers ID's version, else 404. */
package updatesite;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class UpdateSite {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("Update site on http://127.0.0.1:" + server.getAddress().getPort() + "/?resource=");
	}

	public static HttpServer start(int port, String... pairs) throws IOException {
		Map<String, String> versions = new HashMap<>();
		for (String pair : pairs) {
			versions.put("resource=" + pair.split("=", 2)[0], pair.split("=", 2)[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String version = versions.get(exchange.getRequestURI().getQuery());
			byte[] body = (version == null ? "Unknown resource" : version).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
