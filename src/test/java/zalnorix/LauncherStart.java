/*
 * Plays through one session of the launcher and prints it instead of asserting. A StubServer in a
 * temp folder offers one sample component, the home screen starts and checks in with it, the user
 * installs the update from the Updates screen, returns home and taps every grid item. Dialogs are
 * answered along the way, and each wait polls the main looper in 50 ms steps up to a cap, so a
 * missing answer ends the wait rather than the run. ApplicationPDB statics and the ComponentList
 * singleton are the shared state it reads, and the server is stopped in the finally block whatever
 * happens.
 */
package zalnorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import pelsaTra.vReader.SampleBook;
import stubserver.StubServer;
import zalnorix.activity.UpdateActivity;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.cpha.activity.R;
import zalnorix.cpha.activity.zalnorix_2;

/**
 * The start: runs the launcher under Robolectric against the stand-in server and prints what the
 * screen shows. Not a test of CI (its name matches no test pattern); run it with
 * mvn test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart extends LauncherTestBase {

	@Test
	public void start() throws Exception {
		// The server's data lives in a fresh temp folder, so nothing from earlier runs is offered.
		File data = Files.createTempDirectory("stubserver").toFile();
		sampleUpdate(new File(data, "updates/Components/sample.component"));
		StubServer server = new StubServer(data, StubServer.PORT).start();
		try {
			ActivityController<zalnorix_2> home = Robolectric.buildActivity(zalnorix_2.class).setup();
			GridView grid = waitForGrid(home.get());
			// Waits up to 100 rounds of 50 ms, about 5 s, for the hello request; idling the looper
			// lets its posted results reach ApplicationPDB.
			for (int i = 0; i < 100 && !ApplicationPDB.applicationUpdateWasCall; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Connection check: " + (ApplicationPDB.internetAvaleble ? "server date " + ApplicationPDB.serverDate : "no connection")
					+ "; hello request " + (ApplicationPDB.applicationUpdateWasCall ? "answered" : "not answered"));
			answerDialogs();
			printGrid(grid);

			// the user opens Updates from the menu and installs what the server offers
			RoboMenu menu = new RoboMenu(home.get());
			home.get().onCreateOptionsMenu(menu);
			System.out.println("Menu: " + titles(menu) + " -> Updates");
			((RoboMenuItem) menu.findMenuItem("Updates")).click();
			Intent updatesIntent = shadowOf(home.get()).getNextStartedActivity();
			// Robolectric only records the intent, so the home screen is paused and stopped and
			// UpdateActivity is built from that intent by hand, as a real switch would do.
			home.pause().stop();
			ActivityController<UpdateActivity> updates = Robolectric.buildActivity(UpdateActivity.class, updatesIntent).setup();
			Button button = (Button) updates.get().findViewById(R.id.ButtonCheckForUpdates);
			// Waits, answering dialogs, until the button offers an install; because of the
			// trailing space, Install complete would also end this wait.
			waitAnswering(button, "Install ");
			System.out.println("Updates: " + button.getText() + " -> tap");
			button.performClick();
			waitAnswering(button, "Install complete");
			System.out.println("Updates: " + button.getText());
			updates.pause().stop().destroy();

			// back on Home: the grid shows the installed component; tapping it runs the lock check
			Object before = grid.getAdapter();
			home.restart().resume();
			for (int i = 0; i < 200 && grid.getAdapter() == before; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			answerDialogs();
			printGrid(grid);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// A new item view is built for each position, both to read its Component tag and
				// to pass to the click.
				Component c = (Component) grid.getAdapter().getView(i, null, grid).getTag();
				System.out.println("Tap \"" + c.componentName + "\":");
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				// This is null when the tap was refused and only a dialog came up.
				Intent started = shadowOf(home.get()).getNextStartedActivity();
				if (started != null) System.out.println("  starts " + started.getComponent().getClassName());
				answerDialogs();
			}
		} finally {
			server.stop();
		}
	}

	/** What the stand-in offers: one small vReader book (the vReader tests' sample) as an installable component. */
	private static void sampleUpdate(File dir) throws Exception {
		// The book content goes into the component folder, and the Info.plist beside it describes
		// the book as type 4, so it loads as a visible indirect component under vReader, and as
		// searchable.
		SampleBook.create(dir);
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
				+ "<key>PDAV-ComponentName</key><string>Sample Book</string>\n"
				+ "<key>PDAV-UniqueID</key><string>sample</string>\n"
				+ "<key>PDAV-ComponentType</key><string>4</string>\n"
				+ "<key>PDAV-TargetComponent</key><string>vReader</string>\n"
				+ "<key>PDAV-MinimumVersion</key><string>1</string>\n"
				+ "<key>PDAV-FlagSearchable</key><string>true</string>\n"
				+ "</dict>\n</plist>\n";
		// Written as UTF-8 to match the encoding the plist header declares.
		Files.write(new File(dir, "Info.plist").toPath(), plist.getBytes("UTF-8"));
	}

	/** Runs the screen until its button reads text, answering the dialogs on the way. */
	private static void waitAnswering(Button button, String text) throws Exception {
		// Runs at most 400 rounds of 50 ms, about 20 s, and returns quietly on timeout, leaving
		// the caller to print whatever the button then reads.
		for (int i = 0; i < 400 && !button.getText().toString().startsWith(text); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			answerDialogs();
		}
	}

	private static String titles(RoboMenu menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
		return titles.toString();
	}

	private static void printGrid(GridView grid) {
		// All loaded components are printed, hidden ones included, while the grid line below shows
		// only what the adapter displays.
		List<Component> loaded = ComponentList.getInstance().listComponents;
		System.out.println("Components loaded: " + loaded.size());
		for (Component c : loaded) {
			System.out.println("  " + c.componentName + " (" + c.UniqueID + ", type " + c.componentType + (c.isHiden ? ", hidden" : "") + ")");
		}
		List<String> names = gridNames(grid);
		System.out.println("Grid (" + names.size() + " visible, " + grid.getNumColumns() + " columns): " + names);
	}

	private static void answerDialogs() throws Exception {
		// Answering one dialog may open the next, so this repeats, with a cap of ten so a dialog
		// that keeps coming back cannot hold up the run.
		for (int i = 0; i < 10 && shownDialog() != null; i++) {
			answer(shownDialog());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Dialog shownDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog backward; progress dialogs are passed over, so a
		// running progress never counts as something to answer.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && !(dialogs.get(i) instanceof ProgressDialog)) return dialogs.get(i);
		}
		return null;
	}

	/** Prints a dialog and answers it as a user going on into the app would. */
	private static void answer(Dialog dialog) throws Exception {
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			System.out.println("Dialog \"" + shadowOf(alert).getTitle() + "\": " + shadowOf(alert).getMessage());
			Button no = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			// No Thanks is chosen when offered, otherwise the positive button; an alert with
			// neither is simply dismissed.
			Button button = (no != null && no.getText().toString().equals("No Thanks")) ? no : alert.getButton(DialogInterface.BUTTON_POSITIVE);
			if (button == null) {
				alert.dismiss();
				return;
			}
			System.out.println("  -> " + button.getText());
			button.performClick();
		} else {
			// Other dialogs are the app's custom ones, and only Terms of Service gets its text,
			// read from tos.html in the basic files folder with tags and runs of whitespace
			// squeezed out for printing.
			String text = "";
			if ("Terms of Service".equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				text = new String(Files.readAllBytes(new File(ApplicationPDB.GetBasicFilesPath(), "tos.html").toPath()), "UTF-8");
			}
			System.out.println("Dialog \"" + shadowOf(dialog).getTitle() + "\": " + text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
			// Custom dialogs are answered through their ButtonCustomDialogOk button.
			Button agree = (Button) dialog.findViewById(R.id.ButtonCustomDialogOk);
			System.out.println("  -> " + agree.getText());
			agree.performClick();
		}
	}
}
