/*
 * Scrolls to a stored position when a flip animation ends and, if asked, notifies a handler.
 * Callers set scrollToPositionX, scrollToPositionY and callHandler before startAnimation. The
 * values are copied at that moment, so later changes do not affect an animation already running.
 */
package jReader.controls;

import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * The scrolled container holding the two page panels of the flipper. When a flip animation ends
 * it scrolls to the target stored before the animation and, for a committed flip, tells
 * handelgetViewState so the new page becomes the current one.
 */
public class JReaderTemplateContainer extends RelativeLayout {
	public Handler handelgetViewState;
	public boolean callHandler;
	public int scrollToPositionX;
	public int scrollToPositionY;

	public JReaderTemplateContainer(Context context) {
		super(context);
	}

	@Override
	public void startAnimation(Animation animation) {
		final int toX = scrollToPositionX;
		final int toY = scrollToPositionY;
		final boolean toCallHandler = callHandler;
		// Replaces any listener already set on the animation.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The scroll waits until the animation ends, so the jump to the target panel
				// happens only once the animation is done.
				scrollTo(toX, toY);
				if (toCallHandler && handelgetViewState != null) {
					// An empty message 0 is sent only when callHandler was set at start and a
					// handler is attached.
					handelgetViewState.sendEmptyMessage(0);
				}
			}
		});
		super.startAnimation(animation);
	}
}
