// Stand-in for the web servers the app names (update, CDN and help hosts), which these machines
// lack: one HTTP server on a free loopback port, reached through the JVM's http.proxyHost and
// http.proxyPort, answering http://HOST/PATH from the file FOLDER/HOST/PATH (404 when missing).
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	private final HttpServer mServer;

	private StubServer(HttpServer server) {
		mServer = server;
	}

	public static StubServer start(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				URI uri = exchange.getRequestURI();
				// Through a proxy the request line carries the absolute URI; otherwise the Host
				// header names the host.
				String host = uri.getHost();
				if (host == null) {
					host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
				}
				File file = new File(new File(folder, host), uri.getPath());
				boolean head = "HEAD".equals(exchange.getRequestMethod());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else if (head) {
					exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
					exchange.sendResponseHeaders(200, -1);
				} else {
					exchange.sendResponseHeaders(200, file.length());
					OutputStream out = exchange.getResponseBody();
					Files.copy(file.toPath(), out);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		// These properties cover plain http only, so https requests never reach this server.
		System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return new StubServer(server);
	}

	public void stop() {
		mServer.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
