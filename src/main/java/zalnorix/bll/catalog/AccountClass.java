/*
 * Keeps one shared account record (token, email and raw account JSON) and runs the login request,
 * handing its outcome to a caller's Handler. getAuthentication saves the email first, sends the
 * request through Client, and parses the reply on a new thread started from the response callback.
 */
package zalnorix.bll.catalog;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.Client;
import zalnorix.bll.NetProccess;
import zalnorix.bll.ResponseListener;

public class AccountClass {
	public static AccountClass mInstance=null;
	public String authen_token="";
	public String email="";
	public JSONObject accountObject;
	
	   static public synchronized AccountClass getInstance()
	    {
	        if (mInstance == null)
	        {
	            mInstance = new AccountClass();
	        }
	        
	        return mInstance;
	    }
	
	/**
	 * The Handler gets a Message whose arg1 is 1 with the authen_token string in obj when the
	 * reply's success is 1, or 0 with the parsed JSON (null if unparsable) in obj; this method
	 * does not write authen_token itself.
	 */
	public void getAuthentication(String accountID, String password,final Handler getResponse)
	{
		AccountClass.getInstance().email=accountID;
		
		Client.sendRequest(NetProccess.AuthenticateAccount(accountID,password), new ResponseListener() {
			
			@Override
			public void onResponseReceived(final HttpResponse response) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						HttpEntity entity = response.getEntity();
						// A response with no entity sends no message at all.
						if(entity!=null)
						{	
						
							InputStream instream=null;
							try {
								instream = entity.getContent();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							String result= NetProccess.convertStreamToString(instream);
							
							JSONObject json=null;
							try {
								json = new JSONObject(result);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

							Message msg=new Message();
							if(CatalogContainer.IsSucuses(json))
							{
								msg.arg1 = 1;
								try {
									msg.obj=json.getString("authen_token");
								} catch (JSONException e) {
									e.printStackTrace();
								}								
							}
							else
							{
								msg.arg1 = 0;
								msg.obj=json;
							}
							getResponse.sendMessage(msg);
						}
					}
				}).start();
			}
		});
	}
}
