/*
 * Checks two branches of AccountNewActivity. Product management lists only installed components
 * that match a catalog product, with the preview expiry and a manage button that opens
 * DetailBayActivity. Device information shows the subscription id and a Home menu item, and it
 * builds the feedback and problem-report mail intents. Catalog and component fixtures come from
 * CatalogTestSupport, and next follows each screen the previous one started.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pelsaTra.vReader.Screens.next;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import zalnorix.bll.ApplicationPDB;
import zalnorix.cpha.activity.R;

import static org.robolectric.Shadows.shadowOf;

/** J8: product management from the hub, and the device information screen with its mails. */
@RunWith(RobolectricTestRunner.class)
public class AccountProductsAndDeviceTest extends CatalogTestSupport {

	@Test
	public void productManagementListsInstalledProduct() throws Exception {
		// The catalog offers two products, PG1 and AN1, both in category c1.
		writeCatalog(new JSONArray().put(category("c1", "Drugs", 1)), new JSONArray(),
				new JSONArray().put(product("p1", "PG1", "Pharma Guide", "c1")).put(product("p2", "AN1", "Antidotes", "c1")));
		// Only PG1 is both installed and in the catalog: XX9 is installed but has no product, and
		// AN1 is offered but not installed, so the list must hold one row.
		installComponent("PG1", "Pharma Guide Add-on", "2030-01-31T12:00:00Z");
		installComponent("XX9", "Not A Product", "2030-01-31T12:00:00Z");

		AccountNewActivity hub = Robolectric.buildActivity(AccountNewActivity.class).setup().get();
		hub.ManageProducts(null);
		final ProductManageActivity manage = next(hub, ProductManageActivity.class);
		// The list fills off the main thread; waitFor polls until the adapter is set.
		waitFor("the installed products", new Callable<Boolean>() {
			public Boolean call() {
				return manage.getListAdapter() != null;
			}
		});
		ListView list = manage.getListView();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Pharma Guide Add-on", ((TextView) row.findViewById(R.id.TextViewLable)).getText().toString());
		// The timestamp 2030-01-31T12:00:00Z is shown as day.month.year, "31.01.2030", after the
		// "Preview expires: " prefix.
		assertEquals("Preview expires: 31.01.2030", ((TextView) row.findViewById(R.id.TextViewDateExpirade)).getText().toString());

		row.findViewById(R.id.ButtonManage).performClick();
		Intent detail = shadowOf(manage).getNextStartedActivity();
		assertEquals(DetailBayActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the product's UniqueID "PG1" under pdav-uniqueid, not the catalog
		// id "p1".
		assertEquals("PG1", detail.getStringExtra("pdav-uniqueid"));
	}

	@Test
	public void deviceInformationShowsDeviceAndSendsMail() throws Exception {
		AccountNewActivity hub = Robolectric.buildActivity(AccountNewActivity.class).setup().get();
		hub.openDeviceInformation(null);
		DeviceInformationActivity info = next(hub, DeviceInformationActivity.class);
		assertEquals("Device: " + ApplicationPDB.getSubscriptionId(), ((TextView) info.findViewById(R.id.textViewDeviceID)).getText().toString());

		// RoboMenu lets onCreateOptionsMenu run without a real menu, and its first item is read
		// back.
		RoboMenu options = new RoboMenu(info);
		info.onCreateOptionsMenu(options);
		assertEquals("Home", options.getItem(0).getTitle().toString());

		info.onClickSendFeedback(null);
		Intent mail = shadowOf(info).getNextStartedActivity();
		// The intent names one mail app's compose activity by class rather than going through a
		// chooser.
		assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
		assertEquals(ApplicationPDB.getServiceEmail(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(ApplicationPDB.getApplicationName() + " Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		info.onClickSendDebugLog(null);
		mail = shadowOf(info).getNextStartedActivity();
		// The same mail path gives a different subject and a body starting with a fixed prompt for
		// the report.
		assertEquals(ApplicationPDB.getApplicationName() + " Problem Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please provide a description of the problem"));
	}
}
