/*
 * Lays out a numeric decimal edit box followed by two fixed-width buttons for one calculator
 * control, all on the control's row. The constructor creates and styles the three views and adds
 * them to the content view. layoutWithViewController splits the control's width between them, and
 * moveBy shifts all three by the same offset.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.graphics.Color;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

import zalnorix.cpha.activity.R;

public class CalculatorEditTwoButtonView extends AbstractView
    {
        public EditText edit;
        public Button   buttonFirst;
        public Button   buttonSecond;


        public CalculatorEditTwoButtonView(CalculatorDocumentActivity main, CalculatorDocument.Control c)
        {
            super(main, c);

            // The Edit Box
            edit = new EditText(main);
            // The field accepts digits with a decimal point, and the keyboard shows a Done action.
            edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            edit.setTextColor(Color.BLACK);
            edit.setTextSize(14.0F);

            // The Buttons.
            buttonFirst = new Button(main);
            buttonFirst.setTextColor(Color.BLACK);
            buttonFirst.setTextSize(16.0F);
            buttonFirst.setPadding(0, 0, 0, 0);
            buttonFirst.setBackgroundResource(R.drawable.button_selector);

            buttonSecond = new Button(main);
            buttonSecond.setTextColor(Color.BLACK);
            buttonSecond.setTextSize(11.0F);
            buttonSecond.setPadding(0, 0, 0, 0);
            buttonSecond.setBackgroundResource(R.drawable.button_selector);

            main.contentView.addView(edit);
            main.contentView.addView(buttonFirst);
            main.contentView.addView(buttonSecond);
        }

        @Override
        public void layoutWithViewController(CalculatorDocumentActivity main)
        {
            int fullwidth = control.GetWidth()*main.width/100;
		    int left = control.GetLWidth()*fullwidth/100;
		    int right= control.GetRWidth()*fullwidth/100;
		    fullwidth -= left+right;

            // The buttons keep these widths whatever the control's size; the edit box takes what
            // is left after both buttons and the two gaps of spaceDP.
            int buttonWidthDP1 = 54;
            int buttonWidthDP2 = 50;
            int spaceDP = 1;
            // Example: 200 left after the margins gives editWidth 200 - (54 + 50 + 2) = 94. The
            // edit box then sits at left, the first button at left + 95 and the second at left +
            // 150, ending at left + 200.
            int editWidth =
                fullwidth-(buttonWidthDP1+buttonWidthDP2+2*spaceDP);

            // The edit box is 4 shorter than the rows it spans and the buttons are 8 shorter; all
            // three start 2 below the cursor.
            AbsoluteLayout.LayoutParams paramsEdit =
                new AbsoluteLayout.LayoutParams(
                    editWidth,
                    main.rowHeight*control.GetHeight() - 2*2,
                    main.cursor.x+left,
                    main.cursor.y + 2
                    );
            edit.setLayoutParams(paramsEdit);

            AbsoluteLayout.LayoutParams params1 =
                new AbsoluteLayout.LayoutParams(
                    buttonWidthDP1,
                    main.rowHeight*control.GetHeight() - 4*2, 
                    main.cursor.x+left+editWidth+spaceDP,
                    main.cursor.y + 2
                    );
            buttonFirst.setLayoutParams(params1);
            AbsoluteLayout.LayoutParams params2 =
                new AbsoluteLayout.LayoutParams(
                    buttonWidthDP2,
                    main.rowHeight*control.GetHeight() - 4*2,
                    main.cursor.x+left+editWidth+buttonWidthDP1+2*spaceDP,
                    main.cursor.y + 2
                    );
            buttonSecond.setLayoutParams(params2);
        }

        @Override
        public void moveBy(int right, int down)
        {
            // Each view's params are shifted in place, so all three must already hold
            // AbsoluteLayout params from a layout pass.
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)edit.getLayoutParams();
            params.x += right;
            params.y += down;
            params = (AbsoluteLayout.LayoutParams)buttonFirst.getLayoutParams();
            params.x += right;
            params.y += down;
            params = (AbsoluteLayout.LayoutParams)buttonSecond.getLayoutParams();
            params.x += right;
            params.y += down;
        }
    };
