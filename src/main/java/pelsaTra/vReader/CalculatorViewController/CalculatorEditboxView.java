/*
 * Draws a control as a single edit box for decimal numbers. The box fills the width left between
 * the control's label areas and the height of all its rows.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorEditboxView extends AbstractView {
	public EditText edit;
	
	public CalculatorEditboxView(CalculatorDocumentActivity main, Control content) {
		super(main, content);
		
		edit = new EditText(main);
		edit.setTextColor(android.graphics.Color.BLACK);
		edit.setTextSize(14);
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit.setInputType(
			InputType.TYPE_NUMBER_FLAG_DECIMAL |
			InputType.TYPE_CLASS_NUMBER);
		
		main.contentView.addView(edit);
	}
	
	public void layoutWithViewController(CalculatorDocumentActivity main) {
		// Example: width 320 at 50% gives tl 160. With left 25% and right 25%, each label takes
		// 40, so the box gets 80 at cursor.x+40.
		int tl = main.width * control.GetWidth() / 100;
		int llabel = tl * control.GetLWidth() / 100;
		int rlabel = tl * control.GetRWidth() / 100;
		tl = tl - (llabel + rlabel);
		
		edit.
			setLayoutParams
			(new AbsoluteLayout.LayoutParams
				(tl, main.rowHeight * control.GetHeight()-(main.spacing*2),main.cursor.x+llabel,main.cursor.y+main.spacing));
	}
	
	public void moveBy(int horizontal, int vertical) {
		// Both offsets are added to the params set by layoutWithViewController, so this must run
		// after layout.
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)edit.getLayoutParams();
		layoutParams.x += horizontal;
		layoutParams.y += vertical;
	}
}
