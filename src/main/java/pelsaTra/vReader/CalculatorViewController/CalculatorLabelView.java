/*
 * Draws a label control as a black text view showing the label's value, placed between the
 * control's label areas.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.graphics.Typeface;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.iface.vReader.CalculatorDocument.ControlFlags;
import pelsaTra.iface.vReader.CalculatorDocument.Labelbox;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorLabelView extends AbstractView {
	private TextView label;
	
	public CalculatorLabelView(CalculatorDocumentActivity main, Control content) {
		super(main, content);
		
		// Content must be a Labelbox; any other Control type makes this cast throw
		// ClassCastException.
		Labelbox lc = (Labelbox)content;
		
		label = new TextView(main);
		label.setText(lc.GetValue());
		label.setTextColor(android.graphics.Color.BLACK);
		// The body text is bold when the left-label bold flag is set, so one flag styles both this
		// text and a left label built by ControlView.
		if((lc.GetFlags() & ControlFlags.cfLeftLabelBold.i) != 0 ) {
			label.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
		label.setTextSize(14);
		
		main.contentView.addView(label);
	}
	
	public void layoutWithViewController(CalculatorDocumentActivity main) {
		// The text fills the width that remains after both label areas. Example: tl 200 with 10%
		// on each side gives 160 starting at cursor.x+20.
		int tl = main.width * control.GetWidth() / 100;
		int llabel = tl * control.GetLWidth() / 100;
		int rlabel = tl * control.GetRWidth() / 100;
		tl = tl - (llabel+rlabel);

		label.
			setLayoutParams
			(new AbsoluteLayout.LayoutParams(tl, main.rowHeight * control.GetHeight()-(main.spacing*2),main.cursor.x+llabel,main.cursor.y+main.spacing));
	}
	
	public void moveBy(int horizontal, int vertical) {
		// Only the text view moves here. ControlView moves the side labels of the same control.
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)label.getLayoutParams();
		layoutParams.x += horizontal;
		layoutParams.y += vertical;
	}
}
