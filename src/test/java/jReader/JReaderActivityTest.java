/*
 * Opens the issue list against a sample component in a temporary folder. The component's download
 * base URL points at a free local port. Tests that download start a StubServer on that port,
 * serving files from temp/server, and the list is driven until the button or the dialog shows the
 * outcome. Because the list fills asynchronously, every check waits through JReaderSample.waitFor.
 */
package jReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jReader.activity.JReaderActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import zalnorix.cpha.activity.R;

/**
 * The issue list as the launcher opens it, and the download of an issue from the local server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JReaderActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private File component;
	private StubServer server;
	private int port;

	@Before
	public void setUp() throws Exception {
		component = temp.newFolder("jReaderIssues");
		// The port must be known before writing the component, since library.plist embeds it in
		// the download URL.
		port = JReaderSample.freePort();
		JReaderSample.writeComponent(component, port);
	}

	@After
	public void tearDown() {
		// Only the download tests start a server, so it can be null here.
		if (server != null)
			server.stop();
	}

	private ListView openList() throws InterruptedException {
		Intent intent = new Intent().putExtra("componentPath", component.getAbsolutePath());
		JReaderActivity activity = Robolectric.buildActivity(JReaderActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// The adapter is set asynchronously, so the list is unusable until this returns.
		JReaderSample.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listShowsBothIssuesOldestFirst() throws Exception {
		// Giving Issue 25 its PDF makes it count as downloaded.
		JReaderSample.writePdf(new File(component, "PDF/" + JReaderSample.ISSUE_OLD + "/document.pdf"));
		ListView list = openList();

		ListAdapter adapter = list.getAdapter();
		// Issue 25 (January 2010) sorts before Issue 26 (April 2010).
		assertEquals(2, adapter.getCount());
		View first = row(list, 0);
		View second = row(list, 1);
		assertEquals("Issue 25", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("Cost of care.", ((TextView) first.findViewById(R.id.description)).getText().toString());
		assertEquals("Issue 26", ((TextView) second.findViewById(R.id.title)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.cover)).getDrawable()).getBitmap());
		// the downloaded issue hides its download button, the other shows it
		assertEquals(View.GONE, first.findViewById(R.id.downloadButton).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.downloadButton).getVisibility());
	}

	@Test
	public void downloadWritesTheIssuePdf() throws Exception {
		// This path is the served root plus files/issues/ISSUE-26/document.pdf, matching the base
		// URL with the uid appended.
		File served = new File(temp.getRoot(), "server/files/issues/" + JReaderSample.ISSUE_NEW + "/document.pdf");
		JReaderSample.writePdf(served);
		server = new StubServer(new File(temp.getRoot(), "server"), port).start();
		ListView list = openList();

		// Row 1 is Issue 26, the one that is not yet downloaded.
		final View button = row(list, 1).findViewById(R.id.downloadButton);
		button.performClick();
		// Gives the confirmation dialog time to show before the latest dialog is read.
		Thread.sleep(300);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button hides only after the download ends, so the bytes compared below are complete.
		JReaderSample.waitFor(() -> button.getVisibility() == View.GONE);

		File pdf = new File(component, "PDF/" + JReaderSample.ISSUE_NEW + "/document.pdf");
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(pdf.toPath()));
	}

	@Test
	public void failedDownloadLeavesNoPdf() throws Exception {
		// The server runs but holds no file for Issue 26, so the download fails.
		server = new StubServer(new File(temp.getRoot(), "server"), port).start();
		ListView list = openList();

		row(list, 1).findViewById(R.id.downloadButton).performClick();
		Thread.sleep(300);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The error dialog's message is the signal that the failure was handled.
		JReaderSample.waitFor(() -> "There were some problems".equals(
				String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		assertFalse(new File(component, "PDF/" + JReaderSample.ISSUE_NEW + "/document.pdf").exists());
	}
}
