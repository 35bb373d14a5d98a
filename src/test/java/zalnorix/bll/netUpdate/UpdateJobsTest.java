/*
 * Drives the update jobs end to end against a StubServer serving a copy of the netupdate test
 * resources. It covers the hello sent at first start, the Updates screen's check, install and
 * cancel, a refused connection, and performing RPCs. Each test resets the shared update state,
 * copies the server folder and starts the server. Teardown releases any download held on the
 * server, stops it, cancels a running updater and waits until the InstallUpdates thread has ended,
 * so no work leaks into the next test. Assertions read what the server recorded: requests,
 * downloads, uploads, completed and failed actions, goodbyes and RPC results.
 */
package zalnorix.bll.netUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnorix.bll.netUpdate.UpdateTestSupport.firstPhase;
import static zalnorix.bll.netUpdate.UpdateTestSupport.sdFile;
import static zalnorix.activity.CatalogTestSupport.waitFor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import zalnorix.activity.UpdateActivity;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.cpha.activity.R;

/** The update jobs against the stand-in server: hello at first start; the Updates screen's check, install, cancel, refused connection. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		UpdateTestSupport.freshStart();
		File data = temp.newFolder("server");
		UpdateTestSupport.copyServerData(data);
		server = new StubServer(data, StubServer.PORT).start();
	}

	@After
	public void tearDown() throws Exception {
		// A download the server holds on this latch is released first; otherwise the install
		// thread could stay blocked and the wait below would time out after 20 s.
		CountDownLatch gate = server.updates.downloadGate;
		if (gate != null)
			gate.countDown();
		server.stop();
		if (UpdateMenager.getInstance().currentUpdater != null)
			UpdateMenager.getInstance().currentUpdater.cancel();
		waitFor("the install thread to end", () -> !installThreadAlive());
	}

	@Test
	public void helloAtFirstStartIsADryRunSentOnce() throws Exception {
		final int[] result = { 0 };
		// The handler runs on the main looper, which waitFor idles, so result is written on the
		// test thread; 0 means no reply yet.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				result[0] = msg.arg1;
			}
		};
		ApplicationPDB.sendHelloRequest(handler);
		waitFor("the hello result", () -> result[0] != 0);

		assertEquals(1, result[0]);
		// At first start the hello is followed by a goodbye marked as a dry run, and the handler
		// gets 1.
		assertEquals("[hello, goodbye]", server.updates.requests.toString());
		assertTrue(server.updates.goodbyes.get(0).contains("dry-run=\"yes\""));

		// With an update already made, the second call still reports to the handler but sends no
		// further request, so the request count stays at two.
		ApplicationPDB.applicationUpdateWasCall = true;
		result[0] = 0;
		ApplicationPDB.sendHelloRequest(handler);
		waitFor("the second result", () -> result[0] != 0);
		assertEquals("no second hello once an update was made", 2, server.updates.requests.size());
	}

	@Test
	public void checkThenInstallPutsComponentUnderComponentsAndListsIt() throws Exception {
		// These SD card files feed the assertions below: notes.txt is expected to be uploaded,
		// OLD.component to be removed, and earlier.txt to vanish when the new version replaces the
		// TESTCOMP.component folder.
		File notes = sdFile("Components/notes.txt");
		notes.getParentFile().mkdirs();
		Files.write(notes.toPath(), "my notes".getBytes(StandardCharsets.UTF_8));
		File old = sdFile("Components/OLD.component/Info.xml");
		old.getParentFile().mkdirs();
		old.createNewFile();
		File earlier = sdFile("Components/TESTCOMP.component/earlier.txt");
		earlier.getParentFile().mkdirs();
		earlier.createNewFile();

		UpdateActivity activity = checkForUpdates();
		assertTrue(button(activity).getText().toString().startsWith("Install 1 Update ("));
		// The check alone fetches no file; downloads begin only on the install click.
		assertTrue("nothing is downloaded before the user installs", server.updates.downloads.isEmpty());

		button(activity).performClick();
		waitFor("install complete", () -> button(activity).getText().toString().equals("Install complete"));

		assertTrue(sdFile("Components/TESTCOMP.component/Info.xml").isFile());
		assertFalse("the new version replaces the installed one", earlier.exists());
		assertNotNull("the component list was reloaded", ComponentList.getInstance().getComponet("TESTCOMP"));
		assertTrue(new File(ApplicationPDB.getComponenLicenses(), "TESTCOMP.xml").isFile());
		assertEquals("my notes", new String(server.updates.uploads.values().iterator().next(), StandardCharsets.UTF_8));
		assertFalse(sdFile("Components/OLD.component").exists());
		// For this install the server is expected to have recorded four completed actions, no
		// failures and a single goodbye.
		assertEquals(4, server.updates.completed.size());
		assertTrue(server.updates.failed.isEmpty());
		assertEquals(1, server.updates.goodbyes.size());
	}

	@Test
	public void cancelDuringDownloadInstallsNothingAndReturnsToCheck() throws Exception {
		// The latch makes the server hold the download open, so the second click lands while it is
		// still in progress. The latch is released only after the screen has returned to its
		// start.
		server.updates.downloadGate = new CountDownLatch(1);
		UpdateActivity activity = checkForUpdates();
		button(activity).performClick();
		waitFor("the download to start", () -> server.updates.downloads.size() == 1
				&& button(activity).getText().toString().equals("Cancel Updates"));

		button(activity).performClick();
		// The install thread must be gone and the button back to "Check for Updates" before the
		// checks, so that nothing was installed and no action was reported.
		waitFor("the screen back at its start", () -> !installThreadAlive()
				&& button(activity).getText().toString().equals("Check for Updates"));
		server.updates.downloadGate.countDown();

		assertFalse(sdFile("Components/TESTCOMP.component").exists());
		assertFalse(new File(ApplicationPDB.getComponenLicenses(), "TESTCOMP.plist").exists());
		assertNull(activity.getListAdapter());
		assertTrue(server.updates.completed.isEmpty());
		assertTrue(server.updates.uploads.isEmpty());
		assertTrue(server.updates.goodbyes.isEmpty());
	}

	@Test
	public void refusedConnectionEndsInTheScreensError() throws Exception {
		// The server is stopped before the screen opens, so the check the screen makes at once
		// finds nothing listening.
		server.stop();
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());

		assertEquals("Not available connect to server.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Check for Updates", button(activity).getText().toString());
		assertFalse(installThreadAlive());
	}

	@Test
	public void performRpcReportsItsResultAndKeepsTheCauseOfAFailure() throws Exception {
		// The delegate gives a handler only for target "reader", and that handler always returns
		// 5; target "missing" gets none.
		UpdateEnvironment.getSharedUpdateEnvironment().delegate = id -> "reader".equals(id) ? (code, data, result, err) -> 5 : null;
		String reply = "<updates><phase name=\"Housekeeping\"><perform-rpc uuid=\"r1\">"
				+ "<rpc uuid=\"rpc1\" action-code=\"7\" report-result=\"yes\"><iphone-target target=\"reader\"/></rpc>"
				+ "<rpc uuid=\"rpc2\" action-code=\"8\"><iphone-target target=\"missing\"/></rpc>"
				+ "</perform-rpc></phase></updates>";
		ActionItem rpcs = firstPhase(reply).getActions().get(0);

		// perform is false because rpc2's target has no handler, yet rpc1 still runs. Its result 5
		// is posted since it asks for a report, and rpc2's failure is kept as the one error.
		assertFalse(rpcs.perform());

		assertEquals(1, server.updates.rpcResults.size());
		assertTrue(server.updates.rpcResults.get(0).contains("uuid=\"rpc1\" result=\"5\""));
		assertEquals(1, rpcs.errors_.size());
		assertNotNull(rpcs.errors_.get(0));
	}

	/** Opens the screen, which checks at once; the user declines the offered login. */
	private UpdateActivity checkForUpdates() throws Exception {
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		waitFor("the install button", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The "No Account" dialog is declined whenever it shows, so the check goes on without
			// a login; the wait ends once the button offers to install.
			if (dialog != null && dialog.isShowing() && "No Account".equals(shadowOf(dialog).getTitle().toString()))
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			return button(activity).getText().toString().startsWith("Install ");
		});
		return activity;
	}

	private static Button button(UpdateActivity activity) {
		return (Button) activity.findViewById(R.id.ButtonCheckForUpdates);
	}

	/**
	 * The install work runs on a thread named "InstallUpdates", found here by scanning every
	 * thread by name.
	 */
	private static boolean installThreadAlive() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("InstallUpdates") && thread.isAlive())
				return true;
		return false;
	}
}
