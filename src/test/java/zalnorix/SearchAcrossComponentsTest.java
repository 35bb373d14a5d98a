/*
 * Checks searching across installed components. A sample book is installed and the home grid is
 * loaded first, so the component list holds it. A query in SearchActivity then lists a hit count
 * for each component, and picking the book opens SerchRezaltActivity with its hits. Searches
 * finish off the main thread, so the helpers clear the list adapter and the last toast, then poll
 * until one of them appears. A hit is opened once through the tap, which meets the lock check, and
 * once through the vReader DirectComponent directly. A second test checks that a double tap counts
 * the hits once.
 */
package zalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pelsaTra.vReader.SampleBook;
import pelsaTra.vReader.vReaderSearchResult;
import zalnorix.activity.SearchActivity;
import zalnorix.activity.SerchRezaltActivity;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.cpha.activity.R;
import zalnorix.cpha.activity.zalnorix_2;

@RunWith(RobolectricTestRunner.class)
public class SearchAcrossComponentsTest extends LauncherTestBase {

	private static void search(SearchActivity activity, String text) throws InterruptedException {
		((EditText) activity.findViewById(R.id.searchLayout_EditText_Search)).setText(text);
		// The adapter and the toast are both cleared first, so the polling below ends only on this
		// search's own result and not on one left over.
		ShadowToast.reset();
		activity.getListView().setAdapter(null);
		// The click handler is called directly with a null view.
		activity.SearchOnClick(null);
		// The same 10-second bound as waitForGrid; a toast also ends the wait, so a search that
		// reports through a toast does not run out the full time.
		for (int i = 0; i < 200 && activity.getListView().getAdapter() == null && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static View row(ListView list, int position) {
		// A new row view is built for each call, since convertView is null.
		return list.getAdapter().getView(position, null, list);
	}

	/** The search screen, opened after the home grid has loaded an installed sample book. */
	private static SearchActivity searchScreenBesideABook() throws Exception {
		agreedBefore();
		// SampleBook.create fills the folder installComponent returns, so the book has content to
		// search.
		SampleBook.create(installComponent("book1", "Sample Book", "4", "vReader", true));
		zalnorix_2 home = Robolectric.buildActivity(zalnorix_2.class).setup().get();
		waitForGrid(home);
		// The search screen is built only after the grid has loaded, so the component list already
		// holds the book.
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	@Test
	public void aSearchFindsAWordInABookAndOpensTheHit() throws Exception {
		SearchActivity searchScreen = searchScreenBesideABook();
		search(searchScreen, "resting");
		ListView components = searchScreen.getListView();
		// The row reads the component name with its hit count in brackets: one hit for "resting"
		// gives "Sample Book (1)".
		assertEquals("Sample Book (1)", ((TextView) row(components, 0).findViewById(R.id.text)).getText().toString());
		components.performItemClick(row(components, 0), 0, 0);
		// The click starts SerchRezaltActivity with the book's UniqueID as componentUid, and that
		// intent is used to build the hit screen.
		Intent hits = shadowOf(searchScreen).getNextStartedActivity();
		assertEquals("book1", hits.getStringExtra("componentUid"));
		SerchRezaltActivity hitScreen = Robolectric.buildActivity(SerchRezaltActivity.class, hits).setup().get();
		ListView hitList = hitScreen.getListView();
		assertEquals(1, hitList.getAdapter().getCount());
		vReaderSearchResult hit = (vReaderSearchResult) hitList.getAdapter().getItem(0);
		assertEquals("doc-heart", hit.docRef());

		// tapping the hit runs the lock check: an installed book without a valid licence is refused
		hitList.performItemClick(row(hitList, 0), 0, 0);
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error Message", shadowOf(refusal).getTitle().toString());
		// After the refusal no activity has been started.
		assertEquals(null, shadowOf(hitScreen).getNextStartedActivity());

		// behind the check, the reader opens the hit's document
		Component book = ComponentList.getInstance().getComponet("book1");
		((DirectComponent) ComponentList.getInstance().getComponet("vReader")).runChaildComponentSourchRezalt(book, hitScreen, hit);
		Intent reader = shadowOf(hitScreen).getNextStartedActivity();
		// The class name is also passed as the failure message.
		assertTrue(reader.getComponent().getClassName(), reader.getComponent().getClassName().startsWith("pelsaTra.vReader."));
	}

	/** A double tap on the search button runs one search; its hits count once. */
	@Test
	public void aDoubleTapSearchesOnce() throws Exception {
		SearchActivity searchScreen = searchScreenBesideABook();
		((EditText) searchScreen.findViewById(R.id.searchLayout_EditText_Search)).setText("resting");
		View button = searchScreen.findViewById(R.id.searchLayout_ImageButton_Search);

		for (int tap = 0; tap < 2; tap++) {
			// Raw down and up events at (1,1) go through the button's touch handling, and both
			// taps arrive before the looper is idled once.
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		}
		// the list comes with the first search's result; a second search would end soon after
		for (int i = 0; i < 200 && searchScreen.getListView().getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The extra second and idle give a second search, if one started, time to finish before
		// the results are counted.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		// serchRezalt is static; one entry means the book was recorded once, not once per tap.
		assertEquals(1, SearchActivity.serchRezalt.size());
		ListView components = searchScreen.getListView();
		assertEquals("Sample Book (1)", ((TextView) row(components, 0).findViewById(R.id.text)).getText().toString());
	}
}
