package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the ad service, which can't be had here: serves, over HTTP on this machine, the
 * files of a folder under /ad/. The answer to /ad/ad.jsp?... is the folder's ad.jsp (the query is
 * not read); the pictures that it names are the folder's other files. Point the app at it with the
 * system property ad.host=http://127.0.0.1:PORT/ad.
 */
public final class AdService implements HttpHandler {
	private final File folder;

	private AdService(File folder) {
		this.folder = folder;
	}

	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ad/", new AdService(folder));
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath().substring("/ad/".length()));
		byte[] body = file.isFile() && file.getParentFile().equals(folder) ? Files.readAllBytes(file.toPath()) : null;
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** java -cp target/classes adservice.AdService FOLDER PORT */
	public static void main(String[] args) throws IOException {
		start(new File(args[0]).getAbsoluteFile(), Integer.parseInt(args[1]));
		System.out.println("ad service on http://127.0.0.1:" + args[1] + "/ad serving " + args[0]);
	}
}
