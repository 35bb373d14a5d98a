package zalnorix.bll.netUpdate.httpUtil;

import org.apache.http.HttpResponse;

/**
 * Callback method is set on completion of the background thread.
 */ 
public interface ResponseListener{
	/**
	 * Both callbacks get the response held by CallbackWrapper at call time, which may be null.
	 */
	void onResponseReceived(HttpResponse response);
	void onResponseError(HttpResponse response);
}
