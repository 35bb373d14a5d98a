/*
 * Places one styled Button for a calculator control inside the activity's content view, sized from
 * the control's width and margin percentages.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

import zalnorix.cpha.activity.R;

 public class CalculatorButtonView extends AbstractView
    {
        public Button but;

        public CalculatorButtonView(CalculatorDocumentActivity main, CalculatorDocument.Control c)
        {
            super(main, c);
            but = new Button(main);
            but.setTextColor(Color.BLACK);
            but.setTextSize(16.0F);
            but.setPadding(5, 0, 5, 0);
            but.setBackgroundResource(R.drawable.button_selector);

            // The button is added here without a size; layoutWithViewController gives it its size
            // and position later.
            main.contentView.addView(but);
        }

        @Override
        public void layoutWithViewController(CalculatorDocumentActivity main)
        {
            // Width is a percent of the activity width, and each margin is a percent of that:
            // width 320 with GetWidth 50, LWidth 10 and RWidth 5 gives 160, 16 and 8, so the
            // button is 136 wide at cursor.x + 16. Integer division truncates each step.
            int fullwidth = control.GetWidth()*main.width/100;
	        int left = control.GetLWidth()*fullwidth/100;
	        int right= control.GetRWidth()*fullwidth/100;
	        fullwidth -= left+right;

            // The height spans GetHeight rows less 8, and the top sits 2 below the cursor.
            AbsoluteLayout.LayoutParams params =
                new AbsoluteLayout.LayoutParams(
                    fullwidth,
                    main.rowHeight*control.GetHeight() - 4*2,
                    main.cursor.x+left,
                    main.cursor.y + 2
                    );
            but.setLayoutParams(params);
        }

        @Override
        public void moveBy(int right, int down)
        {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)but.getLayoutParams();
            params.x += right;
            params.y += down;
        }
    };
