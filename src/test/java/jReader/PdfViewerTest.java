/*
 * Drives the PDF viewer the way a reader reaches it. Setup writes a sample component holding one
 * issue PDF, opens the issue list, taps its first row and starts the viewer with the intent that
 * tap produced. The viewer keeps its state in BaseStaticClass fields (current page, page flipper,
 * thumbnail items, worker threads), so every check reads those statics and polls until background
 * rendering has filled them. Page IDs count from 0 while the on-screen label counts from 1, and
 * pages are told apart by the JReaderSample.PAGE_COLORS values sampled from their bitmaps.
 * Teardown runs the lifecycle down and joins the workers before the statics are reused.
 */
package jReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jReader.activity.JReaderActivity;
import jReader.activity.PdfViewer;
import jReader.bll.BaseStaticClass;
import jReader.bll.DocumentPage;
import jReader.controls.JReaderMenuItem;
import jReader.controls.ZoomingLayout;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import zalnorix.cpha.activity.R;

/**
 * The viewer opened from the issue list: pages, flips, spreads, zoom and the thumbnail menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewerTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * Kept as the controller so teardown can run pause, stop and destroy on this same viewer.
	 */
	private ActivityController<PdfViewer> viewer;
	private JReaderActivity list;
	/**
	 * The exact intent the list started; the library test hands it back to the list with
	 * receiveResult so the result matches that request.
	 */
	private Intent open;

	@Before
	public void openViewer() throws Exception {
		File component = temp.newFolder("jReaderIssues");
		JReaderSample.writeComponent(component, 18765);
		JReaderSample.writePdf(new File(component, "PDF/" + JReaderSample.ISSUE_OLD + "/document.pdf"));
		// The list finds the component folder through this extra.
		Intent start = new Intent().putExtra("componentPath", component.getAbsolutePath());
		list = Robolectric.buildActivity(JReaderActivity.class, start).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.list);
		// The adapter is filled off the main thread, so no row can be built until it appears.
		JReaderSample.waitFor(() -> listView.getAdapter() != null);
		View row = listView.getAdapter().getView(0, null, listView);
		listView.performItemClick(row, 0, 0);

		// The shadow only records the started intent and removes it from its queue, so the viewer
		// is built from it by hand on the next line.
		open = shadowOf(list).getNextStartedActivity();
		viewer = Robolectric.buildActivity(PdfViewer.class, open).setup();
		// The first page renders in the background, so each test starts only once page 0 is fully
		// built.
		waitForCurrentPage(0);
	}

	@After
	public void closeViewer() throws InterruptedException {
		// Torn down in the order Android uses; each join below waits at most ten seconds and
		// returns without failing on timeout.
		viewer.pause().stop().destroy();
		// the viewer's worker threads finish before the next test starts
		for (Thread worker : new Thread[] { BaseStaticClass.threadReleseResourses, BaseStaticClass.threadGetBigViews,
				BaseStaticClass.threadGetBigConvertedViews, BaseStaticClass.threadGetThumblImages })
			if (worker != null)
				worker.join(10000);
	}

	private static void waitForCurrentPage(final int pageID) throws InterruptedException {
		// The page ID alone is not enough: the layout and view are set later by the render, and
		// the helpers below dereference both.
		JReaderSample.waitFor(() -> BaseStaticClass.currentDocumentPage != null
				&& BaseStaticClass.currentDocumentPage.pageID == pageID
				&& BaseStaticClass.currentDocumentPage.zoomingLayout != null
				&& BaseStaticClass.currentDocumentPage.view != null);
	}

	private static Bitmap pageBitmap(DocumentPage page) {
		// The displayed bitmap is stored as the tag of the background image view; the cast fails
		// if anything else is tagged there.
		return (Bitmap) page.zoomingLayout.imageBG.getTag();
	}

	private String label() {
		// Reads "1" for page ID 0 in portrait and "2 / 3" for a spread in landscape.
		return ((TextView) viewer.get().findViewById(R.id.TextViewMessage)).getText().toString();
	}

	private static MotionEvent touch(long down, int action, float... xy) {
		// Coordinates come as x,y pairs, so four floats give two pointers and an odd last value is
		// dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer IDs follow the pair order, so the second pair is pointer 1, matching the
			// pointer index the pinch encodes in its action.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Every event of one gesture shares the down time passed in, while the event time is now;
		// meta state, buttons, device, edge flags, source and flags are zero and both precisions
		// 1.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static View touchLayer() {
		// Gestures go to the flipper's parent, which gets touches before the page views do.
		return (View) BaseStaticClass.pageFliper.getParent();
	}

	@Test
	public void showsFirstPageAndSwipeFlipsToSecond() throws Exception {
		Bitmap first = pageBitmap(BaseStaticClass.currentDocumentPage);
		assertEquals(JReaderSample.PAGE_COLORS[0], first.getPixel(first.getWidth() / 2, first.getHeight() / 2));
		assertEquals("1", label());

		// A leftward drag on one line: down at x 250, moves at 240, 210 and so on to 60 in
		// 30-pixel steps, up at 60, which should turn to the next page.
		View layer = touchLayer();
		long down = SystemClock.uptimeMillis();
		layer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 250, 200));
		for (int x = 240; x >= 60; x -= 30)
			layer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x, 200));
		layer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 60, 200));
		waitForCurrentPage(1);

		Bitmap second = pageBitmap(BaseStaticClass.currentDocumentPage);
		assertEquals(JReaderSample.PAGE_COLORS[1], second.getPixel(second.getWidth() / 2, second.getHeight() / 2));
		assertTrue("a landscape page is shown in its own frame", second.getWidth() > second.getHeight());
		assertEquals("2", label());
	}

	/** Clicks the next or previous button and waits until the flip and the page releases are done. */
	private void flipWithButton(int buttonId, int pageID) throws InterruptedException {
		viewer.get().findViewById(buttonId).performClick();
		waitForCurrentPage(pageID);
		// Runs the work the flip posted to the main thread, which may start the release thread
		// joined below.
		shadowOf(Looper.getMainLooper()).idle();
		if (BaseStaticClass.threadReleseResourses != null)
			BaseStaticClass.threadReleseResourses.join(10000);
		// Idled again so anything the release thread posted back is done before the caller checks
		// the pages.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertStillLoaded(DocumentPage page) {
		// A released neighbour would have no view or a recycled bitmap.
		assertNotNull(page.view);
		assertFalse(pageBitmap(page).isRecycled());
	}

	@Test
	public void buttonsFlipOnePageAndKeepThePageJustLeftLoaded() throws Exception {
		flipWithButton(R.id.ImageButton01_next, 1);
		// After pages 0, 1 and 2, page 1 sits on the flipper's left and must not have been freed.
		flipWithButton(R.id.ImageButton01_next, 2);
		assertEquals(1, BaseStaticClass.pageFliper.pLeft.pageID);
		assertStillLoaded(BaseStaticClass.pageFliper.pLeft);

		// Going back shows page ID 1, labelled "2", with page 2 now the right neighbour.
		flipWithButton(R.id.ImageButton01_previus, 1);
		assertEquals(2, BaseStaticClass.pageFliper.pRight.pageID);
		assertStillLoaded(BaseStaticClass.pageFliper.pRight);
		assertEquals("2", label());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsSpreadOfLeftAndRightPage() throws Exception {
		// In landscape the current page holds two pages, ID 1 on the left half and ID 2 on the
		// right, sampled at a quarter and three quarters of the width.
		viewer.get().findViewById(R.id.ImageButton01_next).performClick();
		waitForCurrentPage(1);

		Bitmap spread = pageBitmap(BaseStaticClass.currentDocumentPage);
		int middle = spread.getHeight() / 2;
		assertEquals(JReaderSample.PAGE_COLORS[1], spread.getPixel(spread.getWidth() / 4, middle));
		assertEquals(JReaderSample.PAGE_COLORS[2], spread.getPixel(spread.getWidth() * 3 / 4, middle));
		assertEquals("2 / 3", label());
	}

	@Test
	public void pinchZoomsAndRendersSharperPage() throws Exception {
		final ZoomingLayout page = BaseStaticClass.currentDocumentPage.zoomingLayout;
		int firstWidth = page.firstWidth;
		View layer = touchLayer();
		// Fingers start 40 pixels apart (140 and 180) and end 80 apart (120 and 200), so twice the
		// distance should give twice the width.
		long down = SystemClock.uptimeMillis();
		layer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 140, 200));
		// Pointer index 1 is encoded in the action bits, making this the second finger going down;
		// the matching POINTER_UP lifts it before the first finger's UP.
		layer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 200, 180, 200));
		layer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 120, 200, 200, 200));
		layer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 200, 200, 200));
		layer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 120, 200));

		assertEquals(2 * firstWidth, page.getLayoutParams().width);
		// The layout width is set at once, but the sharper bitmap is rendered on a worker and must
		// be polled for.
		JReaderSample.waitFor(() -> page.zoomSacaledBitmap != null);
		assertTrue(page.largeSacaledBitmap.getWidth() > pageBitmap(BaseStaticClass.currentDocumentPage).getWidth());
		assertEquals(JReaderSample.PAGE_COLORS[0], page.zoomSacaledBitmap.getPixel(10, 10));
		// The pinch must not count as a swipe, so the page ID stays 0.
		assertEquals(0, BaseStaticClass.currentDocumentPage.pageID);
	}

	@Test
	public void doubleTapZoomsInAndBackOut() throws Exception {
		final ZoomingLayout page = BaseStaticClass.currentDocumentPage.zoomingLayout;
		int firstWidth = page.firstWidth;
		long down = SystemClock.uptimeMillis();
		// Called directly rather than through touch dispatch; the first tap doubles the width and
		// the second restores it.
		page.onDoubleTap(touch(down, MotionEvent.ACTION_DOWN, 140, 200));
		assertEquals(2 * firstWidth, page.getLayoutParams().width);
		// The zoomed render finishes before zooming out, so the second tap does not run alongside
		// it.
		JReaderSample.waitFor(() -> page.largeSacaledBitmap != null);

		page.onDoubleTap(touch(down, MotionEvent.ACTION_DOWN, 140, 200));
		assertEquals(firstWidth, page.getLayoutParams().width);
		assertEquals(firstWidth, page.imageBG.getLayoutParams().width);
		assertNull("the background is no longer drawn at the double size", page.imageBG.getAnimation());
	}

	@Test
	public void libraryButtonClosesViewerAndIssueList() {
		viewer.get().findViewById(R.id.ImageButton01_Lib).performClick();
		assertTrue(viewer.get().isFinishing());

		// The list is expected to finish once the viewer's request comes back with RESULT_OK.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		assertTrue(list.isFinishing());
	}

	@Test
	public void thumbnailMenuShowsPagesAndOpensOne() throws Exception {
		viewer.get().findViewById(R.id.ImageButton01_thumbnails).performClick();
		assertEquals(View.VISIBLE, viewer.get().findViewById(R.id.RelativeMenyPanel).getVisibility());
		// Menu items are indexed by page ID, so index 1 is the thumbnail of page ID 1.
		final JReaderMenuItem second = BaseStaticClass.menuItems.get(1);
		// Thumbnails load in the background, so both the gallery view and its drawable must be
		// set.
		JReaderSample.waitFor(() -> second.gallaryView != null && ((ImageView) second.gallaryView).getDrawable() != null);
		// Each thumbnail is written to a file as well as shown.
		assertTrue(new File(BaseStaticClass.getPathToThumbl(1)).exists());
		assertEquals(JReaderSample.PAGE_COLORS[1], second.imgBitmap.getPixel(second.imgBitmap.getWidth() / 2, second.imgBitmap.getHeight() / 2));

		Gallery gallery = (Gallery) viewer.get().findViewById(R.id.GalleryMenu);
		// Choosing a thumbnail opens its page and closes the menu panel.
		gallery.performItemClick(second.gallaryView, 1, 1);
		waitForCurrentPage(1);
		assertEquals(View.GONE, viewer.get().findViewById(R.id.RelativeMenyPanel).getVisibility());
	}
}
