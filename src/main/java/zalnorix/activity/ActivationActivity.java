/*
 * Collects a 16-symbol subscription key from on-screen buttons, shown as two groups of eight
 * joined by a dash, and submits it. Sending buys by serial when an auth token is held or accounts
 * are disabled; otherwise it opens an authentication window whose handler saves the token and
 * sends again. The purchase handler resets the key, merges the returned product fields into the
 * catalog copy of that product and offers the update screen. An expired token clears the saved
 * token and resends, which goes back through login. Each handler does its work only while
 * isRunning() is true.
 */
package zalnorix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.cpha.activity.R;

public class ActivationActivity extends BaseLancherActivity {
	
	private ProgressDialog dialogprogress = null;

	private TextView textViewKey;
	/**
	 * True until all 16 symbols are entered; controls the submit button's label and clickability.
	 */
	private boolean isIncomplite = true;

	/**
	 * Number of symbols entered, kept between 0 and 16.
	 */
	public int currentSymbol = 0;
	
	public ActivationActivity(){
		mContext = this;
		currentClass = ActivationActivity.class;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_layout);
		dialogprogress= new ProgressDialog(this);
		dialogprogress.setCancelable(true);
		dialogprogress.setMessage("Loading...");
		isIncomplite = true;
		textViewKey = (TextView) findViewById(R.id.TextViewKey);
		// Starts with the submit button disabled and labelled as incomplete.
		setButonSendState();		
	}
	
	@Override
	public void onBackPressed() {
		dialogprogress.dismiss();
		super.onBackPressed();
	}
	
	public void onclick_0(View v) {
		// Presses after the sixteenth symbol are ignored.
		if(currentSymbol<16)
		{
			String onClickSymbol;
			Button button = (Button)v;
			onClickSymbol = button.getText().toString().trim();
			currentSymbol++;
			String keyS = textViewKey.getText().toString();
			// The first symbol replaces the placeholder text instead of appending to it.
			if(currentSymbol == 1)
				keyS = "";
			// A dash goes in before the ninth symbol, e.g. "12345678" plus "9" becomes
			// "12345678-9".
			if(currentSymbol == 9)
				keyS += "-";
			keyS += onClickSymbol;
			textViewKey.setText(keyS);
			if(currentSymbol == 16)
				isIncomplite = false;
			else
				isIncomplite = true;
			setButonSendState();
		}
	}
	
	private void setButonSendState(){
				Button b_send = (Button) findViewById(R.id.ButtonIncompliteKey1);
				if(b_send != null)
				{
					if(isIncomplite){
						b_send.setClickable(false);
						b_send.setText("(Incomplete Key)");			
					}
					else
					{
						b_send.setClickable(true);
						b_send.setText("Submit Subscription Key");					
					}
				}
	}
	
	public void onclick_Delete(View v)
	{
		// Nothing to delete at zero.
		if(currentSymbol>0)
		{
			Button button = (Button)v;
			currentSymbol--;
			String keyS = textViewKey.getText().toString();
			// Returning to zero restores the placeholder; dropping from 9 to 8 removes the ninth
			// symbol and the dash together, e.g. "12345678-9" becomes "12345678".
			if(currentSymbol == 0)
				keyS = "00000000-00000000";
			else if(currentSymbol == 8)
				keyS = keyS.substring(0, keyS.length()-2);
			else
				keyS = keyS.substring(0, keyS.length()-1);
			textViewKey.setText(keyS);
			// After a decrement the count is at most 15, so this always marks the key incomplete.
			if(currentSymbol == 16)
				isIncomplite = false;
			else
				isIncomplite = true;
			setButonSendState();
		}
	}
	
	public void onclick_Send(View v)
	{	
		dialogprogress.show();
		// The submitted text includes the dash.
		if(AccountClass.getInstance().authen_token.length() > 0 || !ApplicationPDB.allowAccountInSystem)
        	CatalogContainer.buyProductBySerial(textViewKey.getText().toString(), getResposeOnBuyBySerial);
        else
          {
          	CatalogContainer.showAuthenticateWindow(this, AccountClass.getInstance().email, getResposeOnAuthenticate, dialogprogress);
          }
	}
		
	Handler getResposeOnAuthenticate = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 of 1 carries the token in obj, and 0 carries a JSON error whose error.details
			// is shown; messages with a null obj are ignored.
			if(msg.obj != null){
				if(msg.arg1 == 1){
					if(isRunning()) {
						AccountClass.getInstance().authen_token = msg.obj.toString(); //. saving authenticate token on memory. 
						dialogprogress.show();
						// The token is now non-empty, so this resend takes the purchase branch.
						onclick_Send(null);
					}
				}
				else if(msg.arg1 == 0)
				{
					if(isRunning()) {
						JSONObject obj = (JSONObject)msg.obj;
						try {
							CatalogContainer.showErrorWindow(obj.getJSONObject("error").getString("details"), mContext);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialogprogress.hide();
					}
				}
			}
		}
	};
	/**
	 * Given to showSucesesBay; opens UpdateActivity with AutoUpdate set to true and closes this
	 * screen.
	 */
	Handler handlerRunUpdates = new Handler(){

		@Override
		public void handleMessage(Message msg) {			
			Intent intent= new Intent(mContext, UpdateActivity.class);
			intent.putExtra("AutoUpdate", true);
			startActivity(intent);
			finish();
		}

	};
	
	Handler getResposeOnBuyBySerial= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(isRunning()) {
				dialogprogress.hide();				
				// The key entry resets before the result is read, so success and failure both
				// leave a fresh, incomplete key.
				currentSymbol = 0;
				String keyS = textViewKey.getText().toString();
				keyS = "00000000-00000000";
				textViewKey.setText(keyS);
				isIncomplite = true;
				setButonSendState();

				JSONObject buyResaltJson;
				if(msg.obj != null){
					buyResaltJson = (JSONObject) msg.obj;
					if(CatalogContainer.IsSucuses(buyResaltJson))
					{
						try {
							JSONObject productCome = buyResaltJson.getJSONObject("product");
							JSONArray JSONArray = productCome.names();
							if(CatalogContainer.mInstance != null)
							{
								// Each top-level field of the returned product overwrites the
								// same-named field on the catalog product with the matching id.
								JSONObject product = CatalogContainer.mInstance.getProductByID(productCome.getString("id")); 
								for(int i = 0; i < JSONArray.length(); i++)
								{
									product.put(JSONArray.getString(i), productCome.get(JSONArray.getString(i)));
								}
							}
							CatalogContainer.showSucesesBay(mContext, handlerRunUpdates);
						} catch (JSONException e) {								
							e.printStackTrace();
						}

					}else {
						try {
							Log.e("Error on Authenticate:", "" + buyResaltJson);
							// An error of type "authen-token-expired" shows a prompt wired to
							// handlerOnShowErrorSubScript; any other error shows the text from
							// getErrorMessageOfBay.
							if(buyResaltJson.getJSONObject("error").getString("type").equals("authen-token-expired")){
								CatalogContainer.showErrorAuthenTokenExpired("Authentication Expired", "Please login again.", mContext, handlerOnShowErrorSubScript);
							}else { //. OTHER ERROR(s).
								CatalogContainer.showErrorWindow("A problem with Purchase. " + CatalogContainer.getErrorMessageOfBay(buyResaltJson.getJSONObject("error")), mContext);
							}
						} catch (JSONException e) {								
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

  public final Handler handlerOnShowErrorSubScript = new Handler() {

	@Override
	public void handleMessage(Message msg) {
		if(isRunning()) {
			//.go to login view.
			AccountClass.getInstance().authen_token = "";
			onclick_Send(null);
		}
	}
		  
  };
}
