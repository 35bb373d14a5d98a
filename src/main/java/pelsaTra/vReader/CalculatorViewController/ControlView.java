/*
 * Wraps one control widget with optional left and right text labels and places all of them at the
 * page cursor. When the constructor lays them out, it advances the cursor either along the row or
 * down by the control's row count. moveBy shifts the labels and the wrapped widget together.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument.ControlFlags;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class ControlView {
	public AbstractView view;
	public TextView leftLabel;
	public TextView rightLabel;
	
	public ControlView(CalculatorDocumentActivity main, AbstractView content) {
		view = content;

		// Do we have a left label?
		if(content.control.GetLWidth() > 0) {
			leftLabel = new TextView(main);
			leftLabel.setGravity(Gravity.CENTER_VERTICAL);
			// The label is created only when its width share is above zero. Otherwise leftLabel
			// stays null, and layout and moveBy skip it.
			leftLabel.setText     (content.control.GetLLabel());
			leftLabel.setTextColor(android.graphics.Color.BLACK);
			if((content.control.GetFlags() & ControlFlags.cfLeftLabelBold.i) != 0 ) {
				leftLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			leftLabel.setTextSize  (14);

			main.contentView.addView(leftLabel);
		}

		// Do we have a right label?
		if(content.control.GetRWidth() > 0) {
			rightLabel = new TextView(main);
			rightLabel.setGravity(Gravity.CENTER_VERTICAL);
			rightLabel.setText     (content.control.GetRLabel());
			rightLabel.setTextColor(android.graphics.Color.BLACK);
			if((content.control.GetFlags() & ControlFlags.cfRightLabelBold.i) != 0 ) {
				rightLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			rightLabel.setTextSize  (14);

			main.contentView.addView(rightLabel);
		}

		// The constructor lays out at once, so the page cursor must already be at this control's
		// position when it is built.
		layoutWithViewController(main);
	}

	public void layoutWithViewController(CalculatorDocumentActivity main) {
		// The wrapped view is laid out first because CalculatorCheckboxView can rewrite the right
		// width there. The right label below then reads the updated value.
		view.layoutWithViewController(main);

		int tl = main.width * view.control.GetWidth() / 100;

		if(leftLabel != null) {
			// The left label starts at cursor.x. Example: a control width of 160 with a 25% left
			// label gives a label 40 wide, spanning all the control's rows.
			int ww = tl * view.control.GetLWidth() / 100;
			leftLabel.
				setLayoutParams
				(new AbsoluteLayout.LayoutParams
					(ww, main.rowHeight * view.control.GetHeight()-(main.spacing*2),
							main.cursor.x,main.cursor.y+main.spacing));
		}
		
		if(rightLabel != null) {
			// The right label is aligned to the control's right edge, and its height is one row
			// whatever the control's height. Example: tl 160 and 25% give 40 at cursor.x+120.
			int ww = tl * view.control.GetRWidth() / 100;
			rightLabel.
				setLayoutParams
				(new AbsoluteLayout.LayoutParams
					(ww, main.rowHeight-(main.spacing*2),main.cursor.x+tl-ww,main.cursor.y+main.spacing));
		}

		if((view.control.GetFlags() & ControlFlags.cfNewLine.i) != 0) {
			// Move the insertion point to the next line...
			for(int newlineCounter = 0; newlineCounter < view.control.GetHeight(); ++newlineCounter) {
				// One newline per row the control occupies, so a control three rows high moves the
				// cursor down three rows.
				main.handleNewline();
			}
		}
		else {
			// Put the insertion point to the next control...
			main.cursor.x += tl;
		}
	}

	public void moveBy(int horizontal, int vertical) {
		if(leftLabel != null) {
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)leftLabel.getLayoutParams();
			layoutParams.x += horizontal;
			layoutParams.y += vertical;
		}
		
		if(rightLabel != null) {
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)rightLabel.getLayoutParams();
			layoutParams.x += horizontal;
			layoutParams.y += vertical;
		}
		
		// Labels and the wrapped widget move by the same offsets, so the control's parts stay
		// aligned.
		view.moveBy(horizontal, vertical);
	}
}
