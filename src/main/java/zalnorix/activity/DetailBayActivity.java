/*
 * Shows one catalog product and lets the user buy it, start a trial, uninstall its installed
 * component and switch auto-renewal on or off. onStart either reuses the catalog held in
 * CatalogContainer.mInstance or fetches it on a worker thread, and in both cases posts it to
 * finishLoad, which picks the product named by the intent extras and calls setActuvityInfo to
 * choose which buttons show. Server answers come back as Messages to the Handler fields, which run
 * on the main thread; most of them return early when the activity is not running, hide the shared
 * progress dialog and redraw. The product JSONObject is the shared state: getSate reads integer
 * flags from it, and the buy, trial and renew handlers write server fields into it. AutoRenewSet
 * carries a pending spinner choice through authentication and confirmation until
 * handlerOnAutoRenew consumes it.
 */
package zalnorix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.Client;
import zalnorix.bll.NetProccess;
import zalnorix.bll.ResponseListener;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.bll.lancher.ComponetLicense;
import zalnorix.bll.lancher.IndirectComponent;
import zalnorix.cpha.activity.R;

public class DetailBayActivity extends BaseLancherActivity {
	/**
	 * License record looked up by the product's "pdav-uniqueid" in setActuvityInfo; its
	 * expirationDate drives the finished-license check and the trial text.
	 */
	ComponetLicense productCLic;
	/**
	 * Created in onCreate and shared by every request path: shown before a request, hidden by the
	 * handler that gets the answer, and handed to the authentication window.
	 */
	ProgressDialog dialogprogress = null;
	Context mContext = this;
	/**
	 * Catalog entry chosen in finishLoad; the buy and trial handlers copy the server's returned
	 * fields into it, so later redraws read the updated flags.
	 */
	JSONObject product = null;
	/**
	 * Filled at the end of setActuvityInfo from the product's "categories" array and listed by the
	 * related-categories dialog.
	 */
	JSONArray relatedCategories = null;
	/**
	 * Lowered while the spinner is set from code and raised afterwards, so the listener can tell a
	 * code change from a user choice.
	 */
	public boolean setAutoRenewOnClick = false;
	/**
	 * True until the spinner's first selection callback, which comes from layout and not from the
	 * user.
	 */
	public boolean firstLoad = true;
	/**
	 * Receives the catalog either straight from onStart, when it is already cached, or from the
	 * network thread after parsing.
	 */
	public final Handler finishLoad = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A catalog posted after the activity has stopped is dropped, so no views or dialog
			// are touched then.
			if (!isRunning())
				return;
			// A missing or empty catalog skips the product lookup and only hides the progress
			// dialog below.
			final CatalogContainer catContainer = (CatalogContainer) msg.obj;
			if ((catContainer != null) && (catContainer.ProductsArray != null)
					&& (catContainer.ProductsArray.length() != 0)) {
				Bundle b = DetailBayActivity.this.getIntent().getExtras();

				// The "pdav-uniqueid" extra takes precedence; "ProductID" is used only when it is
				// absent.
				if (b.containsKey("pdav-uniqueid")) {
					product = catContainer.getProductByUnikID(b
							.getString("pdav-uniqueid"));
				} else
					product = catContainer.getProductByID(b
							.getString("ProductID"));
				// A product not found in the catalog closes the screen through the back action
				// instead of drawing it.
				if (product != null) {
					// Shown again for the redraw; setActuvityInfo hides it when it ends.
					dialogprogress.show();
					setActuvityInfo();
				} else
					DetailBayActivity.this.onBackPressed();
			}
			// Runs in each case, including after the back action or a redraw that already hid the
			// dialog.
			dialogprogress.hide();
		};
	};
	/**
	 * Spinner positions follow setAutoRenewState: 0 means auto-renew on, 1 means off.
	 */
	AdapterView.OnItemSelectedListener spinerLisener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			Log.v("OnItemSelectedListener", "onItemSelected");
			// Only a user change after the first callback starts a request. The first callback
			// comes when the spinner is laid out. setAutoRenewState's own updates come later,
			// posted, and are told apart because they show the stored state.
			if (setAutoRenewOnClick && !firstLoad && arg2 != (getSate("is-auto-renewed") ? 0 : 1)) {
				// Keeps the choice so that after authentication and confirmation
				// handlerOnAutoRenew knows which flag to store; for example, with the stored flag
				// on the spinner shows 0, a pick of 1 differs, so AutoRenewSet becomes 1 and
				// AutoRenewProduct(false) runs.
				AutoRenewSet = arg2;
				// Puts the spinner back to the stored state until the server confirms; the
				// callback this causes equals the stored state and is ignored.
				setAutoRenewState();
				AutoRenewProduct(arg2 == 0);
			}
			firstLoad = false;
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	/**
	 * Pending auto-renew choice: -1 means none, 0 means turn on, 1 means turn off; reset to -1
	 * after a success or a non-token error.
	 */
	public int AutoRenewSet = -1;
	/**
	 * Gets the server's answer to the auto-renew request sent from the confirmation dialog.
	 */
	final Handler handlerOnAutoRenew = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!ApplicationPDB.isActivityRunning(mContext))
				return;
			dialogprogress.hide();
			Spinner spinner = (Spinner) findViewById(R.id.spinnerAutorenew);
			if (msg.obj != null) {
				JSONObject rezultOnRenew = (JSONObject) msg.obj;
				if (CatalogContainer.IsSucuses(rezultOnRenew)) {

					try {
						// Writes the confirmed choice into the local product, AutoRenewSet 0
						// giving "is-auto-renewed" 1, so getSate and the spinner show the new
						// state.
						if (AutoRenewSet == 0)
							product.put("is-auto-renewed", 1);
						else
							product.put("is-auto-renewed", 0);
					} catch (JSONException e) {
						Log.e("error", e.getMessage());
						e.printStackTrace();
					}

					setAutoRenewState();
					AutoRenewSet = -1;
				} else {
					JSONObject error = (JSONObject) msg.obj;
					try {
						// An expired token shows a login prompt whose handler clears the token and
						// retries; AutoRenewSet is kept so the retry knows the value.
						if (error.getJSONObject("error").getString("type")
								.equals("authen-token-expired"))
							CatalogContainer.showErrorAuthenTokenExpired(
									"Authentication Expired",
									"Please login again.",
									DetailBayActivity.this.mContext,
									handlerOnShowErrorAutoRenew);
						else {
							AutoRenewSet = -1;
							CatalogContainer.showErrorWindow(error
									.getJSONObject("error").getString(
											"details"), mContext);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
			// Runs on every answer, including a null one, so the spinner ends on whatever flag the
			// product now holds.
			setAutoRenewState();

		}
	};
	Component componet = null;
	/**
	 * Result of the authentication window opened for a purchase: arg1 1 carries the token string
	 * in obj, arg1 0 carries an error JSON.
	 */
	final Handler handlerOnAuthenticate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!ApplicationPDB.isActivityRunning(mContext))
				return;
			dialogprogress.hide();
			if (msg.obj != null) {

				if (msg.arg1 == 1) {// all is Ok

					// Storing the token makes the next ButtonBuyProduct_onClick take the purchase
					// branch instead of asking to log in again.
					AccountClass.getInstance().authen_token = msg.obj.toString();
					ButtonBuyProduct_onClick(null);
					Toast.makeText(mContext, "Successfully authenticate", Toast.LENGTH_LONG).show();
					
				} else if (msg.arg1 == 0) { // ERROR 
					JSONObject obj = (JSONObject) msg.obj;
					try {
						CatalogContainer.showErrorWindow(
								obj.getJSONObject("error").getString("details"),
								mContext);

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

			}
		}
	};

	/**
	 * Result of the authentication window opened for auto-renewal, with the same arg1 and obj
	 * meaning as the purchase one.
	 */
	final Handler handlerAuthenticateForRenew = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!ApplicationPDB.isActivityRunning(mContext))
				return;
			dialogprogress.hide();
			if (msg.obj != null) {

				if (msg.arg1 == 1) {// all is Ok
					AccountClass.getInstance().authen_token = msg.obj
							.toString();
					// Resumes the pending choice; AutoRenewSet 0 asks to turn auto-renew on.
					AutoRenewProduct(AutoRenewSet == 0);
					Toast.makeText(mContext, "Successfully authenticate", Toast.LENGTH_LONG).show();
				} else if (msg.arg1 == 0) { // ERROR
					JSONObject error = (JSONObject) msg.obj;
					try {
						// On a failed login the spinner goes back to the stored state, undoing the
						// user's pick.
						setAutoRenewState();

						CatalogContainer.showErrorWithRetryWindow(error
								.getJSONObject("error").getString("details"),
								mContext, null);

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

			}
		}
	};
	/**
	 * Posted by the uninstall thread once removal is done.
	 */
	Handler handlerFinishUninstall = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!ApplicationPDB.isActivityRunning(mContext))
				return;
			dialogprogress.hide();
			// Reloads the component list first so the redraw no longer finds the removed
			// component.
			ComponentList.getInstance(ApplicationPDB.mContext).LoadCompotents(
					ApplicationPDB.mContext);
			setActuvityInfo();
			Toast.makeText(mContext, "Uninstall Successful", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Sets the base class context and class reference at construction, before any lifecycle call.
	 */
	public DetailBayActivity() {
		super();
		super.mContext = this;
		currentClass =DetailBayActivity.class;

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the layout and creates the progress dialog, which stays visible until the
		// catalog has been drawn.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_buy);

		dialogprogress = new ProgressDialog(this);
		dialogprogress.setCancelable(true);
		dialogprogress.setMessage("Loading...");
		
		Spinner spinerAutorenew = (Spinner)findViewById(R.id.spinnerAutorenew);
		// Lowered before the listener is attached so the layout-time callback cannot start a
		// request.
		setAutoRenewOnClick = false;
		spinerAutorenew.setOnItemSelectedListener(spinerLisener);
		dialogprogress.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it does not outlive the activity's window.
		dialogprogress.dismiss();
		super.onDestroy();

	}

	/**
	 * Runs on each start, so the product is looked up and redrawn again when the user comes back
	 * to this screen.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		// A cached, non-empty catalog is posted straight to finishLoad; otherwise the product list
		// is requested from the server.
		if ((CatalogContainer.mInstance != null)
				&& (CatalogContainer.mInstance.ProductsArray != null)
				&& (CatalogContainer.mInstance.ProductsArray.length() > 0)) {
			Message msg2 = new Message();
			msg2.obj = CatalogContainer.mInstance;
			finishLoad.sendMessage(msg2);
		} else
			Client.sendRequest(NetProccess.GetProducts(), new ResponseListener() {

				@Override
				public void onResponseReceived(final HttpResponse response) {

					// Parsing runs on its own thread and the result returns through finishLoad,
					// which does the view work on the main thread.
					Thread th = new Thread(new Runnable() {

						@Override
						public void run() {
							CatalogContainer catContainer = NetProccess.GetCatalog(response);
							// Caching the parsed catalog lets later starts skip the request.
							CatalogContainer.mInstance = catContainer;
							catContainer.getCategories(1);
							Message msg2 = new Message();
							msg2.obj = catContainer;
							finishLoad.sendMessage(msg2);

						}
					});
					th.start();

				}
			});

	}

	/**
	 * With no token, opens the authentication window, whose result goes to
	 * handlerAuthenticateForRenew and comes back here using AutoRenewSet; with a token, asks for
	 * confirmation.
	 */
	public void AutoRenewProduct(boolean autorenewVal) {
		Log.v("AutoRenewProduct", "" + autorenewVal);
		if (AccountClass.getInstance().authen_token.equals("")) {
			dialogprogress.show();

			CatalogContainer.showAuthenticateWindow(mContext,
					AccountClass.getInstance().email,
					handlerAuthenticateForRenew, dialogprogress);
		} else
			showDialogAutoRenew(autorenewVal);
	}
	
	/**
	 * Ok sends the auto-renew request for the product's "id" with handlerOnAutoRenew as the answer
	 * target; Cancel puts the spinner back to the stored flag.
	 */
	public void showDialogAutoRenew(boolean autorenewVal) {
		AlertDialog.Builder build = new AlertDialog.Builder(DetailBayActivity.this);
		build.setTitle("Renew");
		build.setMessage("Do you really want to turn auto-renewal "
				+ ((autorenewVal) ? " On" : " Off") + "?");
		// Final copy so the Ok listener can read the value.
		final boolean autoRenew = autorenewVal;
		build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					final String productId = product.getString("id");
					CatalogContainer.getInstance().autrenewSetProduct(productId, autoRenew, handlerOnAutoRenew);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setAutoRenewState();
			}
		});
		
		build.show();
	}

	/**
	 * Lays out the screen from the product: when "enabled" is 1 it shows either an install prompt
	 * or the owned view with license text, uninstall and info buttons; otherwise it shows the
	 * store view with an optional trial. A free product then overrides the buy and trial buttons,
	 * and the related categories are read last.
	 */
	public void setActuvityInfo() {
		try {
			// A null component is taken as not installed, which decides "is-managed" below.
			componet = ComponentList.getInstance().IsComponentInstall(
					product.getString("pdav-uniqueid"));

			productCLic = ComponentList.getInstance().getComponetLicense(
					product.getString("pdav-uniqueid"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// "is-managed" is stored in the product so getSate can read it like the server flags.
		if (componet != null) {
			try {
				product.put("is-managed", 1);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else {
			try {
				product.put("is-managed", 0);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		try {
			// The spinner is set again later by setAutoRenewState, which raises the flag at its
			// end.
			setAutoRenewOnClick = false;
			((TextView) findViewById(R.id.TextViewOfTitle))
					.setText(product.getString("name"));
			((Button) findViewById(R.id.ButtonByProduct)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.ButtonByProduct))
					.setText("Buy now for " + product.getString("price"));
			// getSate gives false when the key is missing, so a product without "enabled" gets the
			// store view.
			if (getSate("enabled"))
			{
				// Neither managed nor licensed: only the install prompt shows, and it opens the
				// update screen with automatic update.
				if (!getSate("is-managed") && productCLic == null) {
					((RelativeLayout) findViewById(R.id.RelativeLayoutAutoRenew))
							.setVisibility(View.GONE);

					((Button) findViewById(R.id.ButtonByProduct)).setVisibility(View.GONE);
					((Button) findViewById(R.id.ButtonTryProduct)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.ButtonTryProduct))
							.setText("Check Updates for Install");
					((Button) findViewById(R.id.ButtonTryProduct))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											UpdateActivity.class);
									intent.putExtra("AutoUpdate", true);
									startActivity(intent);
									DetailBayActivity.this.finish();
								}
							});
					((Button) findViewById(R.id.ButtonUninstallProduct)).setVisibility(View.GONE);
					((Button) findViewById(R.id.ButtonAboutProduct)).setVisibility(View.GONE);
					((Button) findViewById(R.id.ButtonDisclaimerProduct)).setVisibility(View.GONE);
					((Button) findViewById(R.id.ButtonProductLicenes)).setVisibility(View.GONE);
					((Button) findViewById(R.id.ButtonProductDescribe)).setVisibility(View.GONE);
				}
				else {
					boolean isLicenesFinish = false;

					// A license with zero or fewer days left counts as finished.
					isLicenesFinish = isLicenesFinish(productCLic.expirationDate);
					((Button) findViewById(R.id.ButtonTryProduct)).setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.RelativeLayoutAutoRenew))
							.setVisibility(View.GONE);
					((Button) findViewById(R.id.ButtonProductDescribe))
							.setVisibility(View.VISIBLE);

					// An installed component always gets the uninstall button; the about,
					// disclaimer and license buttons need an IndirectComponent with non-empty
					// text.
					if (componet != null) {
						((Button) findViewById(R.id.ButtonUninstallProduct)).setVisibility(View.VISIBLE);
						// Exact class name comparison, so a subclass of IndirectComponent takes
						// the else branch.
						if (componet.getClass().getName()
								.equals(IndirectComponent.class.getName())) {
							if (((IndirectComponent) componet).getAbout()
									.length() > 0)
								((Button) findViewById(R.id.ButtonAboutProduct)).setVisibility(View.VISIBLE);
							else
								((Button) findViewById(R.id.ButtonAboutProduct)).setVisibility(View.GONE);
							if (((IndirectComponent) componet)
									.getDisclaimer().length() > 0)
								((Button) findViewById(R.id.ButtonDisclaimerProduct)).setVisibility(View.VISIBLE);
							else
								((Button) findViewById(R.id.ButtonDisclaimerProduct)).setVisibility(View.GONE);
							if (((IndirectComponent) componet).getLicensetext()
									.length() > 0)
								((Button) findViewById(R.id.ButtonProductLicenes)).setVisibility(View.VISIBLE);
							else
								((Button) findViewById(R.id.ButtonProductLicenes)).setVisibility(View.GONE);
						} else {
							((Button) findViewById(R.id.ButtonAboutProduct)).setVisibility(View.GONE);
							((Button) findViewById(R.id.ButtonDisclaimerProduct)).setVisibility(View.GONE);
							((Button) findViewById(R.id.ButtonProductLicenes)).setVisibility(View.GONE);
						}

					} else {
						// A licensed but uninstalled product with days left gets the install
						// prompt; a finished license gets no install prompt.
						if (!isLicenesFinish) {
							((Button) findViewById(R.id.ButtonTryProduct)).setVisibility(View.VISIBLE);
							((Button) findViewById(R.id.ButtonTryProduct)).setText("Check Updates for Install");
							((Button) findViewById(R.id.ButtonTryProduct)).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(mContext, UpdateActivity.class);
											intent.putExtra("AutoUpdate", true);
											startActivity(intent);
											DetailBayActivity.this.finish();
										}
									});
						}
						((Button) findViewById(R.id.ButtonUninstallProduct)).setVisibility(View.GONE);
						((Button) findViewById(R.id.ButtonAboutProduct)).setVisibility(View.GONE);
						((Button) findViewById(R.id.ButtonDisclaimerProduct)).setVisibility(View.GONE);
						((Button) findViewById(R.id.ButtonProductLicenes)).setVisibility(View.GONE);
					}

					// Brings the spinner in line with "is-auto-renewed" before the license text
					// and renew row are set.
					setAutoRenewState();

					// "subexp" shows the parsed expiry date; "trial" shows days left, using the
					// installed IndirectComponent's license date when there is one and the stored
					// license otherwise.
					if (product.getString("license-type").equals("subexp"))// SUBSCRIPTION
					
						((Button) findViewById(R.id.ButtonProductDescribe))

								.setText("Subscription expires "
										+ getDate(
												product.getString("license-expires-on"))
												.toLocaleString());
					else if (product.getString("license-type").equals("trial"))// TRIAL
					{

						if (componet != null
								&& componet
										.getClass()
										.getName()
										.equals(IndirectComponent.class
												.getName()))
							((Button) findViewById(R.id.ButtonProductDescribe))
									.setText(getTrialExpiriesDays(((IndirectComponent) componet).cLicense.expirationDate));
						else
							((Button) findViewById(R.id.ButtonProductDescribe))
									.setText(getTrialExpiriesDays(productCLic.expirationDate));
					}
					// When renewal is offered, the buy button becomes a renew button and the
					// auto-renew row appears.
					if (getSate("renewal-available")) {
						((Button) findViewById(R.id.ButtonByProduct))
								.setText("Renew now for "
										+ product.getString("price"));
						((RelativeLayout) findViewById(R.id.RelativeLayoutAutoRenew))
								.setVisibility(View.VISIBLE);
					}
				}
			} else {
				((RelativeLayout) findViewById(R.id.RelativeLayoutAutoRenew))
						.setVisibility(View.GONE);

				((Button) findViewById(R.id.ButtonUninstallProduct)).setVisibility(View.GONE);
				((Button) findViewById(R.id.ButtonAboutProduct)).setVisibility(View.GONE);
				((Button) findViewById(R.id.ButtonDisclaimerProduct)).setVisibility(View.GONE);
				((Button) findViewById(R.id.ButtonProductLicenes)).setVisibility(View.GONE);

				((Button) findViewById(R.id.ButtonProductDescribe)).setVisibility(View.GONE);
				// Store view: the trial button shows only when the server offers a trial, labelled
				// with its length in days.
				if (getSate("trial-available")) {
					((Button) findViewById(R.id.ButtonTryProduct)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.ButtonTryProduct))
							.setText("Try for "
									+ product.getInt("trial-length") + " days");
					((Button) findViewById(R.id.ButtonTryProduct)).setClickable(true);
				}

			}
			// A free product never shows the trial button; the main button offers installing when
			// not installed and is hidden otherwise.
			if (getSate("is-free")) {
				((Button) findViewById(R.id.ButtonTryProduct)).setVisibility(View.GONE);
				
				if (componet == null) {
					((Button) findViewById(R.id.ButtonByProduct))
							.setText("Install component");
					((Button) findViewById(R.id.ButtonByProduct)).setVisibility(View.VISIBLE);
				} else 
					((Button) findViewById(R.id.ButtonByProduct)).setVisibility(View.GONE);
			}
		

			// Maps the product's category ids to catalog categories for the related-categories
			// dialog.
			relatedCategories = CatalogContainer.mInstance
					.getCategoriesByID(product.getJSONArray("categories"));

		} catch (JSONException e) {
			e.printStackTrace();

		}
		// Hides the dialog even when a JSON field was missing and the layout stopped part way.
		dialogprogress.hide();
	}

	/**
	 * For example, 3 days left gives "Trial expires in 3 days"; 0 or fewer gives "Trial expired".
	 * Days are counted from the server date to the expiry date.
	 */
	private String getTrialExpiriesDays(Date expD) {
		int days = ApplicationPDB.getDaysDistenition(ApplicationPDB.serverDate,
				expD);
		return days > 0 ? "Trial expires in " + days + " days" : "Trial expired";
	}

	/**
	 * Uses the same day count as the trial text, so a license reported as "Trial expired" also
	 * counts as finished here.
	 */
	private boolean isLicenesFinish(Date expD) {
		int days = ApplicationPDB.getDaysDistenition(ApplicationPDB.serverDate,
				expD);

		return days <= 0;
	}

	/**
	 * True only when the value reads as the integer 1; a missing or non-numeric key logs the
	 * exception and gives false.
	 */
	private boolean getSate(String valueName) {
		boolean z = false;
		try {
			z = product.getInt(valueName) == 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return z;
	}

	/**
	 * Parses text in the form year-month-day, a literal T, time and a literal Z; on a parse
	 * failure the current time built at the start is returned.
	 */
	private Date getDate(String dateString) {

		Log.v("getDate", dateString);
		Date returnDate = new Date();
		DateFormat m_dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		// "Z" is not a zone id Java knows, so getTimeZone falls back to GMT and the text is read
		// as UTC.
		m_dateFormat.setTimeZone(TimeZone.getTimeZone("Z"));
		Log.v("getDate:returnDate", returnDate.toString());
		try {
			returnDate = m_dateFormat.parse(dateString);
		} catch (ParseException e) {
			Log.i("Error", e.getMessage());
			e.printStackTrace();
		}
		Log.v("getDate:returnDate", returnDate.toString());
		return returnDate;
	}

	/**
	 * Removes the installed component on a worker thread, then handlerFinishUninstall reloads the
	 * list and redraws on the main thread.
	 */
	public void ButtonUninstall_onClick(View view) {
		dialogprogress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				ComponentList.getInstance().removeComponet(
						componet.UniqueID);
				componet = null;
				handlerFinishUninstall.sendEmptyMessage(0);

			}
		}).start();

	}

	/**
	 * Makes the spinner show the stored "is-auto-renewed" flag; called after each server answer
	 * and on cancel, so an unconfirmed or rejected pick is undone.
	 */
	private void setAutoRenewState() {
		// Hidden first because this is also the last step of several request handlers.
		dialogprogress.hide();
		Spinner spinerAutorenew = (Spinner) findViewById(R.id.spinnerAutorenew);
		// Position 0 means auto-renew on and 1 means off, matching the "is-auto-renewed" flag.
		setAutoRenewOnClick = false;
		if (getSate("is-auto-renewed"))
			spinerAutorenew.setSelection(0);
		else
			spinerAutorenew.setSelection(1);
		// The selection takes effect at the next layout, after a pending pick, and the listener
		// hears of it then, with the flag raised; it ignores it because it is the stored state, so
		// this programmatic change is not taken as a user choice.
		setAutoRenewOnClick = true;
	}

	/**
	 * Shown after a successful purchase; Ok opens the update screen with automatic update and
	 * closes this screen, Close only dismisses.
	 */
	public Handler showBaySucussesDialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!ApplicationPDB.isActivityRunning(mContext))
				return;
			AlertDialog.Builder alrtB = new AlertDialog.Builder(mContext);
			alrtB.setMessage("Your purchase is complete. Tap OK to begin the download and installation.");
			alrtB.setNegativeButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alrtB.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(mContext, UpdateActivity.class);
							intent.putExtra("AutoUpdate", true);
							startActivity(intent);
							DetailBayActivity.this.finish();
						}
					});
			alrtB.show();
		}
	};

	/**
	 * Gets the purchase answer sent for the product's "id" in ButtonBuyProduct_onClick.
	 */
	public Handler handlerBuyProject = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!ApplicationPDB.isActivityRunning(mContext))
				return;
			JSONObject buyResaltJson = (JSONObject) msg.obj;
			dialogprogress.hide();
			Log.v("handlerBuyProject", "Succussed buy" + buyResaltJson);
			if (CatalogContainer.IsSucuses(buyResaltJson)) {

				try {

					JSONObject productCome = buyResaltJson
							.getJSONObject("product");
					JSONArray namesofProduct = productCome.names();
					// Copies each returned field into the local product, replacing existing keys,
					// so the redraw shows the new license state.
					for (int i = 0; i < namesofProduct.length(); i++) {
						product.put(namesofProduct.getString(i),
								productCome.get(namesofProduct.getString(i)));
					}
					setActuvityInfo();
					
					// Posted, so the success dialog appears after the redraw has finished.
					showBaySucussesDialog.sendEmptyMessage(0);

				} catch (JSONException e) {

					e.printStackTrace();
				}

			} else// Error buy product
			{

				try {
					JSONArray namas = buyResaltJson.getJSONObject("error")
							.names();
					// Logs every field of the error object before deciding how to show it.
					for (int i = 0; i < namas.length(); i++)
						try {
							Log.v(namas.getString(i), buyResaltJson
									.getJSONObject("error").getString(
											namas.getString(i)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					if (buyResaltJson.getJSONObject("error").getString("type")
							.equals("authen-token-expired")) {
						// The login prompt's handler clears the token and starts the purchase
						// again, which first asks for login.
						CatalogContainer.showErrorAuthenTokenExpired(
								"Authentication Expired",
								"Please login again.", mContext,
								handlerOnShowErrorBay);
						return;
					}

					String typeError = buyResaltJson.getJSONObject("error").getString("type");
					// A refused card is put right in the billing form once the message is closed.
					if (typeError.equals("card-declined") || typeError.equals("card-expired"))
						CatalogContainer.showErrorWindow("", "A problem with Purchase. "
								+ CatalogContainer.getErrorMessageOfBay(buyResaltJson.getJSONObject("error")),
								mContext, handlerOpenBilling);
					else
					CatalogContainer.showErrorWindow(
							"A problem with Purchase. "
									+ CatalogContainer
											.getErrorMessageOfBay(buyResaltJson
													.getJSONObject("error")),
							mContext);

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		}
	};
	/**
	 * Opens the account screen when the card error dialog is closed.
	 */
	final Handler handlerOpenBilling = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startActivity(new Intent(mContext, AccountActivity.class));
		}
	};
	/**
	 * Called after the expired-token message for auto-renew.
	 */
	public final Handler handlerOnShowErrorAutoRenew = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!ApplicationPDB.isActivityRunning(mContext))
				return;
			// Clearing the token makes AutoRenewProduct take the authentication branch with
			// handlerAuthenticateForRenew.
			AccountClass.getInstance().authen_token = "";
			AutoRenewProduct(AutoRenewSet == 0);
			CatalogContainer.showAuthenticateWindow(mContext,
					AccountClass.getInstance().email, null, dialogprogress);
		}
	};

	/**
	 * Called after the expired-token message for a purchase; clearing the token sends the next
	 * purchase attempt through login when accounts are allowed.
	 */
	public final Handler handlerOnShowErrorBay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!ApplicationPDB.isActivityRunning(mContext))
				return;
			AccountClass.getInstance().authen_token = "";
			ButtonBuyProduct_onClick(null);
		}
	};

	/**
	 * Asks for login only when there is no token and accounts are allowed; otherwise sends the
	 * purchase request for the product's "id", answered in handlerBuyProject. Handlers call it
	 * with a null view to retry.
	 */
	public void ButtonBuyProduct_onClick(View view) {
		if (AccountClass.getInstance().authen_token.equals("") && ApplicationPDB.allowAccountInSystem) {
			dialogprogress.show();
			CatalogContainer.showAuthenticateWindow(this,
					AccountClass.getInstance().email, handlerOnAuthenticate,
					dialogprogress);
		} else {
			dialogprogress.show();
			try {
				final String productId = product.getString("id");
				CatalogContainer.getInstance().buyProduct(productId, handlerBuyProject);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}

	}

	/**
	 * Gets the trial answer; success merges the returned product fields, redraws, then opens the
	 * update screen with automatic update and closes this one.
	 */
	public Handler handlerTryProject = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!ApplicationPDB.isActivityRunning(mContext))
				return;
			JSONObject tryJson = (JSONObject) msg.obj;
			if (CatalogContainer.IsSucuses(tryJson)) {
				try {

					JSONObject productCome = tryJson.getJSONObject("product");
					JSONArray namesofProduct = productCome.names();
					for (int i = 0; i < namesofProduct.length(); i++) {
						product.put(namesofProduct.getString(i),
								productCome.get(namesofProduct.getString(i)));
					}
					setActuvityInfo();
					Intent intent = new Intent(mContext,
							UpdateActivity.class);
					intent.putExtra("AutoUpdate", true);
					startActivity(intent);
					DetailBayActivity.this.finish();

				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else// Error try  product
			{

				try {
					// An expired token is cleared and the trial request is sent again; other
					// errors show the server's "description".
					if (tryJson.getJSONObject("error").getString("type")
							.equals("authen-token-expired")) {
						AccountClass.getInstance().authen_token = "";
						ButtonTryProduct_onClick(null);
					} else
						CatalogContainer.showErrorWindow("A problem with try product."
								+ tryJson.getJSONObject("error").getString("description"), mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Sends a trial request only when "trial-available" is 1; otherwise it just hides the dialog.
	 */
	public void ButtonTryProduct_onClick(View view) {
		dialogprogress.show();

		try {
			if (product.getInt("trial-available") == 1) {
				try {
					Client.sendRequest(
							NetProccess.TryProduct(product.getString("id")),
							new ResponseListener() {

								@Override
								public void onResponseReceived(final HttpResponse response) {

									// The response is turned into JSON on a new thread and handed
									// to handlerTryProject on the main thread.
									Thread th = new Thread(new Runnable() {
										public void run() {
											JSONObject tryRez = (JSONObject) NetProccess
													.GetJsonRezault(response);
											Message msg = new Message();
											msg.obj = tryRez;
											handlerTryProject
													.sendMessage(msg);
										}
									});
									th.start();

								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				dialogprogress.hide();
				if (product.getInt("is-auto-renewed") == 1)// already selected
															// auto renewe
					Toast.makeText(this, "is-auto-renewed", Toast.LENGTH_LONG);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The about, license and disclaimer buttons are only made visible for an IndirectComponent,
	 * which the cast here relies on.
	 */
	public void ButtonAboutProduct_onClick(View view) {
		if (componet != null) {

			CatalogContainer.ShowContentInDialogBox(
					((IndirectComponent) componet).getAbout(), "About", this);

		}
	}

	/**
	 * Shows the installed component's license text in a dialog.
	 */
	public void ButtonProductLicenes_onClick(View view) {

		CatalogContainer.ShowContentInDialogBox(((IndirectComponent) componet)
				.getLicensetext(), "License", this);

	}

	/**
	 * Shows the installed component's disclaimer text in a dialog.
	 */
	public void ButtonDisclaimerProduct_onClick(View view)

	{

		CatalogContainer.ShowContentInDialogBox(((IndirectComponent) componet)
				.getDisclaimer(), "Disclaimer", this);

	}

	/**
	 * Lists relatedCategories in a dialog; picking one opens the catalog screen for that
	 * category's "id" and closes this screen.
	 */
	public void ButtonProductRelatedCategories_onClick(View view) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Related categories");
		Log.v("!!!!!!!!!!!!!!!!!!!!!!!!!!!", String.valueOf(relatedCategories
				.length()));

		CatalogContainer.CategoryAdapter categoryAdapter = new CatalogContainer.CategoryAdapter(this,
				relatedCategories);
		builder.setAdapter(categoryAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				try {
					String ID = relatedCategories
							.getJSONObject(item).getString("id");

					Intent intent = new Intent(mContext,
							CatalogProductActivity.class);
					intent.putExtra("CategoryID", ID);
					startActivity(intent);
					DetailBayActivity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	

}
