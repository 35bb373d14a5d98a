/*
 * Splits each touch stream between the current page view and the page flipper. On ACTION_DOWN it
 * picks the page and decides whether the flipper takes part. A second finger then ends either the
 * flipper's share or the page's share, and every event goes to whichever targets remain.
 */
package jReader.controls;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import jReader.bll.BaseStaticClass;

/**
 * Holds the page flipper and routes the touches: the current page gets every touch (pinch zoom,
 * and panning when zoomed in), the flipper gets the one-finger swipes while the page is not
 * zoomed in. A second finger turns an unlocked swipe into a pinch.
 */
public class JReaderRelativeLayout extends RelativeLayout {
	private View touchPage;
	private boolean toFliper;

	public JReaderRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * Scans the children on every call and returns null when no flipper is a child; the dispatch
	 * then sends nothing to a flipper.
	 */
	private JReaderCustomFliper getFliper() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof JReaderCustomFliper) {
				return (JReaderCustomFliper) getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		JReaderCustomFliper fliper = getFliper();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchPage = null;
			if (BaseStaticClass.currentDocumentPage != null
					&& BaseStaticClass.currentDocumentPage.view instanceof TwoDScrollView) {
				touchPage = BaseStaticClass.currentDocumentPage.view;
			}
			// Example: with the page zoomed in, toFliper is false, so one-finger drags pan the
			// page instead of flipping it.
			toFliper = fliper != null && (touchPage == null || !((TwoDScrollView) touchPage).isZoomed());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (toFliper && fliper != null) {
				if (fliper.gestureRecipient == JReaderCustomFliper.NONE) {
					// no flip locked yet: the gesture becomes a pinch of the page
					sendAction(fliper, ev, MotionEvent.ACTION_UP, false);
					toFliper = false;
				} else if (touchPage != null) {
					// a flip under way keeps the gesture
					sendAction(touchPage, ev, MotionEvent.ACTION_CANCEL, true);
					touchPage = null;
				}
			}
			break;
		}
		if (touchPage != null) {
			dispatchToPage(touchPage, ev);
		}
		if (toFliper && fliper != null) {
			fliper.onTouchEvent(ev);
		}
		// Always true, so this layout keeps receiving the rest of the gesture.
		return true;
	}

	private void sendAction(View target, MotionEvent ev, int action, boolean toPage) {
		MotionEvent copy = MotionEvent.obtain(ev);
		copy.setAction(action);
		if (toPage) {
			dispatchToPage(target, copy);
		} else {
			target.onTouchEvent(copy);
		}
		// Only the copy is recycled; the original event stays with the caller.
		copy.recycle();
	}

	/**
	 * Hands the event to the page in the page's own coordinates.
	 */
	private boolean dispatchToPage(View page, MotionEvent ev) {
		int[] pageLocation = new int[2];
		int[] ownLocation = new int[2];
		page.getLocationOnScreen(pageLocation);
		getLocationOnScreen(ownLocation);
		// Moves coordinates from this layout's frame into the page's: layout at x 0 and page at x
		// 40 give dx -40, so a touch at 100 reaches the page at 60.
		float dx = ownLocation[0] - pageLocation[0];
		float dy = ownLocation[1] - pageLocation[1];
		ev.offsetLocation(dx, dy);
		boolean handled = page.dispatchTouchEvent(ev);
		// Undone because the same event object is then passed to the flipper in this layout's
		// coordinates.
		ev.offsetLocation(-dx, -dy);
		return handled;
	}
}
