/*
 * Before each test, DetailBayActivity opens product p1 with an account ready on the server, and
 * the test waits until its title is filled in. p1 sits in three categories, and only two of them
 * can be browsed. buyAfterLogin is shared by the buy tests: it clicks buy, fills the login dialog
 * that appears and returns the alert that follows. The other tests cover paying and then
 * installing through UpdateActivity, the related-categories picker, and a held product's
 * auto-renew spinner, which must ask only once.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pelsaTra.vReader.Screens.next;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.cpha.activity.R;

import static org.robolectric.Shadows.shadowOf;

/** J6: the product screen's buy (login first), its refusal while unpaid, a paid buy, related categories. */
@RunWith(RobolectricTestRunner.class)
public class CatalogBuyTest extends CatalogTestSupport {

	/**
	 * Rebuilt by openProduct before every test.
	 */
	private DetailBayActivity screen;

	@Before
	public void openProduct() throws Exception {
		// c3 is given 0, so it is left out of the related-categories list.
		writeCatalog(new JSONArray().put(category("c1", "Drugs", 1)).put(category("c2", "Herbs", 1)).put(category("c3", "Hidden", 0)),
				new JSONArray(), new JSONArray().put(product("p1", "PG1", "Pharma Guide", "c1", "c2", "c3")));
		// The account buyAfterLogin logs into.
		server.catalog.addAccount("reader@example.com", "secret");
		// The screen is opened by catalog id, "p1", not by UniqueID.
		Intent intent = new Intent().putExtra("ProductID", "p1");
		screen = Robolectric.buildActivity(DetailBayActivity.class, intent).setup().get();
		waitFor("the product", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) screen.findViewById(R.id.TextViewOfTitle)).getText().length() > 0;
			}
		});
	}

	/** Buy asks for a login, then the stand-in refuses it unpaid; closing the message opens the billing form. */
	@Test
	public void unpaidBuyShowsRefusalAndLeadsToBilling() throws Exception {
		AlertDialog refusal = buyAfterLogin();
		assertEquals("A problem with Purchase. Your card was declined.", message(refusal));
		// The login succeeds and stores a token even though the purchase is refused.
		assertTrue(AccountClass.getInstance().authen_token.length() > 0);

		// Only the negative button leads to billing; the idle runs the start of AccountActivity so
		// next can find it.
		refusal.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next(screen, AccountActivity.class);
	}

	@Test
	public void paidBuyOffersInstallThroughUpdates() throws Exception {
		// Must be set before the buy so the server accepts the purchase.
		server.catalog.paid = true;
		AlertDialog done = buyAfterLogin();
		assertEquals("Your purchase is complete. Tap OK to begin the download and installation.", message(done));
		// After a purchase, the try button becomes the way to install through updates.
		assertEquals("Check Updates for Install", ((Button) screen.findViewById(R.id.ButtonTryProduct)).getText().toString());

		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(screen).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		// UpdateActivity is asked to start updating by itself.
		assertTrue(update.getBooleanExtra("AutoUpdate", false));
	}

	/** Only browseable categories are offered; picking one opens its product list in place of this screen. */
	@Test
	public void relatedCategoryOpensItsProducts() throws Exception {
		screen.findViewById(R.id.ButtonProductRelatedCategories).performClick();
		AlertDialog related = waitForAlert(null);
		ListView list = related.getListView();
		// Two entries, c1 and c2; c3 is not offered.
		assertEquals(2, list.getAdapter().getCount());

		// Index 1 is Herbs, in the order the categories were given.
		shadowOf(related).clickOnItem(1);
		CatalogProductActivity products = next(screen, CatalogProductActivity.class);
		assertEquals("Herbs", products.getTitle().toString());
		// The product screen is replaced, not kept below the product list.
		assertTrue(screen.isFinishing());
	}

	/** A held, renewable product: one pick of On asks once, for On; the screen's own reset of the spinner asks nothing. */
	@Test
	public void onePickOfAutoRenewAsksOnceForThatChoice() throws Exception {
		// Installing PG1 and reloading the component list makes the product count as held.
		installComponent("PG1", "Pharma Guide", "2030-01-31T12:00:00Z");
		ComponentList.getInstance().LoadCompotents(ApplicationPDB.mContext);
		// The catalog is rewritten with the product enabled and renewable.
		writeCatalog(new JSONArray().put(category("c1", "Drugs", 1)), new JSONArray(),
				new JSONArray().put(product("p1", "PG1", "Pharma Guide", "c1").put("enabled", 1).put("renewal-available", 1)));
		// A token is set directly, so no login dialog takes part.
		AccountClass.getInstance().authen_token = "T1";
		// The cached container is cleared, so the new screen reads the rewritten catalog rather
		// than the one built in openProduct.
		CatalogContainer.mInstance = null;
		final DetailBayActivity held = Robolectric.buildActivity(DetailBayActivity.class, new Intent().putExtra("ProductID", "p1")).setup().get();
		// A buy button reading "Renew..." shows the screen sees the product as held.
		waitFor("the held product", () -> ((Button) held.findViewById(R.id.ButtonByProduct)).getText().toString().startsWith("Renew"));

		((Spinner) held.findViewById(R.id.spinnerAutorenew)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> asked = new ArrayList<String>();
		// getShownDialogs lists every dialog shown so far, so a question raised by the screen
		// resetting the spinner itself would appear as a second entry.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains("auto-renewal"))
				asked.add(message((AlertDialog) dialog));
		// Exactly one question, for On; the expected text keeps the two spaces before "On".
		assertEquals("[Do you really want to turn auto-renewal  On?]", asked.toString());
	}

	private AlertDialog buyAfterLogin() throws Exception {
		screen.findViewById(R.id.ButtonByProduct).performClick();
		// The buy click shows a login dialog first, since no account is logged in yet.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.loginView_EditText_Login)).setText("reader@example.com");
		((EditText) login.findViewById(R.id.loginView_EditText_Password)).setText("secret");
		login.findViewById(R.id.loginView_Buttonlogin).performClick();
		// Whatever alert follows the login, a refusal or a completion, is returned for the caller
		// to check.
		return waitForAlert(null);
	}
}
