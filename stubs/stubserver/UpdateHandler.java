/*
 * Stand-in: part of StubServer (see there). To be filled.
 */
package stubserver;

import java.io.File;
import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class UpdateHandler implements HttpHandler
{
	private final File dataDir;

	public UpdateHandler(File dataDir)
	{
		this.dataDir = dataDir;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		StubServer.send(exchange, 404, "text/plain", new byte[0]);
	}
}
