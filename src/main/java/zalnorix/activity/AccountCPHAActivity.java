/*
 * Drives a sign-in, sign-up and profile screen: with no stored token it shows an email/password
 * form, and with a token it shows the signed-in panel and loads the profile. Each server action
 * runs as a chain: a button or lifecycle step shows the shared progress dialog,
 * ApplicationPDB.IsEvalibleInterNetConnection reports through a Handler, a request goes out
 * through Client.sendRequest, and the response is parsed on a worker thread. The parsed JSON is
 * posted as a Message (arg1 1 for success, 0 for failure) to a result Handler that updates the
 * views. The shared AccountClass singleton holds the token, email and last account object between
 * these steps, and two spinners map display texts to server keys through accoutItem lists loaded
 * from property files.
 */
package zalnorix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.Client;
import zalnorix.bll.NetProccess;
import zalnorix.bll.ResponseListener;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.cpha.activity.R;

public class AccountCPHAActivity extends BaseLancherActivity  {
	
	String SelectedState;
	private EditText accountId;
	private EditText password;
	private EditText verifyPassword;
	private EditText membershipID;
	/**
	 * True puts the form in login mode and false in create-account mode; onCreate sets it to false
	 * before the first layout pass, so the screen opens in create mode until ExistAccFlagClick
	 * flips it.
	 */
	private boolean existentAccount=true;

	private Spinner sProfession=null;
	private Spinner sSpesialty = null;

