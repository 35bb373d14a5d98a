/*
 * Runs the zalnorix_2 home screen under Robolectric to see what happens when a component is
 * opened. A grid tap on a component without a certificate ends in an error dialog and a locked
 * flag. Each direct reader, when asked to run a child, starts its own activity. Both tests call
 * agreedBefore() and install their components before the activity is built, so its first load
 * finds them.
 */
package zalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pelsaTra.vReader.SampleBook;
import jReader.activity.JReaderActivity;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.cpha.activity.zalnorix_2;

@RunWith(RobolectricTestRunner.class)
public class LauncherLockTest extends LauncherTestBase {

	@Test
	public void aLockedComponentIsRefused() throws Exception {
		agreedBefore();
		installComponent("book1", "Sample Book", "4", "vReader", true);
		zalnorix_2 activity = Robolectric.buildActivity(zalnorix_2.class).setup().get();
		GridView grid = waitForGrid(activity);

		// The tap uses a freshly created item view at position 0; idling the main looper then runs
		// the click handling and shows whatever dialog it raises.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		// no certificate ships, so the signature check refuses before any reader starts
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error Message", shadowOf(refusal).getTitle().toString());
		// Item views carry their Component as the tag, and the refusal leaves flagLocked set on
		// it.
		assertTrue(((Component) grid.getAdapter().getView(0, null, grid).getTag()).flagLocked);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void eachReaderKindStartsItsScreenForTheChild() throws Exception {
		agreedBefore();
		SampleBook.create(installComponent("book1", "Sample Book", "4", "vReader", true));
		pelsaTra.vReader_7.SampleBook.create(installComponent("book7", "Sample Book 7", "4", "vReader_7", true), 6);
		installComponent("issues1", "Sample Issues", "4", "jReader", false);
		zalnorix_2 activity = Robolectric.buildActivity(zalnorix_2.class).setup().get();
		waitForGrid(activity);
		// Without a context this returns the list the activity has already loaded.
		ComponentList list = ComponentList.getInstance();

		// Everything from Activities. onward is cut away, so any activity in the reader's package
		// passes; for example, pelsaTra.vReader.Activities.Foo becomes pelsaTra.vReader.
		assertEquals("pelsaTra.vReader.", startedBy(list, "vReader", "book1", activity).getComponent().getClassName().replaceAll("Activities\\..*", ""));
		assertEquals("pelsaTra.vReader_7.zalnorix.vReader.",
				startedBy(list, "vReader_7", "book7", activity).getComponent().getClassName().replaceAll("Activities\\..*", ""));
		Intent jReader = startedBy(list, "jReader", "issues1", activity);
		assertEquals(JReaderActivity.class.getName(), jReader.getComponent().getClassName());
		// The jReader child's folder reaches the reader as the componentPath extra.
		assertEquals(list.getComponet("issues1").componentPath, jReader.getStringExtra("componentPath"));
	}

	/** The reader a direct component starts for one of its children, behind the lock check. */
	private static Intent startedBy(ComponentList list, String reader, String child, Activity host) {
		((DirectComponent) list.getComponet(reader)).runChaildComponent(list.getComponet(child), host);
		// Robolectric removes the intent it returns, so each call sees only the activity this run
		// started.
		return shadowOf(host).getNextStartedActivity();
	}
}
