/*
 * Runs one HTTP exchange off the caller's thread and reports the outcome through a
 * CallbackWrapper. run builds a client that belongs to this send alone, executes the request, and
 * then either signals error or stores the response and signals receipt. The client's connections
 * are shut down afterwards in every case.
 */
package zalnorix.bll.netUpdate.httpUtil;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request on its own thread. Any reply, whatever its status, goes to responseRecieved
 * while its body can still be read; a failed connection goes to error with no response.
 * The simple form sends once, without retries, and closes the connection.
 */
public class AsynchronousSender extends Thread {

	private HttpRequest request;
	private CallbackWrapper wrapper;
	private boolean isSimple;

	public AsynchronousSender(HttpRequest request, CallbackWrapper wrapper, boolean isSimple) {
		super("AsynchronousSender");
		this.request = request;
		this.wrapper = wrapper;
		this.isSimple = isSimple;
	}

	public void run() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (isSimple) {
			// No retries are made, and a request that has already been sent is never sent again.
			httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			request.setHeader("Connection", "close");
		}
		HttpResponse response = null;
		try {
			// The request must be an HttpUriRequest. An IOException leaves response null, which
			// the next block turns into error().
			response = httpClient.execute((HttpUriRequest) request);
		} catch (IOException e) {
			Log.e("AsynchronousSender", "" + e.getMessage());
		}
		try {
			if (response == null) {
				wrapper.error();
			} else {
				// The response is stored before the callback so the callback can read it, and the
				// body is drained only after the callback returns.
				wrapper.setResponse(response);
				wrapper.responseRecieved();
				EntityUtils.consumeQuietly(response.getEntity());
			}
		} finally {
			// This is in finally, so it runs even if a callback throws.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
