/*
 * Checks, on JSON held in memory, how a catalog reply becomes a CatalogContainer and how success
 * and error replies are judged. The setUp points ApplicationPDB at the Robolectric application and
 * drops the AccountClass singleton, so each test starts with a new account and token.
 */
package zalnorix.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;

/** The rules the catalog screens rest on: reading the catalog, success and error replies. */
@RunWith(RobolectricTestRunner.class)
public class CatalogRulesTest {

	@Before
	public void setUp() {
		ApplicationPDB.mContext = RuntimeEnvironment.getApplication();
		AccountClass.mInstance = null;
	}

	@Test
	public void catalogReplyGivesCategoriesGroupsAndProducts() throws Exception {
		// Category c2 is not browseable, and group g1 lists c2 plus an unknown id "nope"; products
		// p1 and p2 fall in c1 and c2.
		String reply = "{\"success\":1,\"name\":\"N\",\"description\":\"D\","
				+ "\"categories\":[{\"id\":\"c1\",\"name\":\"Drugs\",\"browseable\":1},{\"id\":\"c2\",\"name\":\"Hidden\",\"browseable\":0}],"
				+ "\"groups\":[{\"id\":\"g1\",\"name\":\"Guides\",\"categories\":[\"c2\",\"nope\"]}],"
				+ "\"products\":[{\"id\":\"p1\",\"pdav-uniqueid\":\"U1\",\"name\":\"A\",\"categories\":[\"c1\"]},"
				+ "{\"id\":\"p2\",\"pdav-uniqueid\":\"U2\",\"name\":\"B\",\"categories\":[\"c2\"]}]}";
		CatalogContainer catalog = NetProccess.GetCatalog(new ByteArrayInputStream(reply.getBytes("UTF-8")));

		assertEquals("N", catalog.Name);
		// The top level holds three entries: a leading "All" entry, the browseable category Drugs
		// and the group Guides, but not the hidden c2. "All" gives both products, and g1 yields
		// one category because the unknown id is dropped.
		JSONArray top = catalog.getCategories(1);
		assertEquals(3, top.length());
		assertEquals("All", top.getJSONObject(0).getString("id"));
		assertEquals("Drugs", top.getJSONObject(1).getString("name"));
		assertEquals("Guides", top.getJSONObject(2).getString("name"));
		assertEquals(2, catalog.getProductsCurrentID("All").length());
		assertEquals("p2", catalog.getProductsCurrentID("c2").getJSONObject(0).getString("id"));
		assertEquals(1, catalog.getCategoriesByGroupID(catalog.getCategoryByID("g1")).length());
		assertEquals("p2", catalog.getProductByUnikID("U2").getString("id"));
	}

	@Test
	public void errorRepliesGiveTheirDescriptionAndAnExpiredTokenIsDropped() throws Exception {
		assertTrue(CatalogContainer.IsSucuses(new JSONObject("{\"success\":1}")));
		JSONObject declined = new JSONObject("{\"error\":{\"type\":\"card-declined\",\"details\":\"d\",\"description\":\"Your card was declined.\"}}");
		assertFalse(CatalogContainer.IsSucuses(declined));
		// A null reply counts as a failure rather than throwing.
		assertFalse(CatalogContainer.IsSucuses(null));

		AccountClass.getInstance().authen_token = "T1";
		// An ordinary error gives back its description and leaves the token alone; the
		// authen-token-expired type also clears the token to an empty string.
		assertEquals("Your card was declined.", CatalogContainer.getErrorMessageOfBay(declined.getJSONObject("error")));
		assertEquals("T1", AccountClass.getInstance().authen_token);
		JSONObject expired = new JSONObject("{\"type\":\"authen-token-expired\",\"details\":\"d\",\"description\":\"Please login again.\"}");
		assertEquals("Please login again.", CatalogContainer.getErrorMessageOfBay(expired));
		assertEquals("", AccountClass.getInstance().authen_token);
	}
}
