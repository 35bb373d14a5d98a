/*
 * Starts a new AsynchronousSender for each request and returns at once, with the result arriving
 * later through the listener; the two methods differ only in passing false or true.
 */
package zalnorix.bll.netUpdate.httpUtil;

import org.apache.http.HttpRequest;

public class Client {

	public static void sendRequest(HttpRequest request, ResponseListener responseListener){
		
		new AsynchronousSender(request, new CallbackWrapper(responseListener), false).start(); 
		 
	} 
	
	
	public static void sendSimpleRequest(HttpRequest request, ResponseListener responseListener){
		
		new AsynchronousSender(request, new CallbackWrapper(responseListener), true).start(); 
		 
	} 
    

	
}
