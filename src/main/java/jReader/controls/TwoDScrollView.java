/*
 * Pans a zoomed page with one finger and passes every event on to the children. dispatchTouchEvent
 * records the last finger position, and panBy clamps the scroll to the ZoomingLayout's laid-out
 * size. When a gesture that moved ends, it asks the ZoomingLayout to redraw for the new scroll
 * offset.
 */
package jReader.controls;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds one page's ZoomingLayout. While the page is zoomed in, a one-finger drag pans it in both
 * directions inside the page's bounds; every touch still goes on to the page for the pinch.
 */
public class TwoDScrollView extends FrameLayout {
	public ZoomingLayout chaildZooming;
	private float lastX;
	private float lastY;
	private boolean isTracking;
	private boolean isMoved;

	public TwoDScrollView(Context context) {
		super(context);
	}

	/**
	 * Zoomed means the child's layout width exceeds its firstWidth; with no child or no layout
	 * params the answer is false.
	 */
	public boolean isZoomed() {
		return chaildZooming != null && chaildZooming.getLayoutParams() != null
				&& chaildZooming.getLayoutParams().width > chaildZooming.firstWidth;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			isTracking = true;
			isMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// the pinch belongs to the page; panning starts again from the next one-finger move
			isTracking = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getPointerCount() == 1 && isZoomed()) {
				if (isTracking) {
					// A finger moving right by 10 gives dx -10, which scrolls left so the content
					// follows the finger.
					panBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
				}
				lastX = ev.getX();
				lastY = ev.getY();
				// Set here so the first move after a pinch only records a start point instead of
				// jumping.
				isTracking = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// the sharp crop of a zoomed page follows the new scroll position
			if (isMoved && isZoomed()) {
				chaildZooming.invalidateView(getScrollX(), getScrollY(), false);
			}
			isTracking = false;
			isMoved = false;
			break;
		}
		super.dispatchTouchEvent(ev);
		// Returns true whatever the children did, so the gesture keeps arriving.
		return true;
	}

	private void panBy(int dx, int dy) {
		// Example: content 1500 wide in a 1000-wide view gives maxX 500; a child smaller than the
		// view gives 0, so it does not pan.
		int maxX = Math.max(0, chaildZooming.getLayoutParams().width - getWidth());
		int maxY = Math.max(0, chaildZooming.getLayoutParams().height - getHeight());
		int x = Math.min(Math.max(getScrollX() + dx, 0), maxX);
		int y = Math.min(Math.max(getScrollY() + dy, 0), maxY);
		// isMoved is set only when the clamped position really changed, so a drag against an edge
		// does not trigger a redraw.
		if (x != getScrollX() || y != getScrollY()) {
			scrollTo(x, y);
			isMoved = true;
		}
	}
}
