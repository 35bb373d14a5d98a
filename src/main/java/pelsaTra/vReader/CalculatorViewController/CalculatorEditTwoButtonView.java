/*
 * Draws a control as a numeric edit box followed by two buttons on one line. The constructor
 * creates and styles all three widgets and adds them to the page. layoutWithViewController gives
 * the buttons fixed widths and leaves the rest of the width to the edit box. moveBy shifts all
 * three widgets together so they stay aligned.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

import zalnorix.cpha.activity.R;

public class CalculatorEditTwoButtonView extends AbstractView {
	public EditText edit;
	public Button buttonFirst;
	public Button buttonSecond;
	
	public CalculatorEditTwoButtonView(CalculatorDocumentActivity main, Control content) {
		super(main, content);
		
		/** Init the edit box */
		{
			edit = new EditText(main);
			edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// Decimal number input with a Done action: the keyboard offers digits and a decimal
			// point, and closes instead of moving to the next field.
			edit.setInputType(
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_CLASS_NUMBER);
			
			edit.setTextColor(android.graphics.Color.BLACK);
			edit.setTextSize(14);
		}
		
		/** Init the first button */
		{
			buttonFirst = new Button(main);
			buttonFirst.setTextColor(android.graphics.Color.BLACK);
			buttonFirst.setTextSize(16);
			buttonFirst.setPadding(0, 0, 0, 0);
			buttonFirst.setBackgroundResource(R.drawable.button_selector);
		}
		
		/** Init the second button */
		{
			buttonSecond = new Button(main);
			buttonSecond.setTextColor(android.graphics.Color.BLACK);
			// The second button uses smaller text than the first, which suits its narrower fixed
			// width of 50 set in layout.
			buttonSecond.setTextSize(11);
			buttonSecond.setPadding(0, 0, 0, 0);
			buttonSecond.setBackgroundResource(R.drawable.button_selector);
		}
		
		main.contentView.addView(edit);
		main.contentView.addView(buttonFirst);
		main.contentView.addView(buttonSecond);
	}
	
	public void layoutWithViewController(CalculatorDocumentActivity main) {
		int tl = main.width * control.GetWidth() / 100;
		int llabel = tl * control.GetLWidth() / 100;
		int rlabel = tl * control.GetRWidth() / 100;
		tl = tl - (llabel+rlabel);
		
		// Only the edit box stretches. Example: tl 300 gives 300 - 54 - 50 - 2 = 194. Only a tl
		// above 106 leaves the edit box a positive width.
		int buttonFirstWidth = 54;
		int buttonSecondWidth = 50;
		int spaceWidth = 1;
		int editWidth = tl - buttonFirstWidth - buttonSecondWidth - spaceWidth*2;
		
		// The edit box subtracts two spacings from its height and the buttons subtract four, so
		// with the same top edge the buttons end two spacings higher.
		edit.
			setLayoutParams
			(new AbsoluteLayout.LayoutParams
				(editWidth, main.rowHeight * control.GetHeight()-(main.spacing*2),
				 main.cursor.x+llabel,main.cursor.y+main.spacing));
		
		buttonFirst.
			setLayoutParams
			(new AbsoluteLayout.LayoutParams
				(buttonFirstWidth, main.rowHeight * control.GetHeight()-(main.spacing*4),
				 main.cursor.x+llabel+editWidth+spaceWidth,main.cursor.y+main.spacing));
		
		// The second button starts after the edit box, the first button and two one-pixel gaps.
		buttonSecond.
			setLayoutParams
			(new AbsoluteLayout.LayoutParams
				(buttonSecondWidth, main.rowHeight * control.GetHeight()-(main.spacing*4),
				 main.cursor.x+llabel+editWidth+buttonFirstWidth+spaceWidth*2,
				 main.cursor.y+main.spacing));
	}
	
	public void moveBy(int horizontal, int vertical) {
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)edit.getLayoutParams();
		layoutParams.x += horizontal;
		layoutParams.y += vertical;
		
		layoutParams = (AbsoluteLayout.LayoutParams)buttonFirst.getLayoutParams();
		layoutParams.x += horizontal;
		layoutParams.y += vertical;
		
		layoutParams = (AbsoluteLayout.LayoutParams)buttonSecond.getLayoutParams();
		layoutParams.x += horizontal;
		layoutParams.y += vertical;
	}
}
