/*
 * Covers the account screens. AccountCPHAActivity runs a full cycle: create an account with a
 * profession and membership id, see the profile echoed back, update it, log out with the token and
 * fields cleared, and log in again to reload the saved profile. The profession list is parsed from
 * account-profesion.xml, and the AccountActivity billing form refuses to send while required
 * fields are empty. Replies come back off the main thread, so each step polls on visible state,
 * and the create/login button is driven by press because it acts on touch down.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pelsaTra.vReader.Screens.next;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.cpha.activity.R;

/** J8: the account hub, create account, login, logout and profile, and the billing form's required fields. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends CatalogTestSupport {

	@Test
	public void createsAccountLogsOutAndLogsInAgain() throws Exception {
		AccountNewActivity hub = Robolectric.buildActivity(AccountNewActivity.class).setup().get();
		hub.openAccountInfo(null);
		final AccountCPHAActivity screen = next(hub, AccountCPHAActivity.class);
		Spinner profession = (Spinner) screen.findViewById(R.id.spinnerProfession);
		// Spinner items are accoutItem values; before any choice, position 0 must read Pharmacist.
		assertEquals("Pharmacist", ((AccountCPHAActivity.accoutItem) profession.getItemAtPosition(0)).value);

		// Choosing position 1 rather than the default lets the later check show the chosen
		// profession came back with the profile.
		profession.setSelection(1);
		((EditText) screen.findViewById(R.id.AccountEdit)).setText("new@example.com");
		((EditText) screen.findViewById(R.id.PasswordEdit)).setText("pw1");
		((EditText) screen.findViewById(R.id.VerifyEdit)).setText("pw1");
		((EditText) screen.findViewById(R.id.MembershipID)).setText("M-42");
		// performClick would not fire this button, so a touch-down event is dispatched instead.
		press(screen.findViewById(R.id.CreateLogin));
		final View passwordRow = screen.findViewById(R.id.PaswordRow);
		waitFor("the logged-in view", new Callable<Boolean>() {
			public Boolean call() {
				// The progress dialog must also be closed, or the field checks could run before
				// the profile has been filled in.
				return passwordRow.getVisibility() == View.GONE && !screen.dialogprogress.isShowing();
			}
		});
		assertEquals("new@example.com", AccountClass.getInstance().email);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.UpdateLogOutPanel).getVisibility());
		// The profile sent with the new account comes back from the server.
		assertEquals("M-42", ((EditText) screen.findViewById(R.id.MembershipID)).getText().toString());
		// The spinner is set back to the profession sent with the new account.
		assertEquals(1, profession.getSelectedItemPosition());

		((EditText) screen.findViewById(R.id.MembershipID)).setText("M-43");
		screen.findViewById(R.id.ButtonUpdateInformation).performClick();
		waitFor("the profile saved", new Callable<Boolean>() {
			public Boolean call() {
				// The success toast is the only sign that the update was saved.
				return "Successfully updated the data".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		screen.findViewById(R.id.ButtonLogOut).performClick();
		// Logout takes effect at once: the token is an empty string with no wait needed.
		assertEquals("", AccountClass.getInstance().authen_token);
		assertEquals(View.VISIBLE, passwordRow.getVisibility());
		assertEquals("", ((EditText) screen.findViewById(R.id.MembershipID)).getText().toString());

		// The existing-account form is chosen before the credentials are typed.
		screen.findViewById(R.id.ExistAccButton).performClick();
		((EditText) screen.findViewById(R.id.AccountEdit)).setText("new@example.com");
		((EditText) screen.findViewById(R.id.PasswordEdit)).setText("pw1");
		press(screen.findViewById(R.id.CreateLogin));
		waitFor("the profile loaded after login", new Callable<Boolean>() {
			public Boolean call() {
				// Seeing M-43 after a fresh login shows the update was kept by the server, not
				// only left in the field.
				return "M-43".equals(((EditText) screen.findViewById(R.id.MembershipID)).getText().toString());
			}
		});
		assertTrue(AccountClass.getInstance().authen_token.length() > 0);
	}

	/** A profession list whose last entry has no separator after it keeps that entry's key. */
	@Test
	public void lastProfessionWithoutSeparatorKeepsItsKey() throws Exception {
		// The file is written before the screen is built, so the spinner is built from this list.
		// It holds two entries split by ", ", and the last, "{display=Other, key=other}", ends
		// without a separator; two items with key "other" at index 1 are expected.
		Files.write(new File(ApplicationPDB.GetBasicFilesPath(), "account-profesion.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
				+ "<entry key=\"profession\">{display=Nurse, key=nurse}, {display=Other, key=other}</entry>\n</properties>\n").getBytes("UTF-8"));
		AccountCPHAActivity screen = Robolectric.buildActivity(AccountCPHAActivity.class).setup().get();
		Spinner profession = (Spinner) screen.findViewById(R.id.spinnerProfession);

		assertEquals(2, profession.getCount());
		assertEquals("other", ((AccountCPHAActivity.accoutItem) profession.getItemAtPosition(1)).key);
	}

	/** The billing form sends nothing while a required field is empty. */
	@Test
	public void billingFormWithEmptyFieldsIsNotSent() throws Exception {
		// An empty catalog is enough; this test only needs the login and the billing form.
		writeCatalog(new JSONArray(), new JSONArray(), new JSONArray());
		server.catalog.addAccount("reader@example.com", "secret");
		AccountActivity billing = Robolectric.buildActivity(AccountActivity.class).setup().get();
		billing.findViewById(R.id.ExistAccButton).performClick();
		((EditText) billing.findViewById(R.id.AccountEdit)).setText("reader@example.com");
		((EditText) billing.findViewById(R.id.PasswordEdit)).setText("secret");
		// Logging in with the account added above is what reveals the billing rows.
		press(billing.findViewById(R.id.CreateLogin));
		final View billingRows = billing.findViewById(R.id.CreditBillingRows);
		waitFor("the billing rows", new Callable<Boolean>() {
			public Boolean call() {
				return billingRows.getVisibility() == View.VISIBLE;
			}
		});

		((EditText) billing.findViewById(R.id.CardNumberEdit)).setText("4111111111111111");
		billing.findViewById(R.id.BillingButton).performClick();
		AlertDialog refusal = waitForAlert(null);
		// The refusal is an alert with this exact two-line text.
		assertEquals("Required fields are empty.\nPlease fill required fields and try again.", message(refusal));
	}

	/** The create/login button acts on touch down. */
	static void press(View button) {
		// Down time and event time both use the current uptime; only ACTION_DOWN is sent, with no
		// matching ACTION_UP.
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}
}
