/*
 * Drives the launcher activity zalnorix_2 under Robolectric through its first-start dialogs, its
 * component grid and its storage check. Each test relies on LauncherTestBase having reset the
 * app's statics, builds the activity, then polls the main looper until the grid has an adapter
 * before asserting. The first start walks a welcome alert and then a terms dialog. Later starts
 * first mark the terms as agreed and write installed components. A removed storage state must show
 * an error alert instead.
 */
package zalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.cpha.activity.R;
import zalnorix.cpha.activity.zalnorix_2;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends LauncherTestBase {

	@Test
	public void firstStartShowsTheTermsThenTheGrid() throws Exception {
		// The launch intent is resolved through the package manager, so the assertion below checks
		// that zalnorix_2 is the launcher entry, not only that the class can be built.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(zalnorix_2.class.getName(), launch.getComponent().getClassName());
		zalnorix_2 activity = Robolectric.buildActivity(zalnorix_2.class, launch).setup().get();
		// Waiting for the grid also idles the main looper, so the welcome alert is showing before
		// it is read.
		GridView grid = waitForGrid(activity);

		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("WELCOME", shadowOf(welcome).getTitle().toString());
		// Clicking only queues the next step; the idle below runs it, so getLatestDialog then
		// returns the terms dialog and not the welcome alert.
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Dialog terms = ShadowDialog.getLatestDialog();
		assertEquals("Terms of Service", shadowOf(terms).getTitle().toString());
		((Button) terms.findViewById(R.id.ButtonCustomDialogOk)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the terms must clear the static first-load flag.
		assertFalse(ApplicationPDB.applicationFirstLoad);

		// the built-in readers were copied from the assets and loaded, hidden until content comes
		assertTrue(new File(ApplicationPDB.GetBasicComponentsPath() + "/vReader/Info.xml").exists());
		assertTrue(new File(ApplicationPDB.GetBasicFilesPath() + "/tos.html").exists());
		// Four components are loaded while the grid shows none, so loading the list and choosing
		// what the grid displays are separate steps.
		assertEquals(4, ComponentList.getInstance().listComponents.size());
		assertEquals(0, gridNames(grid).size());
	}

	@Test
	public void installedComponentsAppearInTheGridInBothOrientations() throws Exception {
		agreedBefore();
		installComponent("book1", "Sample Book", "4", "vReader", true);
		// a built-in reader shows once content for it is installed under its UniqueID
		new File(componentsDir(), "iNews").mkdirs();

		zalnorix_2 activity = Robolectric.buildActivity(zalnorix_2.class).setup().get();
		GridView grid = waitForGrid(activity);
		// Both are listed: the built-in reader shows because a folder with its UniqueID exists,
		// and the installed book shows under its PDAV-ComponentName, iNews first.
		assertEquals(Arrays.asList("iNews", "Sample Book"), gridNames(grid));
		LinearLayout body = (LinearLayout) activity.findViewById(R.id.LinearLayoutGrid);
		assertEquals(LinearLayout.VERTICAL, body.getOrientation());

		// The resource qualifiers are changed and onConfigurationChanged is called directly on the
		// same activity, so the body layout found before is checked again rather than a recreated
		// one.
		RuntimeEnvironment.setQualifiers("+land");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		assertEquals(LinearLayout.HORIZONTAL, body.getOrientation());
	}

	@Test
	public void missingSdCardShowsTheErrorDialog() {
		// This is set before the activity is built, so the storage check made while it starts sees
		// removed media; resetLauncher sets storage back to mounted for the next test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(zalnorix_2.class).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SD Card Error", shadowOf(alert).getTitle().toString());
		assertTrue(alert.isShowing());
	}
}
