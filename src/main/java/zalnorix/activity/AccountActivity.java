/*
 * Runs an account screen with two modes: a login or create form, and a billing form that opens
 * once an authentication token exists. Button taps first check connectivity through
 * ApplicationPDB, and the result arrives at a Handler; LoginToSystem then validates the fields and
 * calls CreateAccount or LogInWithAccount. Each response body is read and parsed on a new worker
 * thread. The outcome is posted as a Message with arg1 set to 1 for success, or to 0 with the
 * error JSON, to a Handler that updates the views. The token, email and fetched account JSON are
 * kept in the shared AccountClass object. A successful login chains into GetContactInfo, whose
 * reply fills the billing fields and the country and state spinners. The shared progress dialog is
 * shown before a request and hidden by the handler that ends the chain.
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
import android.widget.AdapterView;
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

/**
 * Screen state is held in the existentAccount and firstLogin flags, the views looked up in
 * onCreate and nameValuePairs; every network callback comes back through one of the Handler fields
 * further down.
 */
public class AccountActivity extends BaseLancherActivity {

	// login view variables
	private EditText accountId;
	private EditText password;
	private EditText verifyPassword;

	// billing variables
	private EditText creditCardNumberStr;
	private EditText expYearDataStr;
	private EditText expMonthDataStr;
	private EditText FNname;
	private EditText addres1Str;
	private EditText addres2Str;
	private EditText city;
	
	private EditText zippostalCodeStr;
	private EditText securityCodeStr;

	/**
	 * Picks the form mode: true means log in with an existing account and false means create one.
	 * onCreate sets it to false, so the screen opens in create mode, and ExistAccFlagClick toggles
	 * it.
	 */
	private boolean existentAccount = true;
	/**
	 * Set to true by handlerCreateAccount after a successful create, and set back to false when
	 * LoginToSystem runs in create mode.
	 */
	public boolean firstLogin = false;
	private String tag = "AccountActivity";

	/**
	 * Shared by every request path: it is shown before a request starts and hidden by whichever
	 * handler ends that request. It is created in onCreate, so it does not exist before then.
	 */
	ProgressDialog dialogprogress = null;
	private boolean flagFirstLoad = true;
	Spinner sCountry = null;
	Spinner sState = null;
	/**
	 * State code from the server's account info; SetStateSpinnerAdapter selects the matching row
	 * in the state spinner when this is not empty.
	 */
	String SelectedState;

	/**
	 * Stores this class and this instance in the currentClass and mContext fields inherited from
	 * BaseLancherActivity.
	 */
	public AccountActivity() {
		currentClass = AccountActivity.class;
		super.mContext = this;

	};

	@Override
	public void onBackPressed() {
		// Closes the shared loader before the activity leaves, so the dialog does not outlive its
		// window.
		dialogprogress.dismiss();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.accountview);
		dialogprogress = new ProgressDialog(this);
		// Being cancelable lets the user close the loader with the back key while a request is
		// running.
		dialogprogress.setCancelable(true);
		dialogprogress.setMessage("Loading...");
		accountId = (EditText) findViewById(R.id.AccountEdit);
		password = (EditText) findViewById(R.id.PasswordEdit);
		verifyPassword = (EditText) findViewById(R.id.VerifyEdit);

		creditCardNumberStr = (EditText) findViewById(R.id.CardNumberEdit);
		FNname = (EditText) findViewById(R.id.NameEdit);
		expMonthDataStr = (EditText) findViewById(R.id.ExpMonthEdit);
		expYearDataStr = (EditText) findViewById(R.id.ExpYearEdit);
		securityCodeStr = (EditText) findViewById(R.id.SecurityCodeEdit);
		addres1Str = (EditText) findViewById(R.id.AddresEdit);
		addres2Str = (EditText) findViewById(R.id.Addres2Edit);
		city = (EditText) findViewById(R.id.CityEdit);
		sCountry = (Spinner) findViewById(R.id.spinnerCountry);
		sState = (Spinner) findViewById(R.id.spinnerState);

		zippostalCodeStr = (EditText) findViewById(R.id.ZipPostalEdit);

		// Forces create mode on every creation and applies the matching button texts, header and
		// verify row.
		existentAccount = false;
		setButonState();

