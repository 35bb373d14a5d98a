/*
 * Gives the launcher and search tests shared set-up and helpers. Before each test it resets the
 * statics the app and both reader packages keep. Helpers write installed components into the
 * storage components folder, mark the terms as agreed, wait for the grid's adapter and read the
 * text of each grid cell. The helpers are static and use whatever paths ApplicationPDB resolves at
 * the time, so the reset must run first.
 */
package zalnorix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.cpha.activity.R;
import zalnorix.cpha.activity.zalnorix_2;

/** Shared set-up for the launcher tests: a fresh SD card, no loaded component list. */
public abstract class LauncherTestBase {

	@Before
	public void resetLauncher() throws Exception {
		// Mounted storage is the default; a test that needs another state sets it after this
		// reset.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app keeps these in statics; each test starts from a clean process state.
		ComponentList.cList = null;
		ApplicationPDB.isDialogTOSShow = false;
		// internalStorageComponents is private, so it is set back to null through reflection;
		// without this, a path resolved in an earlier test would be kept.
		Field sdPath = ApplicationPDB.class.getDeclaredField("internalStorageComponents");
		sdPath.setAccessible(true);
		sdPath.set(null, null);
		// The static context must be the current test application before any ApplicationPDB path
		// helper runs.
		ApplicationPDB.mContext = RuntimeEnvironment.getApplication();
		// the readers keep the screen they last ran on and their navigation
		pelsaTra.vReader.vreader.currentActivity = null;
		pelsaTra.vReader_7.zalnorix.vReader.vreader.currentActivity = null;
		// Each reader package keeps its own navigation stack, so both are cleaned.
		pelsaTra.iface.vReader.NavigationStack.Cleanup();
		pelsaTra.vReader_7.iface.vReader.NavigationStack.Cleanup();
	}

	/** The SD Components folder, created as an installed component would find it. */
	protected static File componentsDir() {
		// mkdirs also returns normally when the folder already exists, so every helper can call
		// this.
		File dir = ApplicationPDB.getComponenFilePath();
		dir.mkdirs();
		return dir;
	}

	/** Writes an installed component: folder named by its UniqueID with an Info.xml. */
	protected static File installComponent(String uid, String name, String type, String target, boolean searchable) throws Exception {
		File dir = new File(componentsDir(), uid);
		dir.mkdirs();
		// Properties.storeToXML writes the standard Java properties XML, with all values as
		// strings under PDAV- keys.
		Properties p = new Properties();
		p.setProperty("PDAV-ComponentName", name);
		p.setProperty("PDAV-UniqueID", uid);
		// A null type leaves the key out entirely, not present with an empty value.
		if (type != null) p.setProperty("PDAV-ComponentType", type);
		p.setProperty("PDAV-TargetComponent", target);
		p.setProperty("PDAV-MinimumVersion", "1");
		// The flag is stored as the text "true" or "false".
		p.setProperty("PDAV-FlagSearchable", String.valueOf(searchable));
		FileOutputStream out = new FileOutputStream(new File(dir, "Info.xml"));
		p.storeToXML(out, "");
		out.close();
		return dir;
	}

	/** Marks the terms of service as agreed, as the first start leaves it. */
	protected static void agreedBefore() {
		// The preferences file is named by the brand name plus "_Preferences" and opened with mode
		// 0; commit writes at once, so an activity built right after reads firstLoad as false.
		RuntimeEnvironment.getApplication().getSharedPreferences(ApplicationPDB.getApplicationBrendName() + "_Preferences", 0)
				.edit().putBoolean("firstLoad", false).commit();
	}

	/** Runs the main looper until the loader thread has handed the grid its adapter. */
	protected static GridView waitForGrid(zalnorix_2 activity) throws InterruptedException {
		GridView grid = (GridView) activity.findViewById(R.id.gridComponents);
		// Polls at most 200 times with 50 ms sleeps, about 10 seconds. Sleeping lets the loader
		// thread work, and idling runs what it posted to the main thread. The grid is returned
		// even without an adapter, so a timeout shows up in the caller's assertions.
		for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return grid;
	}

	/** The names the grid cells show. */
	protected static List<String> gridNames(GridView grid) {
		List<String> names = new ArrayList<String>();
		// A grid without an adapter gives an empty list instead of an error.
		if (grid.getAdapter() == null) return names;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh cell for each position.
			names.add(textOf(grid.getAdapter().getView(i, null, grid)));
		}
		return names;
	}

	/**
	 * Searches depth-first and returns the first TextView text in child order, or null when the
	 * view holds none; for a cell holding an image and then a label, the label's text comes back.
	 */
	private static String textOf(View view) {
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = textOf(((ViewGroup) view).getChildAt(i));
				if (text != null) return text;
			}
		}
		return null;
	}
}
