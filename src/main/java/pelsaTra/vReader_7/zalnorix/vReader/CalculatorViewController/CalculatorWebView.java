/*
 * Shows an output control's content in a WebView placed at absolute coordinates on the activity's
 * content view, and grows it downward as the content gets taller. Layout computes its box from the
 * control's width percentages and the activity's cursor. When a draw finds the content taller than
 * the tracked height, the view is resized by the difference. Every control after the owning output
 * control on page 0 is then moved down by the same amount. heighttmp holds the height already
 * accounted for, and onSizeChanged and setMyHeight reset it to the real height.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorWebView extends AbstractView {
	private String lastContent_;
	/**
	 * The WebView that is added to the content view; the inner class reads its own content height
	 * and scale through this field.
	 */
	public resizedWebView view;
	private CalculatorDocumentActivity main;
	/**
	 * WebView that remembers the height it has already grown to, so each draw adds only the new
	 * difference.
	 */
	class resizedWebView extends WebView {
		public int heighttmp;

		public resizedWebView(Context context) {
			super(context);
		}

	    @Override 
	    protected void onDraw(Canvas canvas) { 
	        super.onDraw(canvas);

	        // grow to fit the content and push every control below this one down
	        int h = (int)(view.getContentHeight()*view.getScale() -heighttmp); 
	        // Only growth is handled; content that is shorter than the tracked height leaves the
	        // view at its current size.
	        if (h > 0) {
	        	heighttmp += h;
	            resizeBy(0, h);
	            boolean found = false;
	            // Found is set only after the move check, so the owning output controller itself
	            // stays put and only the controls after it shift.
	            for (int i=0; i<main.controlCount(); i++) {
	            	if (found) {
	            		main.controlAtIndexOnPage(i, 0).moveBy(0, h);	            		
	            	} else {
	            		if (main.controlAtIndexOnPage(i, 0).isOutput) {
	            			if (((OutputController)(main.controlAtIndexOnPage(i, 0))).view.view == CalculatorWebView.this) {
	            				found = true;
	            			}
	            		}
	            	}
	            }
	        }
	    } 

	    @Override 
	    protected void onSizeChanged (int w, int h, int ow, int oh) {
	        super.onSizeChanged(w,h,ow, oh);
	        // Any real resize, including one that resizeBy requests, makes the new height the
	        // baseline for the next draw.
	        heighttmp = h;
	    }
	}

	public void setMyHeight() {
		view.heighttmp = view.getHeight();
	}
	
	public CalculatorWebView(CalculatorDocumentActivity main, CalculatorDocument.Control control_) {
		super(main, control_);
		this.main = main;
		this.view = new resizedWebView(main);
		view.setBackgroundColor(Color.WHITE);
		view.setFocusable(false);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

					InputMethodManager in = (InputMethodManager) main
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false lets the WebView still handle the touch after the keyboard is
				// hidden.
				return false;
			}
		});
		main.contentView.addView(view);
	}

	@Override
	public void layoutWithViewController(CalculatorDocumentActivity main) {
		// Example: screen width 320 at 50 percent gives 160; a left label of 25 percent takes 40,
		// so the web view is 120 wide and starts 40 px right of the cursor.
		int controlwidth = (control.GetWidth() * main.width) / 100;
		int leftoffset = (controlwidth * control.GetLWidth()) / 100;
		int rightoffset = (controlwidth * control.GetRWidth()) / 100;
		controlwidth -= leftoffset + rightoffset;

		// 2 px margin above and below
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(controlwidth, main.rowHeight
				* control.GetHeight() - 2 * 2, main.cursor.x + leftoffset, main.cursor.y + 2));

	}

	@Override
	public void moveBy(int x, int y) {
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view
				.getLayoutParams();
		params.x += x;
		params.y += y;
	}

	/**
	 * Grows the box by the given amounts and reapplies the params so the next layout pass uses the
	 * new size.
	 */
	public void resizeBy(int x, int y) {
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view
				.getLayoutParams();
		params.width += x;
		params.height += y;
		view.setLayoutParams(params);
	}
}