		// A non-empty token in AccountClass means a login is still held. The login block is
		// hidden, the billing rows are shown, and GetContactInfo refills them while the loader is
		// up.
		if (!AccountClass.getInstance().authen_token.equals("")) {
			((EditText) findViewById(R.id.AccountEdit)).setClickable(false);
			((EditText) findViewById(R.id.AccountEdit))
					.setText(AccountClass.getInstance().email);
			((LinearLayout) findViewById(R.id.RelativeLayoutLogin))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.CreditBillingRows))
					.setVisibility(View.VISIBLE);

			TextView header = (TextView) findViewById(R.id.AccountHeader);

			header.setText(new StringBuilder().append(
					ApplicationPDB.getApplicationName()).append(" Account")
					.toString());

			dialogprogress.show();

			GetContactInfo();

		}

		Button but = (Button) findViewById(R.id.CreateLogin);

		// The action runs on ACTION_DOWN instead of on a click, so it fires as soon as the button
		// is pressed. Returning true consumes every touch event, which also stops the button's
		// normal click handling.
		but.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideVirtualKayBord(v);
					LoginCreateClick(v);

				}
				return true;
			}
		});
	}

	/**
	 * Puts the screen back to the login form after the server reports an expired token: it
	 * re-enables the account field and swaps the billing rows for the login block. Unlike
	 * ButtonLogOutonClick it leaves existentAccount and the stored email unchanged.
	 */
	public void setFirstLoadInfo() {
		accountId.setEnabled(true);
		accountId.setClickable(true);
		accountId.setFocusable(true);
		accountId.setFocusableInTouchMode(true);
		((LinearLayout) findViewById(R.id.RelativeLayoutLogin))
				.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.CreditBillingRows))
				.setVisibility(View.GONE);
		setButonState();

	}

	/**
	 * Closes the soft keyboard for the window that holds the given view, passing no flags to the
	 * input manager.
	 */
	public void hideVirtualKayBord(View v) {
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

	}

	/**
	 * Brings the toggle button, the action button, the header and the verify row in line with
	 * existentAccount. It clears verifyPassword on each call, so switching modes throws away a
	 * typed confirmation.
	 */
	private void setButonState() {

		Button but = (Button) findViewById(R.id.ExistAccButton);
		Button loginBut = (Button) findViewById(R.id.CreateLogin);
		View verifyRow = findViewById(R.id.VerifyRow);
		verifyPassword.setText("");
		if (existentAccount) {

			but.setText("I Need an Account");
			loginBut.setText("Login");
			TextView header = (TextView) findViewById(R.id.AccountHeader);
			header.setText("Login to Your Account");
			verifyRow.setVisibility(View.GONE);
		} else {
			but.setText("I Have Account");
			loginBut.setText("Create Account");
			TextView header = (TextView) findViewById(R.id.AccountHeader);
			header.setText("Create new Account");
			verifyRow.setVisibility(View.VISIBLE);
		}
		// Touch-mode focus has to be allowed before requestFocus can give the action button focus
		// on a touch screen.
		loginBut.setFocusableInTouchMode(true);
		loginBut.requestFocus();

	}

	@Override
	protected void onStart() {

		super.onStart();
		Button loginBut = (Button) findViewById(R.id.CreateLogin);
		// Moves focus back to the action button each time the activity becomes visible again.
		loginBut.requestFocus();
	}

	public void ExistAccFlagClick(View v) {
		// Flips between login and create mode; setButonState redraws the form to match.
		existentAccount = !existentAccount;
		setButonState();
	}

	/**
	 * Logs out locally only: it switches to login mode, shows the login block and clears the token
	 * and email in AccountClass, with no request sent. handlerGetAccountInfo calls it with a null
	 * view, which works because v is not read.
	 */
	public void ButtonLogOutonClick(View v) {

		existentAccount = true;

		accountId.setEnabled(true);
		accountId.setClickable(true);
		accountId.setFocusable(true);
		accountId.setFocusableInTouchMode(true);
		((LinearLayout) findViewById(R.id.RelativeLayoutLogin))
				.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.CreditBillingRows))
				.setVisibility(View.GONE);
		setButonState();
		AccountClass.mInstance.authen_token = "";
		AccountClass.mInstance.email = "";
	}

	/**
	 * Shows a plain error alert whose single Close button cancels the dialog.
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
	 * Validates the form and starts the matching request. It is reached from internetCheckHandler
	 * after the connectivity check. On each validation failure it shakes the field at fault, hides
	 * the loader and shows a message.
	 */
	public void LoginToSystem() {

		dialogprogress.show();

		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);

		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(accountId.getText().toString());
		boolean matchFound = m.matches();

		// Login needs only a matching email and a non-empty password; the verify field is ignored
		// in this mode.
		if (existentAccount) {
			if (matchFound) {
				if (!password.getText().toString().equals("")) {

					LogInWithAccount(accountId.getText().toString(), password
							.getText().toString());

				} else {
					((EditText) findViewById(R.id.PasswordEdit))
							.setAnimation(shake);
					dialogprogress.hide();
					showErrorWindow("The password you entered is incorrect.");
				}
			} else {
				((EditText) findViewById(R.id.AccountEdit))
						.setAnimation(shake);
				dialogprogress.hide();
				showErrorWindow("The email address you entered is incorrect");
			}

		} else {
			firstLogin = false;

			// Create mode checks, in order: the email pattern, a non-empty password, then a verify
			// field equal to the password.
			if (matchFound) {
				if (!password.getText().toString().equals("")) {
					if (password.getText().toString()
							.equals(verifyPassword.getText().toString())) {
						CreateAccount(accountId.getText().toString(), password
								.getText().toString());

					} else {
						((EditText) findViewById(R.id.PasswordEdit))
								.setAnimation(shake);
						((EditText) findViewById(R.id.VerifyEdit))
								.setAnimation(shake);
						dialogprogress.hide();
						showErrorWindow("The password you entered is incorrect. Please confirm Password.");
					}
				} else {
					((EditText) findViewById(R.id.PasswordEdit))
							.setAnimation(shake);
					dialogprogress.hide();
					showErrorWindow("The password you entered is incorrect.");
				}
			} else {
				((EditText) findViewById(R.id.AccountEdit))
						.setAnimation(shake);
				dialogprogress.hide();
				showErrorWindow("The email address you entered is incorrect");
			}

		}

	}

	/**
	 * Looks the three input fields up again, hides the keyboard and shows the loader. It then asks
	 * ApplicationPDB for a connectivity check, whose answer goes to internetCheckHandler, which
	 * calls LoginToSystem.
	 */
	public void LoginCreateClick(View v) {
		accountId = (EditText) findViewById(R.id.AccountEdit);
		password = (EditText) findViewById(R.id.PasswordEdit);
		verifyPassword = (EditText) findViewById(R.id.VerifyEdit);

		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		dialogprogress.show();
		ApplicationPDB.IsEvalibleInterNetConnection(internetCheckHandler);
	}

	/**
	 * Sends the create request. The listener passes the response to a new thread that reads and
	 * parses the body and posts the outcome to handlerCreateAccount. On success only arg1 is set;
	 * on failure msg.obj carries the parsed JSON for showError.
	 */
	public void CreateAccount(String accout, String pass) {
		Client
				.sendRequest(NetProccess.CreateAccount(accout, pass),
						new ResponseListener() {

							@Override
							public void onResponseReceived(
									final HttpResponse response) {

								// The body is read and parsed on this separate thread; views are
								// touched only later, inside the handler that receives the
								// message.
								Thread thread = new Thread(new Runnable() {

									public void run() {
										HttpEntity entity = response.getEntity();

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

											JSONObject json = null;
											try {
												json = new JSONObject(result);
											} catch (JSONException e) {
												e.printStackTrace();
											}

											// arg1 is the outcome flag that every handler in this
											// class checks: 1 for success, 0 for failure with the
											// reply JSON in obj.
											Message msg = new Message();
											if (CatalogContainer.IsSucuses(json)) {

												msg.arg1 = 1;
											} else {
												msg.arg1 = 0;
												msg.obj = json;
											}
											handlerCreateAccount
													.sendMessage(msg);

										}
									}
								});

								thread.start();

							}

						});
	}

	/**
	 * Fetches the account details for the stored token. Unlike the other requests, it puts the
	 * JSON in obj on success as well, because handlerGetAccountInfo reads the fields and the
	 * country and state tables from it.
	 */
	public void GetContactInfo() {

		Client
				.sendRequest(NetProccess.GetAccountInfo(
						AccountClass.mInstance.authen_token),
						new ResponseListener() {

							@Override
							public void onResponseReceived(
									final HttpResponse response) {

								Thread thread = new Thread(new Runnable() {

									public void run() {
										HttpEntity entity = response.getEntity();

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
											JSONObject json = null;
											try {
												json = new JSONObject(result);
											} catch (JSONException e) {
												e.printStackTrace();
											}

											Message msg = new Message();
											if (CatalogContainer.IsSucuses(json)) {

												msg.arg1 = 1;
												msg.obj = json;
											} else {
												msg.arg1 = 0;
												msg.obj = json;
											}
											handlerGetAccountInfo
													.sendMessage(msg);

										}
									}
								});

								thread.start();

							}

						});

	}

	/**
	 * Sends the email and password for authentication. On success the message carries only the
	 * authen_token string, which handlerAuthenticate stores before it chains into GetContactInfo.
	 */
	public void LogInWithAccount(String accout, String pass) {
		Client
				.sendRequest(NetProccess.AuthenticateAccount(accout, pass),
						new ResponseListener() {

							@Override
							public void onResponseReceived(
									final HttpResponse response) {

								Thread thread = new Thread(new Runnable() {

									public void run() {
										HttpEntity entity = response.getEntity();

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

											JSONObject json = null;
											try {
												json = new JSONObject(result);
											} catch (JSONException e) {
												e.printStackTrace();
											}

											Message msg = new Message();
											// On success only the token string is passed on, not
											// the whole reply, so handlerAuthenticate can store it
											// with toString.
											if (CatalogContainer.IsSucuses(json)) {

												msg.arg1 = 1;
												try {
													msg.obj = json
															.getString("authen_token");
												} catch (JSONException e) {
													e.printStackTrace();
												}
											} else {
												msg.arg1 = 0;
												msg.obj = json;
											}
											handlerAuthenticate.sendMessage(msg);

										}
									}
								});

								thread.start();

							}

						});

	}

	/**
	 * Validates the billing form and builds the request pairs in the nameValuePairs field. The
	 * request is not sent here: it is sent after a connectivity check, when
	 * internetCheckHandlerSetAccountInfo calls setAcountInfo, which reads that same field.
	 */
	public void UpdateAccountInfo() {

		// The 6 is only the starting capacity; the list grows to hold the thirteen pairs added
		// below.
		nameValuePairs = new ArrayList<NameValuePair>(6);

		// address2 is the only text field allowed to be blank; any other blank field stops the
		// update with an alert and no request is sent.
		if (creditCardNumberStr.getText().toString().equals("")
				|| expYearDataStr.getText().toString().equals("")
				|| expMonthDataStr.getText().toString().equals("")
				|| securityCodeStr.getText().toString().equals("")
				|| FNname.getText().toString().equals("")
				|| addres1Str.getText().toString().equals("")
				|| city.getText().toString().equals("")
				|| zippostalCodeStr.getText().toString().equals("")) {
			// BillingButtonClick showed the loader before this check, so it is hidden here before
			// the alert appears.
			dialogprogress.hide();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

			builder.setTitle("Error");
			builder.setMessage("Required fields are empty.\n"
					+ "Please fill required fields and try again.");
			builder.setNegativeButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.show();

		} else {

			nameValuePairs.add(new BasicNameValuePair("name", FNname.getText()
					.toString()));
			nameValuePairs.add(new BasicNameValuePair("address1", addres1Str
					.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("address2", addres2Str
					.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("city", city.getText()
					.toString()));

			nameValuePairs.add(new BasicNameValuePair("zip_code",
					zippostalCodeStr.getText().toString()));

			nameValuePairs.add(new BasicNameValuePair("authen_token",
					AccountClass.mInstance.authen_token));

			nameValuePairs.add(new BasicNameValuePair("card_number",
					creditCardNumberStr.getText().toString()));

			nameValuePairs.add(new BasicNameValuePair("card_exp_year",
					expYearDataStr.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("card_exp_month",
					expMonthDataStr.getText().toString()));

			nameValuePairs.add(new BasicNameValuePair("card_cvv",
					securityCodeStr.getText().toString()));

			nameValuePairs.add(new BasicNameValuePair("subscription_id",
					ApplicationPDB.getSubscriptionId()));

			// Country and state codes are taken from the adapters' JSON arrays at the selected
			// positions, not from the display labels.
			String countryCode = ((CantryAdapter) sCountry.getAdapter())
					.getConrtyCode(sCountry.getSelectedItemPosition());
			Log.v("countryCode", countryCode);

			nameValuePairs.add(new BasicNameValuePair("country_code",
					countryCode));

			String stateCode = ((StateAdapter) sState.getAdapter())
					.getConrtyCode(sState.getSelectedItemPosition());

			Log.v("stateCode", stateCode);
			// The placeholder that StateAdapter inserts for a country with no states is sent as an
			// empty state_code.
			if (!stateCode.equals("(not needed for this country)")) {

				nameValuePairs
						.add(new BasicNameValuePair("state_code", stateCode));
			} else {
				nameValuePairs.add(new BasicNameValuePair("state_code", ""));
			}

			ApplicationPDB
					.IsEvalibleInterNetConnection(internetCheckHandlerSetAccountInfo);

		}
	}

	/**
	 * Written by UpdateAccountInfo and read by setAcountInfo; these run in that order, with the
	 * connectivity check in between.
	 */
	List<NameValuePair> nameValuePairs = null;

	/**
	 * Posts the prepared pairs and reports the result to handlerUpdateAcountInfo, which shows a
	 * toast on success or the server error otherwise.
	 */
	public void setAcountInfo() {

		Client
				.sendRequest(NetProccess.UpdateAccountInfo(nameValuePairs),
						new ResponseListener() {

							@Override
							public void onResponseReceived(
									final HttpResponse response) {

								Thread thread = new Thread(new Runnable() {

									public void run() {
										HttpEntity entity = response.getEntity();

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

											JSONObject json = null;
											try {
												json = new JSONObject(result);
											} catch (JSONException e) {
												e.printStackTrace();
											}

											Message msg = new Message();
											if (CatalogContainer.IsSucuses(json)) {

												msg.arg1 = 1;

											} else {
												msg.arg1 = 0;
												msg.obj = json;
											}
											handlerUpdateAcountInfo
													.sendMessage(msg);

										}
									}
								});

								thread.start();

							}

						});
	}

	public void BillingButtonClick(View v) {
		// The loader stays up through validation, the connectivity check and the request;
		// whichever step stops the chain hides it.
		dialogprogress.show();

		UpdateAccountInfo();

	}

	/**
	 * Shadows the base class's mContext with the same activity instance; the dialogs, toasts and
	 * adapters in this class use it.
	 */
	Context mContext = this;

	/**
	 * Expects an error reply shaped as an object named error that holds type and details. An
	 * authen-token-expired type clears the token and returns to the login form before the details
	 * are shown. A null argument shows a generic message, and a missing key ends in the caught
	 * JSONException with no dialog.
	 */
	public void showError(JSONObject error) {

		try {

			if (error != null) {

				if (error.getJSONObject("error").getString("type")
						.equals("authen-token-expired")) {

					AccountClass.getInstance().authen_token = "";
					setFirstLoadInfo();

				}

				CatalogContainer.showErrorWindow(error.getJSONObject("error")
						.getString("details"), mContext);

			} else {
				CatalogContainer.showErrorWindow("Bad request, please try again",
						mContext);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Feeds a spinner from a JSON array of country codes and shows, for each code, its name looked
	 * up in countresObj. Item ids are simply the positions.
	 */
	private static class CantryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		JSONArray arrayCantry;
		JSONObject countresObj;

		public CantryAdapter(Context context, JSONArray arrayJson,
				JSONObject countresObj) {

			mInflater = LayoutInflater.from(context);
			arrayCantry = arrayJson;
			this.countresObj = countresObj;
		}

		public int getCount() {
			return arrayCantry.length();
		}

		public Object getItem(int position) {
			return position;
		}

		/**
		 * Returns the code at a position, or an empty string when getString throws, for example
		 * for an index outside the array.
		 */
		public String getConrtyCode(Integer position) {
			String s = "";
			try {
				s = arrayCantry.getString(position);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return s;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Linear search for a code, despite the parameter name, matched against the array entries.
		 * It returns -1 when the code is absent.
		 */
		public int getPositionByName(String CountryName) {
			for (int i = 0; i < arrayCantry.length(); i++) {
				try {
					if (CountryName.equals(arrayCantry.getString(i))) {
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
			// View holder reuse: a new row is inflated only when the spinner offers no view to
			// recycle, and the TextView is cached in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_category_text,
						null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.textCategory);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				String name = arrayCantry.getString(position);

				String category;
				// A code equal to the text null is shown as the prompt Select country instead of
				// being looked up in countresObj.
				if (!name.equals("null"))
					category = countresObj.getString(name);
				else
					category = "Select country";

				holder.text.setTextSize(16);
				holder.text.setTextColor(Color.BLACK);
				holder.text.setText(category);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return convertView;
		}

		static class ViewHolder {
			TextView text;
		}

	}

	/**
	 * Works like CantryAdapter but holds one country's state codes. An empty array is replaced by
	 * a single placeholder entry, and the codes are sorted when the adapter is built.
	 */
	private static class StateAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		JSONArray arrayCantry;
		JSONObject countresObj;

		public StateAdapter(Context context, JSONArray arrayJson,
				JSONObject countresObj) {

			mInflater = LayoutInflater.from(context);
			// The placeholder gives the spinner one row to show when a country has no states;
			// UpdateAccountInfo recognises its text and sends an empty state code.
			if (arrayJson.length() == 0) {
				ArrayList<String> colS = new ArrayList<String>();
				colS.add("(not needed for this country)");
				arrayJson = new JSONArray(colS);
			}
			arrayCantry = arrayJson;
			this.countresObj = countresObj;

			// Sorting reorders arrayCantry in place. When no placeholder was made, this is the
			// same JSONArray object the caller passed, so the caller's listener reads codes in the
			// sorted order.
			sort();
		}

		public int getCount() {
			return arrayCantry.length();
		}

		public Object getItem(int position) {
			return position;
		}

		public String getConrtyCode(int position) {
			String s = "";
			try {
				s = arrayCantry.getString(position);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return s;
		}

		public long getItemId(int position) {
			return position;
		}

		public int getPositionByName(String CountryName) {
			for (int i = 0; i < arrayCantry.length(); i++) {
				try {
					if (CountryName.equals(arrayCantry.getString(i))) {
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
				convertView = mInflater.inflate(R.layout.list_category_text,
						null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.textCategory);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setTextColor(Color.BLACK);
			holder.text.setTextSize(14);
			// A null countresObj, as in the adapter SetStateSpinnerAdapter builds for a country
			// without states, makes each row show the placeholder text.
			if (countresObj != null) {
				String category = null;
				try {
					category = countresObj.getString(arrayCantry
							.getString(position));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				holder.text.setText(category);
			} else {
				holder.text.setText("(not needed for this country)");
			}

			return convertView;
		}

		static class ViewHolder {
			TextView text;
		}

		// bubble sort of the codes, case-insensitive; stops early once a pass makes no swap
		public void sort() {
			// The flag is true when a pass made no exchange and is
			// set to false on every swap, so the loop stops after the first pass that leaves the
			// array untouched. Example: ["b","A","c"] swaps once on the first pass to give
			// ["A","b","c"], then the second pass makes no swap and breaks.
			boolean sorted = true;
			int j = 0;
			int i;
			// Each outer pass moves the largest remaining code up to index i, so the inner loop
			// covers one fewer pair each time.
			for (i = arrayCantry.length() - 1; i > 0; i--) {
				sorted = true;
				for (j = 0; j < i; j++) {
					try {

						String curent = arrayCantry.getString(j);
						String neext = arrayCantry.getString(j + 1);
						if (curent.compareToIgnoreCase(neext) > 0) {
							// The two puts swap the neighbours in place inside the JSONArray.
							arrayCantry.put(j, neext);
							arrayCantry.put(j + 1, curent);

							sorted = false;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (sorted) {
					break;
				}
			}

		}
	}

	/**
	 * Receives the connectivity result for the login or create button. With arg1 equal to 1 it
	 * hides the loader and calls LoginToSystem, which shows it again for the request. Otherwise
	 * the text of msg.obj is shown in an alert. The dialog work is gated on isRunning().
	 */
	Handler internetCheckHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.arg1 == 1) {

				if (isRunning()) {
					dialogprogress.hide();
				}
				LoginToSystem();

			} else {

				if (isRunning()) {
					dialogprogress.hide();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(msg.obj.toString());
					builder.setNegativeButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.show();

				}

			}

		};

	};

	/**
	 * Connectivity result for the billing update. On success it calls setAcountInfo and leaves the
	 * loader up until handlerUpdateAcountInfo hides it. On failure it hides the loader and shows
	 * the text of msg.obj.
	 */
	Handler internetCheckHandlerSetAccountInfo = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.arg1 == 1) {

				setAcountInfo();

			} else {

				if (isRunning()) {
					dialogprogress.hide();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(msg.obj.toString());
					builder.setNegativeButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.show();

				}

			}

		};

	};

	/**
	 * Completes a login. On success it swaps the login block for the billing rows, stores the
	 * token from msg.obj and fetches the account details, leaving the loader for
	 * handlerGetAccountInfo to hide. On failure it shows the server error and hides the loader.
	 */
	public final Handler handlerAuthenticate = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.arg1 == 1) {
				if (isRunning()) {
					((EditText) findViewById(R.id.AccountEdit))
							.setClickable(false);
					((LinearLayout) findViewById(R.id.RelativeLayoutLogin))
							.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.CreditBillingRows))
							.setVisibility(View.VISIBLE);

					TextView header = (TextView) findViewById(R.id.AccountHeader);

					header
							.setText(new StringBuilder().append(
									ApplicationPDB.getApplicationName()).append(
									" Account").toString());

					// The token is stored before GetContactInfo runs, because that request sends
					// the token held in AccountClass.
					AccountClass.getInstance().authen_token = msg.obj
							.toString();

					GetContactInfo();

				}
			} else {

				if (isRunning()) {

					JSONObject errorJson = (JSONObject) msg.obj;
					showError(errorJson);
					dialogprogress.hide();
				}

			}

		};
	};

	/**
	 * After a successful create it logs in straight away with the same field values, so a new
	 * account goes directly to the billing view through handlerAuthenticate.
	 */
	public final Handler handlerCreateAccount = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.arg1 == 1) {

				LogInWithAccount(accountId.getText().toString(), password
						.getText().toString());

				firstLogin = true;

			} else {

				if (isRunning()) {
					JSONObject errorJson = (JSONObject) msg.obj;
					showError(errorJson);
					dialogprogress.hide();
				}

			}

		};
	};

	/**
	 * Stores the whole reply as accountObject, which the spinner setup reads, then fills the
	 * billing form from its info object. On failure it shows the error, hides the loader and logs
	 * out locally.
	 */
	public final Handler handlerGetAccountInfo = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.arg1 == 1) {
				if (isRunning()) {
					JSONObject accountInfo = (JSONObject) msg.obj;
					AccountClass.getInstance().accountObject = accountInfo;
					JSONObject info;
					try {
						info = accountInfo.getJSONObject("info");

						// The fields are cleared first, so the append calls below add to empty
						// text instead of to earlier contents.
						accountId.setText("");
						creditCardNumberStr.setText("");
						expYearDataStr.setText("");
						expMonthDataStr.setText("");

						FNname.setText("");
						addres1Str.setText("");
						addres2Str.setText("");
						city.setText("");
						zippostalCodeStr.setText("");

						accountId.setText(info.getString("account_id"));
						AccountClass.getInstance().email = info
								.getString("account_id");

						accountId.setEnabled(false);
						accountId.setClickable(false);
						accountId.setFocusable(false);
						
						// The card fields are optional in the reply and are guarded with has().
						// The address fields use getString, which throws on a missing key and
						// skips the rest of this block.
						if (info.has("card_number"))
							creditCardNumberStr.append(info
									.getString("card_number"));

						if (info.has("card_exp_year"))
							expYearDataStr.append(info
									.getString("card_exp_year"));
						if (info.has("card_exp_month"))
							expMonthDataStr.append(info
									.getString("card_exp_month"));

						FNname.setText(info.getString("name"));
						addres1Str.setText(info.getString("address1"));
						addres2Str.setText(info.getString("address2"));
						city.setText(info.getString("city"));
						zippostalCodeStr.append(info.getString("zip_code"));

						// The order matters here: the country adapter must be set first, because
						// SetStateSpinnerAdapter reads the selected code from it, and
						// SelectedState must be set before that call, which selects it.
						SetCountrySpinnerAdapter(info.getString("country_code"));
						SelectedState = info.getString("state_code");
						SetStateSpinnerAdapter(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					dialogprogress.hide();

				}
			} else {
				if (isRunning()) {
					JSONObject errorJson = (JSONObject) msg.obj;
					showError(errorJson);

					dialogprogress.hide();

					ButtonLogOutonClick(null);

				}
			}

		};
	};

	/**
	 * Ends a billing update: on success a long toast confirms it, on failure the server error is
	 * shown, and the loader is hidden in both cases while the activity is running.
	 */
	public final Handler handlerUpdateAcountInfo = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.arg1 == 1) {
				if (isRunning()) {
					dialogprogress.hide();
					Toast.makeText(mContext, "Successfully updated the data",
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (isRunning()) {
					JSONObject errorJson = (JSONObject) msg.obj;
					showError(errorJson);

					dialogprogress.hide();
				}
			}

		};
	};

	/**
	 * Builds the country spinner from country_codes and country_names in accountObject and selects
	 * the given code when it is not empty. It then installs a listener that rebuilds the state
	 * spinner on each country selection.
	 */
	public void SetCountrySpinnerAdapter(String SelectedCountry)

	{
		CantryAdapter countryAdapter = null;
		try {
			countryAdapter = new CantryAdapter(this,
					AccountClass.mInstance.accountObject.getJSONArray("country_codes"),
					AccountClass.mInstance.accountObject
							.getJSONObject("country_names"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		sCountry.setAdapter(countryAdapter);
		if (!SelectedCountry.equals("")) {
			// getPositionByName looks up the code in country_codes, so SelectedCountry must be a
			// code, not a display name.
			sCountry.setSelection(countryAdapter
					.getPositionByName(SelectedCountry));
		}
		sCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> spinner, View view,
					int pos, long id) {

				try {
					String conrtyCode = AccountClass.mInstance.accountObject
							.getJSONArray("country_codes").getString(pos);
					JSONObject states = AccountClass.mInstance.accountObject
							.getJSONObject("state_names");

					SetStateSpinnerAdapter(false);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			public void onNothingSelected(AdapterView<?> spinner) {

			}
		});
	}

	/**
	 * Reads the selected country code from sCountry and looks it up in state_names. When the code
	 * is present, it installs a sorted StateAdapter over that country's state codes and selects
	 * SelectedState. Otherwise it installs the placeholder adapter and makes the spinner
	 * non-clickable.
	 */
	public void SetStateSpinnerAdapter(final boolean firstSet) {
		String SelectedCountry = ((CantryAdapter) sCountry.getAdapter())
				.getConrtyCode(sCountry.getSelectedItemPosition());
		try {
			JSONObject state_names;
			JSONObject state_namesOfContry = null;

			state_names = AccountClass.mInstance.accountObject
					.getJSONObject("state_names");

			if (state_names.has(SelectedCountry)) {
				sState.setClickable(true);
				state_namesOfContry = state_names
						.getJSONObject(SelectedCountry);
				// names() returns the keys of the country's state object, meaning the state codes;
				// StateAdapter then sorts this same array.
				final JSONArray namesOfState = state_namesOfContry.names();
				StateAdapter sAdapter = new StateAdapter(this, namesOfState,
						state_namesOfContry);

				sState.setAdapter(sAdapter);
				// Selection is by code: for example, with codes [b, a] sorted to [a, b] and
				// SelectedState b, position 1 is selected.
				if (!SelectedState.equals("")) {
					sState
							.setSelection(sAdapter
									.getPositionByName(SelectedState));
				}

				sState
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> spinner,
									View view, int pos, long id) {

								try {
									String conrtyCode = namesOfState
											.getString(pos);
									String res = AccountClass.mInstance.accountObject
											.getJSONArray("country_codes")
											.getString(pos);

								} catch (JSONException e) {

									e.printStackTrace();
								}

							}

							public void onNothingSelected(AdapterView<?> spinner) {

							}
						});
			} else {

				sState.setAdapter(new StateAdapter(this, new JSONArray(),
						state_namesOfContry));
				sState.setClickable(false);
			}

		} catch (JSONException e2) {
			e2.printStackTrace();
		}

	}

	/**
	 * Shows a dialog listing the entries of state_names stored under the key given below, using
	 * CantryAdapter for the rows; when that key is absent, nothing is shown.
	 */
	public void StateEDitOnClick(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Countries");

		JSONObject state_names;
		JSONObject state_namesOfContry = null;
		try {
			state_names = AccountClass.mInstance.accountObject
					.getJSONObject("state_names");

			if (state_names.has("")) {

				state_namesOfContry = state_names.getJSONObject("");
				final JSONArray namesOfState = state_namesOfContry.names();
				CantryAdapter countryAdapter = new CantryAdapter(this,
						namesOfState, state_namesOfContry);

				builder.setAdapter(countryAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {

								try {
									String conrtyCode = namesOfState
											.getString(item);

								} catch (JSONException e) {

									e.printStackTrace();
								}

							}

						});
				AlertDialog alert = builder.create();
				alert.show();
			}

		} catch (JSONException e2) {

			e2.printStackTrace();
		}

	};

}
