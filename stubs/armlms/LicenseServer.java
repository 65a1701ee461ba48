// Stand-in for the ARM licence server, which can't be had here: not the real server.
// It answers GET /ARMLMS/certificate/create/<productId>/<deviceId> as ARMClient reads it,
// and always refuses: it never hands out a licence key.
// Run: java stubs/armlms/LicenseServer.java PORT   (listens on 127.0.0.1)
package armlms;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {
	static final String PATH = "/ARMLMS/certificate/create/";

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, exchange -> {
			String[] ids = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
			int code = 404;
			String body = "not found";
			if ("GET".equals(exchange.getRequestMethod()) && ids.length == 2) {
				code = 200;
				body = "{\"licenseKey\":\"N/A\",\"status\":\"REFUSED\",\"res_msg\":\""
						+ quote("no licence for product " + ids[0] + " on device " + ids[1]) + "\"}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, bytes.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		});
		server.start();
		return server;
	}

	static String quote(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("licence-server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