	/**
	 * Set to true once account creation succeeds and the follow-up login request has been sent,
	 * and reset to false when a new creation attempt starts.
	 */
	public boolean firstLogin = false;
	private String tag = "AccountActivity";
	/**
	 * Shared by every request chain: shown when a chain starts and hidden by whichever handler
	 * finishes it, on success or on failure.
	 */
	ProgressDialog dialogprogress  = null;
	private boolean flagFirstLoad = true;
	/**
	 * Used as the owner of the dialogs and toasts raised from the Handlers, which run after
	 * onCreate has returned.
	 */
	Context mContext = this;
	/**
	 * Loaded once per activity instance; a spinner position is an index into these lists, and
	 * getPositionOfKey maps a server key back to such an index.
	 */
	private ArrayList<accoutItem> profesionList;
	private ArrayList<accoutItem> spesialList;
	
	
	/**
	 * Dismisses the progress dialog before leaving so it does not stay attached to a finishing
	 * window.
	 */
	@Override
	public void onBackPressed() {
		dialogprogress.dismiss();
	    super.onBackPressed();
	}
	
	
	/**
	 * Fills the base class fields with this activity before any lifecycle method runs.
	 */
	public AccountCPHAActivity(){
		super.currentClass =AccountCPHAActivity.class;
		super.mContext=this;
	}
	@Override	
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountview_cpha);
        
		// Created before setContentVisibility, because that method shows the dialog at once when a
		// token is already stored.
		dialogprogress = new ProgressDialog(this);  
		dialogprogress.setCancelable(true);  
		dialogprogress.setMessage("Loading...");	
        
		accountId = (EditText) findViewById(R.id.AccountEdit);
		password = (EditText) findViewById(R.id.PasswordEdit);
		verifyPassword = (EditText) findViewById(R.id.VerifyEdit);
		membershipID = (EditText) findViewById(R.id.MembershipID);
		sProfession = (Spinner) findViewById(R.id.spinnerProfession);
		sSpesialty = (Spinner) findViewById(R.id.spinnerSpecialty);
		
		// This must be set before setContentVisibility, since setButonState reads it to choose the
		// labels and whether the detail section is shown.
		existentAccount = false;
		setContentVisibility();
		initConrols();
		Button but = (Button) findViewById(R.id.CreateLogin);
		// Acts on ACTION_DOWN only and returns true for every event, so the button's normal click
		// handling never runs and the login chain starts once per press.
		but.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					hideVirtualKayBord(v);
					LoginCreateClick(v);
				}
        		return true;
			}
		});
		// Saves the profile; nothing else reaches UpdateAccountInfo.
		findViewById(R.id.ButtonUpdateInformation).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogprogress.show();
				UpdateAccountInfo();
			}
		});
    }
	
	/**
	 * Reads both property files on every call, but fills each list only while it is still null.
	 * The adapters are rebuilt each time, so a call after logout puts both spinners back at their
	 * first entry.
	 */
	private void initConrols() { 
		Properties accountProperty = ApplicationPDB.loadComponentProperty(ApplicationPDB.GetBasicFilesPath() + "/account-profesion.xml");
    	if(profesionList==null)
    		profesionList = getListOfarrayString(accountProperty.getProperty("profession"));
    	
    	Properties accountPropertySpesiality = ApplicationPDB.loadComponentProperty(ApplicationPDB.GetBasicFilesPath() + "/account-specialty.xml");
    	if(spesialList==null)
    		spesialList = getListOfarrayString(accountPropertySpesiality.getProperty("specialty"));
    	
    	sProfession.setAdapter(new CphaAccountAdapter(AccountCPHAActivity.this, profesionList));
        sSpesialty.setAdapter(new CphaAccountAdapter(AccountCPHAActivity.this, spesialList));
	}
	
	/**
	 * initConrols passes in one property value; the items come back in the order they appear in
	 * that text, which becomes the spinner order.
	 */
	public ArrayList<accoutItem> getListOfarrayString(String stringArray){
		// Parses entries of the form "{display=Text, key=k}" joined by "}, ". For example
		// "{display=Nurse, key=n}, " or a last "{display=Nurse, key=n}" becomes key "n" and value
		// "Nurse". Display must come before key, and neither part may contain ", ".
		String[] arrayfields = stringArray.replace("[", "").replace("]","").replace("{", "").replace("}, ", "---").replace("}", "").split("---");
		ArrayList<accoutItem> arrayList = new ArrayList<accoutItem>();
		for (String s: arrayfields) {
			String[] arr = s.split(", ");
			String value =arr[0].replace("display=","");
			String key =arr[1].replace("key=","");
			arrayList.add(new accoutItem(key, value));
		}
		return arrayList;
	}
	
	
	/**
	 * Decides the layout from the stored token. A non-empty token locks the email field, hides the
	 * password and mode rows, and starts the account-info chain. An empty token opens the form and
	 * lets setButonState choose login or create mode.
	 */
	private void setContentVisibility(){
		
		if(!AccountClass.getInstance().authen_token.equals("")){

			accountId.setEnabled(false);
			accountId.setText(AccountClass.getInstance().email);
			accountId.setClickable(false);
			accountId.setFocusable(false);
			accountId.setFocusableInTouchMode(false);
			
			findViewById(R.id.PaswordRow).setVisibility(View.GONE);
			findViewById(R.id.LayoutVerefiyPass).setVisibility(View.GONE);
			findViewById(R.id.AcccountButtonsRow).setVisibility(View.GONE);
			
			findViewById(R.id.UpdateLogOutPanel).setVisibility(View.VISIBLE);
			findViewById(R.id.DetailAccountInfo).setVisibility(View.VISIBLE);
				
			TextView header = (TextView) findViewById(R.id.AccountHeader);
			header.setText(ApplicationPDB.getApplicationName() + " Account");
						
			// The progress dialog stays up until handlerGetAccountInfo or a failing check handler
			// hides it.
			dialogprogress.show();
			ApplicationPDB.IsEvalibleInterNetConnection(internetCheckHandlerGetAccountInfo);
		
        	
		}else{
			accountId.setEnabled(true);
			accountId.setClickable(true);
			accountId.setFocusable(true);
			accountId.setFocusableInTouchMode(true);
			
			findViewById(R.id.PaswordRow).setVisibility(View.VISIBLE);
			findViewById(R.id.LayoutVerefiyPass).setVisibility(View.VISIBLE);
			findViewById(R.id.AcccountButtonsRow).setVisibility(View.VISIBLE);
			
			findViewById(R.id.UpdateLogOutPanel).setVisibility(View.GONE);

			setButonState();
		}
		
	}
	/**
	 * Produces the same layout as the empty-token branch of setContentVisibility without reading
	 * the token; showError calls it after clearing an expired token.
	 */
	public void setFirstLoadInfo(){
		accountId.setEnabled(true);
		accountId.setClickable(true);
		accountId.setFocusable(true);
		accountId.setFocusableInTouchMode(true);
		
		findViewById(R.id.PaswordRow).setVisibility(View.VISIBLE);
		findViewById(R.id.LayoutVerefiyPass).setVisibility(View.VISIBLE);
		findViewById(R.id.AcccountButtonsRow).setVisibility(View.VISIBLE);
		findViewById(R.id.UpdateLogOutPanel).setVisibility(View.GONE);
		setButonState();
		
	}
	
	/**
	 * Flag 0 asks for the soft keyboard to be hidden whatever way it was opened.
	 */
	public void hideVirtualKayBord(View v){
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);  
	}
	
	/**
	 * Sets the mode button, the main button and the header text from existentAccount. The detail
	 * section is visible only in create mode, because only account creation sends the profession,
	 * specialty and membership values.
	 */
	private void setButonState(){
		Button but = (Button) findViewById(R.id.ExistAccButton);
		Button loginBut = (Button) findViewById(R.id.CreateLogin);
		View DetailAccountInfo = findViewById(R.id.DetailAccountInfo);
		
		// Cleared on every mode switch so a confirmation typed in create mode is not compared
		// against a later password.
		verifyPassword.setText("");
		if(existentAccount){
			but.setText("I Need an Account");
			loginBut.setText("Login");
			((TextView) findViewById(R.id.AccountHeader)).setText("Login to Your Account");
			DetailAccountInfo.setVisibility(View.GONE);
		}
		else{
			but.setText("I Have Account");
			loginBut.setText("Create Account");
			((TextView) findViewById(R.id.AccountHeader)).setText("Create new Account");
			DetailAccountInfo.setVisibility(View.VISIBLE);
		}
		// Focus goes to the main button rather than to a text field, so the keyboard does not open
		// by itself.
		loginBut.setFocusableInTouchMode(true);
        loginBut.requestFocus();
	}
	
	/**
	 * Repeats the focus request each time the activity becomes visible again.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		Button loginBut = (Button) findViewById(R.id.CreateLogin);
		loginBut.requestFocus();
	}
	
	/**
	 * Flips between login and create mode and redraws the labels; the text already typed in the
	 * fields is kept.
	 */
	public void ExistAccFlagClick(View v){
		existentAccount = !existentAccount;
		setButonState();
	}
	/**
	 * Clears the token and email on the shared AccountClass instance and empties the four fields.
	 * The View argument is not read, so handlerGetAccountInfo calls this with null.
	 */
	public void ButtonLogOutonClick(View v){
		AccountClass.mInstance.authen_token = "";
		AccountClass.mInstance.email = "";
		accountId.setText("");
		membershipID.setText("");
		password.setText("");
		verifyPassword.setText("");
		// With the token now empty, setContentVisibility falls into its form branch; initConrols
		// then rebuilds the spinner adapters so the earlier profile selections are dropped.
		setContentVisibility();
		initConrols();
	}
	
	/**
	 * Shows a plain error dialog whose only Close button cancels it.
	 */
	public void showErrorWindow(String textMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setMessage(textMsg);
		builder.setTitle("Error");
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
		
	}
	
	/**
	 * Receives the connectivity result for the login/create button. arg1 1 hides the dialog and
	 * runs LoginToSystem, which shows it again. Any other value shows msg.obj as the message, and
	 * only while isRunning() returns true.
	 */
	Handler internetCheckHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				if(isRunning())
					dialogprogress.hide();
				LoginToSystem();
			}
			else{
				if(isRunning()){
					dialogprogress.hide();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			        builder.setMessage(msg.obj.toString());
			        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int id) {  
			          		  dialog.cancel();  
			            }  
			        });  
			        builder.show();
		        }
			}
		}
	};

	/**
	 * Checks the form locally before any request is sent. A failed check hides the progress dialog
	 * and shows an error. Login mode needs a matching email and a non-empty password. Create mode
	 * also needs the confirmation to equal the password, and then sends the selected spinner keys
	 * and the membership ID.
	 */
	public void LoginToSystem(){
		dialogprogress.show();
		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(accountId.getText().toString());
		boolean matchFound = m.matches();
		
		
		if(existentAccount)
		{
			if(matchFound)
			{
				if(!password.getText().toString().equals(""))
				{
					LogInWithAccount(accountId.getText().toString(),password.getText().toString());
				}else
				{
					 ((EditText) findViewById(R.id.PasswordEdit)).setAnimation(shake);
					 dialogprogress.hide();
					 showErrorWindow("The password you entered is incorrect.");
				}		
			}else
			{
				 ((EditText) findViewById(R.id.AccountEdit)).setAnimation(shake);
				 dialogprogress.hide();
				 showErrorWindow("The email address you entered is incorrect");
			}		
		}else
		{
			// Reset here so it ends up true only when this creation attempt succeeds.
			firstLogin = false;
			if(matchFound)
			{
				if(!password.getText().toString().equals(""))
				{
					// An exact string comparison, so "abc" and "abc " count as different.
					if(password.getText().toString().equals(verifyPassword.getText().toString())){
						CreateAccount(accountId.getText().toString(),password.getText().toString()
								,((accoutItem)sProfession.getSelectedItem()).key
								,((accoutItem)sSpesialty.getSelectedItem()).key,membershipID.getText().toString());
					}
					else{
						 ((EditText) findViewById(R.id.PasswordEdit)).setAnimation(shake);
						 ((EditText) findViewById(R.id.VerifyEdit)).setAnimation(shake);
						 dialogprogress.hide();
						 showErrorWindow("The password you entered is incorrect. Please confirm Password.");
					}
				}else
				{
					 ((EditText) findViewById(R.id.PasswordEdit)).setAnimation(shake);
					 dialogprogress.hide();
					 showErrorWindow("The password you entered is incorrect.");
				}		
			}else
			{
				 ((EditText) findViewById(R.id.AccountEdit)).setAnimation(shake);
				 dialogprogress.hide();
				 showErrorWindow("The email address you entered is incorrect");
			}			
		}
	}
	
	/**
	 * Looks the three fields up again, hides the keyboard, and starts the connectivity check whose
	 * result arrives in internetCheckHandler.
	 */
	public void LoginCreateClick(View v){
		
		accountId = (EditText) findViewById(R.id.AccountEdit);
		password = (EditText) findViewById(R.id.PasswordEdit);
		verifyPassword = (EditText) findViewById(R.id.VerifyEdit);
		
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		dialogprogress.show();
		
		ApplicationPDB.IsEvalibleInterNetConnection(internetCheckHandler);				
	}
	
	
	
	/**
	 * Sends the create request. On success handlerCreateAccount logs in with the same email and
	 * password; on failure it gets the parsed error object.
	 */
	public void CreateAccount(String accout, String pass,String profession,String specialty,String member_id) {

		Client.sendRequest(NetProccess.CreateAccount(accout,
				pass,profession,specialty,member_id ), new ResponseListener() {

			public void onResponseReceived(final HttpResponse response) {
				// The response body is read and parsed on a separate thread. The Message is then
				// handed to a Handler built during construction, which is bound to the main
				// thread's Looper, so all view updates happen there.
				new Thread(new Runnable() {
					public void run() {
						HttpEntity entity = response.getEntity();
						// With no entity no Message is sent, so no handler runs for this response
						// and the progress dialog stays up.
						if (entity != null) {

							InputStream instream = null;
							try {
								instream = entity.getContent();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							String result = NetProccess
									.convertStreamToString(instream);
							Log.i("Create Acctount", "" + result);
							JSONObject json = null;

							try {
								json = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							Message msg = new Message();			
							
							// A success message carries no payload because handlerCreateAccount
							// reads the credentials from the fields again.
							if (CatalogContainer.IsSucuses(json)) {
								msg.arg1 = 1;

							} else {
								msg.arg1 = 0;
								msg.obj = json;
							}
							handlerCreateAccount.sendMessage(msg);
							
							}
					}
				}).start();
			}
		});
	}
	
	/**
	 * Requests the account for the token stored in AccountClass. The JSON goes to
	 * handlerGetAccountInfo in both outcomes: the whole account object on success, the error
	 * object on failure.
	 */
	public void GetContactInfo() {
		Client.sendRequest(
				NetProccess.GetAccountInfo(AccountClass.mInstance.authen_token), new ResponseListener() {
					public void onResponseReceived(final HttpResponse response) {
						new Thread(new Runnable() {
							public void run() {
								HttpEntity entity = response.getEntity();
								if (entity != null) {
									
									InputStream instream= null;
									try {
										instream = entity.getContent();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									String result = NetProccess.convertStreamToString(instream);
									Log.i("Resalt of account get info", "text: " + result);
									JSONObject json = null;
									
									try {
										json = new JSONObject(result);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Message msg = new Message();
									if(CatalogContainer.IsSucuses(json)){
										msg.arg1 = 1;
										msg.obj = json;
										
									}else{
										msg.arg1 = 0;	
										msg.obj = json;
										
									}
									handlerGetAccountInfo.sendMessage(msg);
									
								}
							}
						}).start();
					}
				});
	}
	
	/**
	 * Builds the form pairs from the selected spinner keys, the membership ID, the subscription ID
	 * and the token, then starts the connectivity check. The pairs must be stored before the
	 * check, because setAcountInfo runs later from internetCheckHandlerSetAccountInfo and only
	 * reads this field.
	 */
	public void UpdateAccountInfo(){
		nameValuePairs = new ArrayList<NameValuePair>(5);				
		nameValuePairs.add(new BasicNameValuePair("profile.profession", ((accoutItem)sProfession.getSelectedItem()).key));
		nameValuePairs.add(new BasicNameValuePair("profile.specialty", ((accoutItem)sSpesialty.getSelectedItem()).key));				
		nameValuePairs.add(new BasicNameValuePair("profile.member_id",  membershipID.getText().toString()));
		
		nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getSubscriptionId()));
		nameValuePairs.add(new BasicNameValuePair("authen_token", AccountClass.mInstance.authen_token));
		ApplicationPDB.IsEvalibleInterNetConnection(internetCheckHandlerSetAccountInfo);
		
	}
	/**
	 * Written by UpdateAccountInfo and read by setAcountInfo; it holds the pairs of the latest
	 * update request.
	 */
	List<NameValuePair> nameValuePairs = null;
	/**
	 * Posts the stored pairs as a profile update. The only payload is the error object on failure,
	 * which handlerUpdateAcountInfo hands to showError.
	 */
	public void setAcountInfo(){
		Client.sendRequest(
				NetProccess.UpdateProfileInfo(nameValuePairs), new ResponseListener() {
					public void onResponseReceived(final HttpResponse response) {
						new Thread(new Runnable() {
							public void run() {
								HttpEntity entity = response.getEntity();
								if (entity != null) {
									
									InputStream instream= null;
									try {
										instream = entity.getContent();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									String result = NetProccess.convertStreamToString(instream);
									Log.v("!!!!!!!!!!!", result);
									JSONObject json = null;
									
									try {
										json = new JSONObject(result);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Message msg = new Message();
									if(CatalogContainer.IsSucuses(json)){
										msg.arg1 = 1;						
									}else{
										msg.arg1 = 0;	
										msg.obj = json;
									}
									handlerUpdateAcountInfo.sendMessage(msg);
									
								}
							}
						}).start();
					}
				});
	}
	
	/**
	 * Connectivity result for loading the account: arg1 1 goes on to GetContactInfo with the
	 * dialog still showing; otherwise the dialog is hidden and msg.obj is shown as the message.
	 */
	Handler internetCheckHandlerGetAccountInfo = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				GetContactInfo();
			}
			else{
				if(isRunning()){
					dialogprogress.hide();					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(msg.obj.toString());
					builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int id) {  
								dialog.cancel();  
								}  
							});  
					builder.show();
				}
			}
		}
	};
	
	/**
	 * Connectivity result for the profile update: arg1 1 goes on to setAcountInfo; otherwise it
	 * shows msg.obj in the same way as the other check handlers.
	 */
	Handler internetCheckHandlerSetAccountInfo = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				setAcountInfo();
			}
			else{
				if(isRunning()){
					dialogprogress.hide();					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(msg.obj.toString());
					builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int id) {  
								dialog.cancel();  
								}  
							});  
					builder.show();
				}
			}
		}
	};
	
	/**
	 * Ends the update chain with a toast on success or with showError on failure, and hides the
	 * dialog in both cases while isRunning() returns true.
	 */
	public final Handler handlerUpdateAcountInfo = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.arg1 == 1){
				if(isRunning()){

					dialogprogress.hide();
					Toast.makeText(mContext, "Successfully updated the data", Toast.LENGTH_LONG).show();
				}
			}else{
				if(isRunning()){
					JSONObject jsonError = (JSONObject)msg.obj;
					showError(jsonError);
					dialogprogress.hide();
				}
			}
		}
	};
	
	/**
	 * After a successful creation the new account is logged in straight away, so the progress
	 * dialog stays up through handlerAuthenticate.
	 */
	public final Handler handlerCreateAccount = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == 1){
				// Reads the email and password from the fields again, so they must not have
				// changed between the create request and this point.
				LogInWithAccount(accountId.getText().toString(),password.getText().toString());
				firstLogin = true;
			}else{
				if(isRunning()){
					JSONObject jsonError = (JSONObject)msg.obj;
					showError(jsonError);
					dialogprogress.hide();
				}
			}
		}
	};
	
	/**
	 * Sends the credentials for authentication. A success Message carries only the token string,
	 * which handlerAuthenticate stores.
	 */
	public void LogInWithAccount(String accout, String pass) {
		
		Client.sendRequest(NetProccess.AuthenticateAccount(accout,
				pass), new ResponseListener() {

			public void onResponseReceived(final HttpResponse response) {
				new Thread(new Runnable() {
					public void run() {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							
							InputStream instream= null;
							try {
								instream = entity.getContent();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							String result = NetProccess.convertStreamToString(instream);
							JSONObject json = null;
							
							try {
								json = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							if(CatalogContainer.IsSucuses(json)){
								msg.arg1 = 1;	
								try {
									// Only the authen_token field of the response is kept; the
									// rest of the login response is dropped.
									msg.obj = json.getString("authen_token");
									} catch (JSONException e) {
										e.printStackTrace(); 
										}
								
								}
							else{
								msg.arg1 = 0;				
								msg.obj = json;
							}
							handlerAuthenticate.sendMessage(msg);
						}
					}
				}).start();
			}
		});
	}
		
	/**
	 * Stores the received token and switches to the signed-in layout, then requests the account
	 * info. setContentVisibility also starts its own connectivity check that leads to
	 * GetContactInfo, so the account may be requested twice.
	 */
	public final Handler handlerAuthenticate = new Handler() {	
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == 1){
				if(isRunning()){
					TextView header = (TextView) findViewById(R.id.AccountHeader);
					header.setText(ApplicationPDB.getApplicationName() + " Account");
					AccountClass.getInstance().authen_token = msg.obj.toString();
					setContentVisibility();
					GetContactInfo();
				}
				
			}else{
				if(isRunning()){
					final JSONObject err = (JSONObject)msg.obj;
					showError(err);		 	
					dialogprogress.hide();
				}
			}
		}
	};
	
	/**
	 * Fills the signed-in view from the account JSON. It keeps the whole object in AccountClass,
	 * sets both spinners and the membership ID from info.profile when present, then sets the email
	 * from info.account_id. A failure response shows the error and logs out.
	 */
	public final Handler handlerGetAccountInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				if(isRunning()){
					JSONObject accountInfo = (JSONObject)msg.obj;
					
					// Stored before parsing, so StateEDitOnClick and SetCountrySpinnerAdapter can
					// read it even if a later step here throws.
					AccountClass.getInstance().accountObject = accountInfo;
					try {
						for(int i = 0;i<accountInfo.names().length(); i++){
							Log.i(accountInfo.names().get(i).toString(), accountInfo.get(accountInfo.names().get(i).toString()).toString());
							
						}
						
						JSONObject info = accountInfo.getJSONObject("info");
						if(info.has("profile")){
							JSONObject profile = info.getJSONObject("profile");
							
							
							// Each profile field is an object whose "value" member holds the key;
							// a missing field throws and skips the rest of the try block, email
							// included.
							String keySpes =profile.getJSONObject("specialty").getString("value");
							String member_id =profile.getJSONObject("member_id").getString("value");
							String keyProfession =profile.getJSONObject("profession").getString("value");
							Log.i("Profile:", "member_id:" + member_id + " keySpes:" + keySpes + " keyProfession:" + keyProfession );
							
							// A key that is absent from the list selects position 0, the first
							// entry, without any error.
							sProfession.setSelection(accoutItem.getPositionOfKey(profesionList, keyProfession));
							sSpesialty.setSelection(accoutItem.getPositionOfKey(spesialList, keySpes));	
							
							membershipID.setText(member_id);
						}
						
						JSONArray infoName = info.names();
						for(int i = 0;i<infoName.length(); i++){
							Log.i(infoName.getString(i), info.get(infoName.getString(i)).toString());
						}
						
						accountId.setText(info.getString("account_id"));
						AccountClass.getInstance().email = info.getString("account_id");
									 	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Placed after the try block so the dialog is hidden even when parsing stops
					// early.
					dialogprogress.hide();
				}
			} else {
				if(isRunning()){
					JSONObject jsonError = (JSONObject)msg.obj;
					showError(jsonError);
					dialogprogress.hide();					
					// Any failure to load the account clears the token and returns the screen to
					// the form.
					ButtonLogOutonClick(null);
				}
			}
		}
	};
	
	/**
	 * A null object gets a generic message. Otherwise it shows error.description, and when
	 * error.type is "authen-token-expired" it first clears the token and switches to the form. An
	 * object without those fields throws JSONException, which is caught, and then no dialog
	 * appears.
	 */
	public void showError(JSONObject error){
		try {
			if(error == null){
				CatalogContainer.showErrorWindow("Bad request, please try again", mContext);
			}else{
				 if(error.getJSONObject("error").getString("type").equals("authen-token-expired"))
					{
					 	AccountClass.getInstance().authen_token = "";
					 	setFirstLoadInfo();
					}
				 CatalogContainer.showErrorWindow(error.getJSONObject("error").getString("description"), mContext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Spinner adapter over accoutItem lists that shows each item's value in 16-point black text
	 * and keeps the key for the requests.
	 */
	private static class CphaAccountAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		ArrayList<accoutItem> accItems;
				public CphaAccountAdapter(Context context, ArrayList<accoutItem> arrayList) {
						mInflater = LayoutInflater.from(context);
						accItems = arrayList;
				}
				
				public int getCount() {
						return accItems.size();
				}
				
				/**
				 * Returns the accoutItem itself, which is why callers cast getSelectedItem() and
				 * read its key.
				 */
				public Object getItem(int position) {
						return accItems.get(position);
				}
				
				public long getItemId(int position) {
						return position;
				}
				
				/**
				 * Inflates a row only when no recycled view is offered, and caches its TextView in
				 * a ViewHolder tag so recycled rows skip findViewById.
				 */
				public View getView(int position, View convertView, ViewGroup parent) {
						
						ViewHolder holder;
						if (convertView == null) {
								convertView = mInflater.inflate(R.layout.list_category_text, null);
								
								holder = new ViewHolder();
								
								holder.text = (TextView) convertView.findViewById(R.id.textCategory);
								convertView.setTag(holder);
						} else {
								holder = (ViewHolder) convertView.getTag();
						}
						
						accoutItem item =accItems.get(position);
						holder.text.setTextSize(16);
						holder.text.setTextColor(Color.BLACK);
						holder.text.setText(item.value);
						
						return convertView;
				}
				static class ViewHolder {
						TextView text;
				}
	}
	
	public void SetCountrySpinnerAdapter(String SelectedCountry){
		try {
			new CantryAdapter(this,AccountClass.mInstance.accountObject.getJSONArray("country_codes"),AccountClass.mInstance.accountObject.getJSONObject("country_names"));
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
	

	/**
	 * Builds a list dialog from the state_names object that handlerGetAccountInfo stored in
	 * AccountClass. If that object or its entry is missing, a JSONException is caught and no
	 * dialog is shown.
	 */
	public void StateEDitOnClick(View v){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Countries");
		try {
			
			JSONObject state_names = AccountClass.mInstance.accountObject.getJSONObject("state_names");
			
			if(state_names.has("")){
				
				JSONObject state_namesOfContry = state_names.getJSONObject("");
				
				final JSONArray namesOfState = state_namesOfContry.names();
				CantryAdapter countryAdapter = new CantryAdapter(this,namesOfState,state_namesOfContry);
				builder.setAdapter(countryAdapter, new DialogInterface.OnClickListener() {

				    public void onClick(DialogInterface dialog, int item) {
				         
				    	try {
							namesOfState.getString(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}});
				AlertDialog alert = builder.create();
				alert.show();
			}
			
			
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
	}
	
	/**
	 * List adapter over a JSONArray of codes, with each row's text looked up in a JSONObject that
	 * maps a code to its display name.
	 */
	private static class CantryAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		JSONArray arrayCantry;
		JSONObject countresObj;
				public CantryAdapter(Context context, JSONArray arrayJson,JSONObject countresObj) {
						mInflater = LayoutInflater.from(context);
						arrayCantry = arrayJson;
						this.countresObj = countresObj;
				}
				
				public int getCount() {
						return arrayCantry.length();
				}
				
				public Object getItem(int position) {
						// Returns the position itself rather than a code; getConrtyCode is the
						// lookup for the code.
						return position;	
				}
				
				/**
				 * Returns "" when the position cannot be read from the array.
				 */
				public String getConrtyCode(Integer position) {
					String str = "";
					try {
						str= arrayCantry.getString(position);
					} catch (JSONException e) {
						e.printStackTrace();
					}
						return str;
				}
				
				public long getItemId(int position) {
						return position;
				}
				
				
				/**
				 * Compares the argument with the codes in the array, not with the display names,
				 * and returns -1 when none is equal.
				 */
				public int getPositionByName(String CountryName) {
						
					for (int i = 0; i < arrayCantry.length(); i++) {
						try {
							if(CountryName.equals(arrayCantry.getString(i))){
								return i;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return -1;
				}
				
				public View getView(int position, View convertView, ViewGroup parent) {
						
						ViewHolder holder;
						if (convertView == null) {
								convertView = mInflater.inflate(R.layout.list_category_text, null);
								
								holder = new ViewHolder();
								
								holder.text = (TextView) convertView.findViewById(R.id.textCategory);
								convertView.setTag(holder);
						} else {
								holder = (ViewHolder) convertView.getTag();
						}
						
					
						try {
							String name = arrayCantry.getString(position);
							String category;
							// An entry that reads as the text "null" is shown as the "Select
							// country" prompt instead of being looked up.
							if(!name.equals("null"))
								category = countresObj.getString(name);
							else
								category = "Select country";
							holder.text.setTextSize(16);
							holder.text.setTextColor(Color.BLACK);
							holder.text.setText(category);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						
						return convertView;
				}
				static class ViewHolder {
						TextView text;
				}
	}
	/**
	 * Pairs a server key with the text shown in a spinner; getListOfarrayString builds these from
	 * the property files.
	 */
	public static class accoutItem{
		public String key;
		public String value;
		public accoutItem(String key,String value){
			this.key = key;
			this.value = value;
		}
		/**
		 * Linear search for the first matching key. For keys [a, b, c], key "b" gives 1, and key
		 * "z" gives 0, the same as a real match at the first position.
		 */
		public static int getPositionOfKey(ArrayList<accoutItem> list, String key){
			int position=0;
			for (int i = 0; i < list.size(); i++) {
				if(key.equals(list.get(i).key))
				{
					position = i;
					break;
				}
			}
			
			return position;
		}
	}
}
