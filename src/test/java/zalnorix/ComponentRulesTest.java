/*
 * Checks, under Robolectric, how ComponentList turns installed component folders into Component
 * objects. It covers which class each type becomes, which components end up visible or searchable,
 * which Info.xml keys reach the section fields, and how ComponetLicense judges a licence file.
 * Every test installs its folders through the base-class helpers and only then calls load(), so
 * the list is read after all files are written. The licence test changes static ApplicationPDB
 * fields and sets them back at its end.
 */
package zalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.bll.lancher.ComponetLicense;
import zalnorix.bll.lancher.IndirectComponent;
import zalnorix.bll.lancher.PelsaTra;
import zalnorix.bll.lancher.iNewsComponent;
import zalnorix.bll.lancher.jReaderComponent;
import zalnorix.bll.lancher.pelsaTra_7;

@RunWith(RobolectricTestRunner.class)
public class ComponentRulesTest extends LauncherTestBase {

	/**
	 * Fetches the list bound to the Robolectric application and loads the components into it, so a
	 * test sees the folders it installed just before the call.
	 */
	private ComponentList load() {
		ComponentList list = ComponentList.getInstance(RuntimeEnvironment.getApplication());
		list.LoadCompotents(RuntimeEnvironment.getApplication());
		return list;
	}

	/**
	 * Maps components to componentName, the display name such as Sample Book rather than the id
	 * such as book1, since that is what the assertions compare.
	 */
	private static List<String> names(List<Component> components) {
		List<String> names = new ArrayList<String>();
		for (Component c : components) names.add(c.componentName);
		return names;
	}

	@Test
	public void theTypeDecidesHowAComponentLoads() throws Exception {
		// Type 4, no type and type 5 are all aimed at vReader, and the last argument is true only
		// for book1.
		installComponent("book1", "Sample Book", "4", "vReader", true);
		installComponent("noType", "Untyped", null, "vReader", false);
		installComponent("other", "Other", "5", "vReader", false);
		ComponentList list = load();

		// type 3: the built-in readers, each of its kind, hidden until their content is installed
		assertTrue(list.getComponet("vReader") instanceof PelsaTra);
		assertTrue(list.getComponet("vReader_7") instanceof pelsaTra_7);
		assertTrue(list.getComponet("jReader") instanceof jReaderComponent);
		assertTrue(list.getComponet("iNews") instanceof iNewsComponent);
		assertTrue(list.getComponet("vReader").isDirectComponent && list.getComponet("vReader").isHiden);
		// type 4 and a missing type load as visible indirect components; other types are skipped
		assertTrue(list.getComponet("book1") instanceof IndirectComponent);
		assertTrue(list.getComponet("noType") instanceof IndirectComponent);
		assertNull(list.getComponet("other"));
		// Only book1 and noType count as visible, because the built-in readers stay hidden and
		// other never loads; the names serve as the failure message.
		assertEquals(names(list.getVusibleComponent()).toString(), 2, list.getVusibleComponent().size());
	}

	@Test
	public void hiddenAndSearchableFlagsDecideTheGridAndTheSearch() throws Exception {
		installComponent("book1", "Sample Book", "4", "vReader", true);
		installComponent("book2", "Plain Book", "4", "vReader", false);
		// An empty vReader_7 folder under componentsDir() is enough for that built-in reader to
		// join the grid, as the expected list shows.
		new File(componentsDir(), "vReader_7").mkdirs();
		ComponentList list = load();

		List<String> visible = names(list.getVusibleComponent());
		// Sorted so the check does not depend on the order the list loads in.
		Collections.sort(visible);
		assertEquals("[Plain Book, Sample Book, vReader_7]", visible.toString());
		// Of the two visible books, only book1 was installed with true as its last argument, and
		// only it is returned.
		assertEquals("[Sample Book]", names(list.getSearchableComponets()).toString());
		// Hiding the already loaded instance empties the search result without a reload, so the
		// search reads the flags each time it is called.
		list.getComponet("book1").isHiden = true;
		assertTrue(list.getSearchableComponets().isEmpty());
	}

	@Test
	public void sectionColoursAndButtonsComeFromTheirOwnKeys() throws Exception {
		File book = installComponent("book1", "Sample Book", "4", "vReader", true);
		Properties p = new Properties();
		p.loadFromXML(new java.io.FileInputStream(new File(book, "Info.xml")));
		// The extra keys go into the Info.xml the helper wrote, which is read back as XML
		// properties first so its other entries stay intact.
		p.setProperty("sectionTextColor", "#112233");
		p.setProperty("sectionCloseButton", "close_book");
		FileOutputStream out = new FileOutputStream(new File(book, "Info.xml"));
		p.storeToXML(out, "");
		out.close();

		Component loaded = load().getComponet("book1");
		assertEquals("#112233", loaded.sectionTextColor);
		assertEquals("close_book", loaded.sectionCloseButton);
	}

	/**
	 * Writes the four licence properties to a new temp XML file and builds a ComponetLicense from
	 * its path; the last assertions below show that a mismatch in either id locks.
	 */
	private ComponetLicense licence(String device, String uid, String type, String expires) throws Exception {
		Properties p = new Properties();
		p.setProperty("deviceUniqueIdentifier", device);
		p.setProperty("componentUniqueIdentifier", uid);
		p.setProperty("licenseType", type);
		p.setProperty("expirationDate", expires);
		File file = File.createTempFile("licence", ".xml");
		FileOutputStream out = new FileOutputStream(file);
		p.storeToXML(out, "");
		out.close();
		return new ComponetLicense(file.getAbsolutePath());
	}

	@Test
	public void licenceExpiryIsCountedFromTheServerDate() throws Exception {
		// Licences built with this id are the ones the test treats as belonging to this device.
		String device = ApplicationPDB.getSubscriptionId();
		Date lastServerDate = ApplicationPDB.serverDate;
		// The server date is placed between the two expiry values used below: past the subexp one
		// and before the trial one.
		ApplicationPDB.serverDate = new Date(Date.UTC(200, 0, 1, 0, 0, 0));
		ApplicationPDB.internetAvaleble = true;

		ComponetLicense expired = licence(device, "book1", "subexp", "2099-12-31T00:00:00Z");
		// With the server reachable, isLicened is true for the subexp licence whose expiry lies
		// before the server date and false for the trial that is still running; in these
		// assertions true means locked.
		assertTrue(expired.isLicened("book1"));
		assertFalse(licence(device, "book1", "trial", "2100-01-05T00:00:00Z").isLicened("book1"));
		// offline the device clock counts instead of the last server date
		ApplicationPDB.internetAvaleble = false;
		assertFalse(expired.isLicened("book1"));
		// a licence of another device or another component locks
		assertTrue(licence("other-device", "book1", "permanent", "2100-01-05T00:00:00Z").isLicened("book1"));
		assertTrue(licence(device, "book2", "permanent", "2100-01-05T00:00:00Z").isLicened("book1"));
		// Both statics are put back so later tests see the online state and the original server
		// date.
		ApplicationPDB.internetAvaleble = true;
		ApplicationPDB.serverDate = lastServerDate;
	}
}
