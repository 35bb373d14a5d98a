/*
 * Prepares a Robolectric app against a StubServer on a temporary folder and leaves it as the
 * launcher would after its start, for catalog and account screen tests to extend. Each test first
 * gets a fresh data folder and server. The app's static state is then pointed at the Robolectric
 * application and its singletons are cleared before the launcher steps run, and the server is
 * stopped after the test. Subclasses fill the server folder with writeCatalog and the category,
 * group and product builders, and put installed add-ons on external storage with installComponent.
 * They drive the screens through waitFor and waitForAlert, which run the main looper while
 * polling.
 */
package zalnorix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.cpha.activity.R;

/**
 * The catalog and account screens against the stand-in server on a temp data folder, after the
 * launcher's start has run (settings read, hello sent, components loaded).
 */
public abstract class CatalogTestSupport {

	/**
	 * Base address of the StubServer; product icon and description URLs are built on it, so they
	 * point into the served folder.
	 */
	static final String HOST = "http://localhost:" + StubServer.PORT;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	protected StubServer server;
	protected File dataDir;

	@Before
	public void startServerAndApp() throws Exception {
		// The "files" subfolder matches the /files/ URLs that product gives each icon and
		// description page.
		dataDir = temp.newFolder("server");
		new File(dataDir, "files").mkdirs();
		server = new StubServer(dataDir, StubServer.PORT).start();

		// External storage is marked mounted before any path under it is made or read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "zalnoRix").mkdirs();
		// The private static field is cleared by reflection so that a value left by an earlier
		// test does not carry over.
		Field sdPath = ApplicationPDB.class.getDeclaredField("internalStorageComponents");
		sdPath.setAccessible(true);
		sdPath.set(null, null);
		ApplicationPDB.mContext = RuntimeEnvironment.getApplication();
		ApplicationPDB.SHARE_PPREFERENSE_NAME = ApplicationPDB.getApplicationBrendName() + "_Preferences";
		ApplicationPDB.allowAccountInSystem = Boolean.parseBoolean(ApplicationPDB.mContext.getString(R.string.allowAccountInSystem));
		// Set to true so that no hello is sent; UpdateJobsTest shows that a hello call sends
		// nothing once this flag is true.
		ApplicationPDB.applicationUpdateWasCall = true;
		// Singletons are cleared so each test builds its catalog, account and component list anew.
		CatalogContainer.mInstance = null;
		AccountClass.mInstance = null;
		ComponentList.cList = null;
		launcherStarted();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The launcher's start: server date known, built-in files copied, components loaded. */
	private static void launcherStarted() {
		// The components are loaded only after the assets are copied, so the load sees the
		// built-in files.
		ApplicationPDB.serverDate = new java.util.Date();
		ApplicationPDB.copyFilesFromAssetsToFileSystem();
		ComponentList.getInstance(ApplicationPDB.mContext).LoadCompotents(ApplicationPDB.mContext);
	}

	/**
	 * Writes catalog.json into the server folder as one JSON object holding the three arrays as
	 * given, with a fixed name and an empty description.
	 */
	protected void writeCatalog(JSONArray categories, JSONArray groups, JSONArray products) throws Exception {
		JSONObject catalog = new JSONObject().put("name", "Test catalog").put("description", "")
				.put("categories", categories).put("groups", groups).put("products", products);
		Files.write(new File(dataDir, "catalog.json").toPath(), catalog.toString().getBytes("UTF-8"));
	}

	static JSONObject category(String id, String name, int browseable) throws Exception {
		return new JSONObject().put("id", id).put("name", name).put("browseable", browseable);
	}

	static JSONObject group(String id, String name, String... categories) throws Exception {
		return new JSONObject().put("id", id).put("name", name).put("categories", new JSONArray(categories));
	}

	/**
	 * Every product gets the same fixed terms: price $9.99, not enabled, no licence, a 7-day trial
	 * available, not free and not auto-renewed; only id, uid, name and categories vary. For id p1
	 * the icon is HOST + "/files/icons/p1.png" and the description HOST + "/files/p1.html".
	 */
	static JSONObject product(String id, String uid, String name, String... categories) throws Exception {
		return new JSONObject().put("id", id).put("pdav-uniqueid", uid).put("name", name)
				.put("icon", HOST + "/files/icons/" + id + ".png").put("description", HOST + "/files/" + id + ".html")
				.put("categories", new JSONArray(categories)).put("price", "$9.99").put("enabled", 0)
				.put("license-type", "").put("license-expires-on", "").put("renewal-available", 0)
				.put("trial-available", 1).put("trial-length", 7).put("is-free", 0).put("is-auto-renewed", 0);
	}

	/** Writes an installed add-on as the update screen leaves it: Components/<uid>.component and its licence. */
	protected static void installComponent(String uid, String name, String expires) throws Exception {
		// Both files are written as Properties XML, the component folder under the component path
		// and the licence under the licences path.
		File dir = new File(ApplicationPDB.getComponenFilePath(), uid + ".component");
		dir.mkdirs();
		Properties info = new Properties();
		info.setProperty("PDAV-ComponentName", name);
		info.setProperty("PDAV-UniqueID", uid);
		info.setProperty("PDAV-ComponentType", "4");
		info.setProperty("PDAV-TargetComponent", "vReader");
		info.setProperty("PDAV-MinimumVersion", "1");
		store(info, new File(dir, "Info.xml"));
		File licenses = new File(ApplicationPDB.getComponenLicenses());
		licenses.mkdirs();
		Properties license = new Properties();
		license.setProperty("componentUniqueIdentifier", uid);
		// The licence names a device other than this one, is of trial type and carries the expiry
		// date exactly as the caller passes it.
		license.setProperty("deviceUniqueIdentifier", "another-device");
		license.setProperty("licenseType", "trial");
		license.setProperty("expirationDate", expires);
		store(license, new File(licenses, uid + ".xml"));
	}

	private static void store(Properties properties, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		properties.storeToXML(out, "");
		out.close();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Each pass idles the main looper before checking, so posted work runs on the test thread.
		// It then sleeps 50 ms so background threads can advance, and gives up 20000 ms after the
		// start.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits for an alert (not a progress spinner) other than the one given and returns it. */
	static AlertDialog waitForAlert(final AlertDialog before) throws Exception {
		waitFor("an alert", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog extends AlertDialog, so spinners must be excluded by type.
				// Passing the earlier alert as before keeps a dialog that is still showing from
				// being taken as the new one.
				return alert != null && alert != before && !(alert instanceof ProgressDialog) && alert.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog alert) {
		return shadowOf(alert).getMessage().toString();
	}
}
