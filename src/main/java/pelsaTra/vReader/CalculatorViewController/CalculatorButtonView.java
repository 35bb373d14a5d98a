/*
 * Draws a control as a single styled button, placed between the control's left and right label
 * areas.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.widget.AbsoluteLayout;
import android.widget.Button;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

import zalnorix.cpha.activity.R;

public class CalculatorButtonView extends AbstractView {
	public Button but;
	
	public CalculatorButtonView(CalculatorDocumentActivity main, Control content) {
		super(main, content);
		
		but = new Button(main);
		but.setTextColor(android.graphics.Color.BLACK);
		but.setTextSize(16);
		but.setBackgroundResource(R.drawable.button_selector);
		but.setPadding(5, 0, 5, 0);

		main.contentView.addView(but);
	}
	
	public void layoutWithViewController(CalculatorDocumentActivity main) {
		// The control's width is a percentage of the screen, and the label widths are percentages
		// of that. Example: width 320 at 50% gives tl 160; a 25% left label gives llabel 40; with
		// no right label the button is 120 wide at cursor.x+40.
		int tl = main.width * control.GetWidth() / 100;
		int llabel = tl * control.GetLWidth() / 100;
		int rlabel = tl * control.GetRWidth() / 100;
		tl = tl - (llabel+rlabel);
		
		but.
			setLayoutParams
			(new AbsoluteLayout.LayoutParams
				(tl, main.rowHeight * control.GetHeight()-(main.spacing*4),main.cursor.x+llabel,main.cursor.y+main.spacing));
	}

	public void moveBy(int horizontal, int vertical) {
		// This edits the AbsoluteLayout params that layoutWithViewController set in place, so
		// layout must have run first.
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)but.getLayoutParams();
		layoutParams.x += horizontal;
		layoutParams.y += vertical;
	}
}
