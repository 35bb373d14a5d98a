/*
 * Shows an output control in a web view that grows to fit its rendered content. When the content
 * is taller than the view, the view grows by the difference, and every control listed after this
 * output on page 0 moves down by the same amount. heighttmp holds the height already allowed for.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorWebView extends AbstractView {
	private String lastContent_;
	public resizedWebView view;
	private CalculatorDocumentActivity main;
	
	/**
	 * A WebView that compares its content height with heighttmp on each draw and grows when
	 * needed.
	 */
	public class resizedWebView extends WebView {
		public int heighttmp;
		
		public resizedWebView(Context context) {
			super(context);
		}
		
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// Grow to fit the content and push every control below this output down
			int measuredHeight = (int)(view.getContentHeight() * view.getScale());
			// Example: content 40 high at scale 1.5 measures 60. With heighttmp 40 the delta is
			// 20, so the view grows 20 and later controls move 20 down. A delta of zero or less
			// changes nothing, so the view never shrinks.
			int delta = measuredHeight - heighttmp;
			if(delta > 0) {
				heighttmp += delta;
				resizeBy(0, delta);
				boolean afterOutput = false;
				// Controls are walked in index order. afterOutput becomes true once the output
				// controller whose view is this one is found, and only controls after it are
				// moved.
				for(int i = 0; i < main.controlCount(); ++i) {
					if(afterOutput && main.controlAtIndexOnPage(i, 0) != null) {
						main.controlAtIndexOnPage(i, 0).moveBy(0, delta);
					}
					else if(main.controlAtIndexOnPage(i, 0) != null && main.controlAtIndexOnPage(i, 0).isOutput) {
						OutputController oc = (OutputController)main.controlAtIndexOnPage(i, 0);
						// oc.view is the ControlView and its view is the AbstractView, so this
						// identity test picks out the controller that owns this web view.
						if(oc.view.view == CalculatorWebView.this) {
							afterOutput = true;
						}
					}
				}
			}
		}
		
		protected void onSizeChanged (int w, int h, int ow, int oh) {
			super.onSizeChanged(w, h, ow, oh);
			// After a resize the actual height becomes the new baseline, so the next draw only
			// adds content beyond it.
			this.heighttmp = h;
		}
	}
	
	public void setMyHeight 	() {
		view.heighttmp = view.getHeight();
	}

	public CalculatorWebView(CalculatorDocumentActivity main, Control content) {
		super(main, content);
		this.main = main;
		view = new resizedWebView(main);
		view.setBackgroundColor(android.graphics.Color.WHITE);
		// Making it not focusable keeps focus and the keyboard on the input controls rather than
		// on the output.
		view.setFocusable(false);
		
		main.contentView.addView(view);
	}
	
	public void layoutWithViewController(CalculatorDocumentActivity main) {
		int tl = main.width * control.GetWidth() / 100;
		int llabel = tl * control.GetLWidth() / 100;
		int rlabel = tl * control.GetRWidth() / 100;
		tl = tl - (llabel+rlabel);
		
		view.
			setLayoutParams
			(new AbsoluteLayout.LayoutParams(tl, main.rowHeight * control.GetHeight()-(main.spacing*2),main.cursor.x+llabel,main.cursor.y+main.spacing));
	}
	
	public void moveBy(int horizontal, int vertical) {
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
		layoutParams.x += horizontal;
		layoutParams.y += vertical;
	}
	
	public void resizeBy(int horizontal, int vertical) {
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
		layoutParams.width += horizontal;
		layoutParams.height += vertical;
		
		// Unlike moveBy, this sets the params again, and setLayoutParams requests a new layout so
		// the new size is shown.
		view.setLayoutParams(layoutParams);
	}
}
