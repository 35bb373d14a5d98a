/*
 * Browses the catalog from the top down. The top CatalogView lists "All Titles" and then the
 * browseable categories and groups by name. A group lists its categories by name, and a category
 * lists its products by name. A product leads to its detail screen and then to DetailBayActivity
 * with the price and trial buttons. Each step uses next to reach the activity the previous screen
 * started.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pelsaTra.vReader.Screens.next;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalnorix.cpha.activity.R;

/** J5: catalog groups and categories, a category's products, a product's detail, its buy screen. */
@RunWith(RobolectricTestRunner.class)
public class CatalogBrowseTest extends CatalogTestSupport {

	@Test
	public void browsesFromGroupToProductBuyScreen() throws Exception {
		// c3 is the only category given 0 and must not appear; the group's categories are given as
		// c4 and then c2, and p1 belongs to both c2 and c1.
		writeCatalog(new JSONArray().put(category("c1", "Zeta Drugs", 1)).put(category("c2", "Alpha Care", 1))
				.put(category("c3", "Hidden", 0)).put(category("c4", "Mid Herbs", 1)),
				new JSONArray().put(group("g1", "Guides", "c4", "c2")),
				new JSONArray().put(product("p1", "PG1", "Pharma Guide", "c2", "c1")).put(product("p2", "AN1", "Antidotes", "c2")));

		final CatalogView top = Robolectric.buildActivity(CatalogView.class).setup().get();
		waitFor("the catalog", new Callable<Boolean>() {
			public Boolean call() {
				return top.getListAdapter() != null;
			}
		});
		// Categories and the group are merged and sorted by name under "All Titles", with Hidden
		// left out.
		assertEquals("[All Titles, Alpha Care, Guides, Mid Herbs, Zeta Drugs]", names(top.getListView()).toString());

		// Position 2 in that list is Guides; no row view is needed for the click.
		top.getListView().performItemClick(null, 2, 2);
		CatalogView guides = next(top, CatalogView.class);
		assertEquals("Guides", guides.getTitle().toString());
		// The group's own order was Mid Herbs, Alpha Care.
		assertEquals("[Alpha Care, Mid Herbs]", names(guides.getListView()).toString());

		// Position 0 in the group's sorted list is Alpha Care.
		guides.getListView().performItemClick(null, 0, 0);
		CatalogProductActivity products = next(guides, CatalogProductActivity.class);
		assertEquals("Alpha Care", products.getTitle().toString());
		ListView productList = (ListView) products.findViewById(R.id.listProducts);
		// Both products belong to c2 and are sorted by name, so Antidotes comes before Pharma
		// Guide.
		assertEquals("[Antidotes, Pharma Guide]", names(productList).toString());

		// Position 1 is Pharma Guide.
		productList.performItemClick(null, 1, 1);
		ProductDetailActivity detail = next(products, ProductDetailActivity.class);
		assertEquals("Pharma Guide", ((TextView) detail.findViewById(R.id.textProductName)).getText().toString());

		detail.findViewById(R.id.DetailProduct).performClick();
		final DetailBayActivity buy = next(detail, DetailBayActivity.class);
		// The buy screen fills its title off the main thread; a non-empty title ends the wait.
		waitFor("the product screen", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) buy.findViewById(R.id.TextViewOfTitle)).getText().length() > 0;
			}
		});
		assertEquals("Pharma Guide", ((TextView) buy.findViewById(R.id.TextViewOfTitle)).getText().toString());
		assertEquals("Buy now for $9.99", ((Button) buy.findViewById(R.id.ButtonByProduct)).getText().toString());
		Button tryButton = (Button) buy.findViewById(R.id.ButtonTryProduct);
		assertEquals(View.VISIBLE, tryButton.getVisibility());
		assertEquals("Try for 7 days", tryButton.getText().toString());
		// The detail screen finishes when it opens the buy screen.
		assertTrue(detail.isFinishing());
	}

	static List<String> names(ListView list) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((JSONObject) list.getAdapter().getItem(i)).getString("name"));
		return names;
	}
}
