/*
 * Pairs a control's main view with optional left and right text labels and places them on the
 * activity's absolute layout, then advances the activity's cursor past the control. A label is
 * created only when its width percentage is positive. The constructor lays everything out at once,
 * so the cursor must already point at this control's slot. moveBy shifts both labels and the
 * wrapped view together.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class ControlView {
	public AbstractView view;
	public TextView leftLabel, rightLabel;

	public ControlView(CalculatorDocumentActivity main, AbstractView view_) {
		super();
		view = view_;
		if (view.control.GetLWidth() > 0) {
			leftLabel = new TextView(main);
			leftLabel.setGravity(Gravity.CENTER_VERTICAL);
			leftLabel.setText(view.control.GetLLabel());
			leftLabel.setTextColor(Color.BLACK);
			// The bold flag is a bit in the control's flags and only changes the typeface.
			if ((view.control.GetFlags() & CalculatorDocument.ControlFlags.cfLeftLabelBold.i) != 0) {
				leftLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			leftLabel.setTextSize(14.0f);
			main.contentView.addView(leftLabel);
		}
		if (view.control.GetRWidth() > 0) {
			rightLabel = new TextView(main);
			rightLabel.setGravity(Gravity.CENTER_VERTICAL);
			rightLabel.setText(view.control.GetRLabel());
			rightLabel.setTextColor(Color.BLACK);
			if ((view.control.GetFlags() & CalculatorDocument.ControlFlags.cfRightLabelBold.i) != 0) {
				rightLabel.setTypeface(Typeface.DEFAULT_BOLD);
			}
			rightLabel.setTextSize(14.0f);
			main.contentView.addView(rightLabel);
		}
		layoutWithViewController(main);
	}

	public void layoutWithViewController(CalculatorDocumentActivity main) {
		// The wrapped view is laid out first, while the cursor is still at the start of the slot,
		// because this method moves the cursor afterwards.
		view.layoutWithViewController(main);

		// Same width formula the wrapped view uses, so the labels and the view share one slot.
		int controlwidth = (main.width * view.control.GetWidth()) / 100;

		// labels get a 2 px margin above and below
		if (leftLabel != null) {
			// Sits at the slot's left edge; with a 160 px slot and 25 percent it is 40 px wide,
			// which matches the view's left offset so the view starts right after it.
			int labelwidth = (controlwidth * view.control.GetLWidth()) / 100;

			leftLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(labelwidth, main.rowHeight
					* view.control.GetHeight() - 2 * 2, main.cursor.x, main.cursor.y + 2));
		}
		if (rightLabel != null) {
			int labelwidth = (controlwidth * view.control.GetRWidth()) / 100;

			// Right-aligned in the slot: x is the slot start plus the slot width minus the label
			// width, and the height spans a single row.
			rightLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(labelwidth, main.rowHeight - 2 * 2, main.cursor.x
					+ controlwidth - labelwidth, main.cursor.y + 2));
		}
		// A new-line control ends the row and calls handleNewline once for each row of its height;
		// otherwise the next control starts right after this slot.
		if ((view.control.GetFlags() & CalculatorDocument.ControlFlags.cfNewLine.i) != 0) {
			for (int i=0; i<view.control.GetHeight(); i++) {
				main.handleNewline();
			}				
			
		} else {
			main.cursor.x += controlwidth;
		}
	}

	public void moveBy(int x, int y) {
		if (leftLabel != null) {
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) leftLabel.getLayoutParams();
			params.x += x;
			params.y += y;
		}
		if (rightLabel != null) {
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) rightLabel.getLayoutParams();
			params.x += x;
			params.y += y;
		}
		view.moveBy(x, y);
	}
}
