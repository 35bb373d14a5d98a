/*
 * Sends each request through the netUpdate client. On a reply, it replaces the entity with an
 * in-memory copy and then calls the caller's listener. A failed request is only logged and never
 * reaches that listener.
 */
package zalnorix.bll;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * Sends catalog and account requests through the update client's sender. The body is buffered
 * before the sender closes the connection, because the listeners read it on a thread of their
 * own. A request that gets no reply is only logged.
 */
public class Client {

	public static void sendRequest(HttpUriRequest request, final ResponseListener responseListener) {
		zalnorix.bll.netUpdate.httpUtil.Client.sendRequest(request, new zalnorix.bll.netUpdate.httpUtil.ResponseListener() {
			public void onResponseReceived(HttpResponse response) {
				try {
					// BufferedHttpEntity reads the whole body into memory, so the listener can
					// still read it after the connection is gone.
					if (response.getEntity() != null)
						response.setEntity(new BufferedHttpEntity(response.getEntity()));
				} catch (IOException e) {
					// If buffering fails, the listener still gets the response, but with its
					// original unbuffered entity.
					Log.e("Client", "" + e.getMessage());
				}
				responseListener.onResponseReceived(response);
			}

			public void onResponseError(HttpResponse response) {
				Log.e("Client", "No reply from server");
			}
		});
	}
}
