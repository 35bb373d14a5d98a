package pelsaTra.vReader.CalculatorViewController;

import android.widget.AbsoluteLayout;
import android.widget.CheckBox;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

/**
 * Draws a control as a checkbox. Before placing the box, it can borrow width from the right label
 * so the box is at least checkboxSide wide.
 */
public class CalculatorCheckboxView extends AbstractView {
	public CheckBox check;
	
	public CalculatorCheckboxView(CalculatorDocumentActivity main, Control content) {
		super(main, content);
		
		check = new CheckBox(main);
		
		main.contentView.addView(check);
	}
	
	public void layoutWithViewController(CalculatorDocumentActivity main) {
		int tl = main.width * control.GetWidth() / 100;
		int llabel = tl * control.GetLWidth() / 100;
		int rlabel = tl * control.GetRWidth() / 100;
		tl = tl - (llabel+rlabel);
		
		// Widen the checkbox toward its minimal side, taking at most the right label's space
		if(tl < main.checkboxSide) {
			int delta = Math.min(main.checkboxSide-tl, rlabel);
			tl += delta;
			rlabel = rlabel - delta;
			// The shrunken right label is stored back as a percentage of the control width.
			// Example: a total of 80, tl 40, rlabel 40 and checkboxSide 48 give delta 8, so tl
			// becomes 48, rlabel 32, and the stored value is 32*100/80 = 40.
			control.SetRWidth(rlabel * 100 / (main.width * control.GetWidth() / 100));
		}
		
		// The height is checkboxSide rather than a multiple of the row height, so the box keeps a
		// fixed size on multi-row controls.
		check.
			setLayoutParams
			(new AbsoluteLayout.LayoutParams(tl, main.checkboxSide,main.cursor.x+llabel,main.cursor.y+main.spacing));
	}
	
	public void moveBy(int horizontal, int vertical) {
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)check.getLayoutParams();
		layoutParams.x += horizontal;
		layoutParams.y += vertical;
	}
}
