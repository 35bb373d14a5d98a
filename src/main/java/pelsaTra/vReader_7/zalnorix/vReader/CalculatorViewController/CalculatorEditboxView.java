/*
 * Places one numeric edit box for a calculator control, using the control's width percentage less
 * its left and right margin percentages.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.graphics.Color;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorEditboxView extends AbstractView
{
    public EditText edit;

    public CalculatorEditboxView(CalculatorDocumentActivity main, CalculatorDocument.Control c)
    {
        super(main, c);

        edit = new EditText(main);
        edit.setTextColor(Color.BLACK);
        edit.setTextSize(14.0F);
        // Decimal number input, with a Done key on the keyboard.
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        main.contentView.addView(edit);
    }

    @Override
    public void layoutWithViewController(CalculatorDocumentActivity main)
    {
        // Example: width 300 with GetWidth 100 gives 300; LWidth 20 and RWidth 0 take 60, so the
        // box is 240 wide at cursor.x + 60.
        int fullwidth = control.GetWidth()*main.width/100;
	    int left = control.GetLWidth()*fullwidth/100;
	    int right= control.GetRWidth()*fullwidth/100;
	    fullwidth -= left+right;

        // The height covers the control's rows less 4, and the top sits 2 below the cursor row.
        AbsoluteLayout.LayoutParams params =
            new AbsoluteLayout.LayoutParams(
                    fullwidth,
                    main.rowHeight*control.GetHeight() - 2*2,
                    main.cursor.x+left,
                    main.cursor.y + 2
                );
        edit.setLayoutParams(params);
    }

    @Override
    public void moveBy(int right, int down)
    {
        // Moves the existing params in place, so layoutWithViewController must have set them
        // first.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)edit.getLayoutParams();
        params.x += right;
        params.y += down;
    }

};
