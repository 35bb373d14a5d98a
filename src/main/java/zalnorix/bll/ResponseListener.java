/*
 * Receives replies from Client.sendRequest; it is called only for replies that arrived, never for
 * failed requests.
 */
package zalnorix.bll;

import org.apache.http.HttpResponse;

/**
 * Called by Client on its own thread once a reply has arrived; the reply's body is already held in
 * memory, so it can still be read from another thread.
 */
public interface ResponseListener {
	void onResponseReceived(HttpResponse response);
}
