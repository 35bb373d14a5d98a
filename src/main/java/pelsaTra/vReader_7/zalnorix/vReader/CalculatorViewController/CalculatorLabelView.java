/*
 * Shows a calculator label control's text as a black TextView, bold when the control's flags ask
 * for it. It is placed like the other calculator views, from the control's width and margin
 * percentages.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorLabelView extends AbstractView
    {
        private TextView label;

        public CalculatorLabelView(CalculatorDocumentActivity main, CalculatorDocument.Control c)
        {
            super(main, c);

            // The control passed in must be a Labelbox; any other control type makes this cast
            // throw ClassCastException.
            CalculatorDocument.Labelbox labelControl = (CalculatorDocument.Labelbox)c;

            label = new TextView(main);
            // The text is set once here; layout later only sizes and places the label.
            label.setText(labelControl.GetValue());
            label.setTextColor(Color.BLACK);
            // Bold is chosen by testing the cfLeftLabelBold bit of the flags; any other bits leave
            // the default typeface.
            if (0 != (labelControl.GetFlags() & CalculatorDocument.ControlFlags.cfLeftLabelBold.i))
            {
                label.setTypeface(Typeface.DEFAULT_BOLD);
            }
            label.setTextSize(14.0F);
            main.contentView.addView(label);
        }

        @Override
        public void layoutWithViewController(CalculatorDocumentActivity main)
        {
            int fullwidth = control.GetWidth()*main.width/100;
	        int left = control.GetLWidth()*fullwidth/100;
	        int right= control.GetRWidth()*fullwidth/100;
	        // fullwidth now holds the label's width with both margins removed.
	        fullwidth -= left+right;
	

            AbsoluteLayout.LayoutParams params =
                new AbsoluteLayout.LayoutParams(
                    fullwidth,
                    main.rowHeight*control.GetHeight() - 2*2,
                    main.cursor.x+left,
                    main.cursor.y + 2
                    );
            label.setLayoutParams(params);
        }

        @Override
        public void moveBy(int right, int down)
        {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)label.getLayoutParams();
            params.x += right;
            params.y += down;
        }
    };
