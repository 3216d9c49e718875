/*
 * Stand-in for the ad server, which these machines lack: an HTTP server on 127.0.0.1 at a port
 * chosen when it starts. It answers every request with 200 and records its method, path with
 * query, and body, so that tracking, impression and click requests can be read back.
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AdServer implements AutoCloseable {

	private final HttpServer server;
	private final List<String> requests = new ArrayList<>();

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (requests) {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
				requests.notifyAll();
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public String url(String pathAndQuery) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
	}

	/** Every request so far, as "METHOD path?query body". */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** Waits up to five seconds for the first request that starts with prefix, and returns it. */
	public String await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		synchronized (requests) {
			while (true) {
				for (String request : requests) {
					if (request.startsWith(prefix)) {
						return request;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("no request " + prefix + " in " + requests);
				}
				requests.wait(left);
			}
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
