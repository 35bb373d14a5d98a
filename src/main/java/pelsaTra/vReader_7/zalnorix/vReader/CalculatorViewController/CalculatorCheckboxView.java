/*
 * Places a CheckBox for a calculator control and widens it to the activity's checkbox side when
 * the control's percentages leave too little room.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.widget.AbsoluteLayout;
import android.widget.CheckBox;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorCheckboxView extends AbstractView
{
    public CheckBox check;

    public CalculatorCheckboxView(CalculatorDocumentActivity main, CalculatorDocument.Control c)
    {
        super(main, c);
        check = new CheckBox(main);
        main.contentView.addView(check);
    }

    @Override
    public void layoutWithViewController(CalculatorDocumentActivity main)
    {
        int fullwidth = control.GetWidth()*main.width/100;
	    int left = control.GetLWidth()*fullwidth/100;
	    int right= control.GetRWidth()*fullwidth/100;
	    int width = fullwidth - (left+right);

        // Widen to fit the checkbox, shrinking the right margin.
        if (width < main.checkboxSide)
        {
            // Only the right margin is given up, never the left, so the box grows by at most
            // right.
            int deltaW = Math.min(main.checkboxSide-width, right);
            width += deltaW;

            // The remaining right margin is written back to the control as a percent of fullwidth.
            // For example, fullwidth 60, left 10, right 20 and side 40 give width 30 and deltaW
            // 10, and RWidth becomes 10*100/60 = 16. Later layouts start from the new margin.
            int deltaR = (right-deltaW)*100/fullwidth;
            control.SetRWidth(deltaR);
        }
        AbsoluteLayout.LayoutParams params =
            new AbsoluteLayout.LayoutParams(
                    width,
                    main.checkboxSide,
                    main.cursor.x+left,
                    main.cursor.y + 2
                );
        check.setLayoutParams(params);
    }
    @Override
    public void moveBy(int right, int down)
    {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)check.getLayoutParams();
        params.x += right;
        params.y += down;
    }

};
