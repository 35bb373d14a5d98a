/*
 * Stand-in: one small local HTTP server that plays the project's servers on this machine
 * (the connection check, the update protocol, the catalog and account JSON calls, plain files).
 * It answers from a data folder it is given; it is not the real service.
 *
 * Folder layout: files/ (plain files served under /files/), plus what each handler reads (see them).
 * Routes: /server/<profile>/... -> UpdateHandler, /catalog/<profile>/... -> CatalogHandler,
 * /files/... -> plain files, anything else -> 200 with the Date header (the connection check).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer
{
	/** The port that the app's string resources (ServerHost, testConnectToServerHost) name. */
	public static final int PORT = 18765;

	public final File dataDir;
	public final UpdateHandler updates;
	public final CatalogHandler catalog;
	private final HttpServer server;

	public StubServer(File dataDir, int port) throws IOException
	{
		this.dataDir = dataDir;
		updates = new UpdateHandler(dataDir);
		catalog = new CatalogHandler(dataDir);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/server/", updates);
		server.createContext("/catalog/", catalog);
		server.createContext("/files/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				File file = new File(StubServer.this.dataDir, exchange.getRequestURI().getPath().substring(1));
				if (file.isFile())
					send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				else
					send(exchange, 404, "text/plain", "not found".getBytes());
			}
		});
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				send(exchange, 200, "text/plain", "ok".getBytes());
			}
		});
	}

	public StubServer start()
	{
		server.start();
		return this;
	}

	public void stop()
	{
		server.stop(0);
	}

	/** Sends a whole reply; the server adds the Date header to every reply. */
	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readBody(HttpExchange exchange) throws IOException
	{
		InputStream in = exchange.getRequestBody();
		byte[] body = in.readAllBytes();
		in.close();
		return body;
	}
}
