/*
 * Holds a listener and the last response set on it, and forwards that response to the error or
 * received callback; until setResponse is called, both callbacks receive null.
 */
package zalnorix.bll.netUpdate.httpUtil;

import org.apache.http.HttpResponse;

public class CallbackWrapper{ 
	private ResponseListener callbackActivity;
	private HttpResponse response;
	
	public CallbackWrapper(ResponseListener activity) {
		callbackActivity = activity;
	}

	public void error() {
		callbackActivity.onResponseError(response);
	}

	public void responseRecieved() {
		callbackActivity.onResponseReceived(response);
	}
	
	public void setResponse(HttpResponse response) {
		this.response = response;
	}
 
}
