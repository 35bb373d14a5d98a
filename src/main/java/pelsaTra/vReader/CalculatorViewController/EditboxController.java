/*
 * Numeric text-entry controller. The control's flags set the starting text, validity and
 * emptiness. When the field loses focus or an editor action fires, the text is parsed into value_
 * with the default locale's number format. A failed parse marks the input empty and leaves
 * validity to valid_when_empty_, and observers are told only while the value is valid.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class EditboxController extends EditableNumericController {

	public EditboxController(CalculatorDocumentActivity main,CalculatorDocument.Control control) {
		super(main,control);
		view = new ControlView(main,new CalculatorEditboxView(main,control));
		CalculatorDocument.Editbox eb = (CalculatorDocument.Editbox) control;
        valid_when_empty_ = ((eb.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i)==0 ? false : true);
        if ((eb.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i)!=0) {
            empty_ = false;
            valid_ = true;
            value_ =  eb.GetValue();
            ((CalculatorEditboxView)view.view).edit.setText(DecimalFormat.getInstance().format(value_));
        } else {
            empty_ = true;
            // With no starting value the field is blank, so it is valid only if the control allows
            // empty input.
            valid_ = valid_when_empty_;
        }
        ((CalculatorEditboxView)view.view).edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) renderValue();
			}
		});
        ((CalculatorEditboxView)view.view).edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				renderValue();
				// Returning false leaves the editor action to its default handling.
				return false;
			}
		});
    }
	private void renderValue () {
		try {
			// NumberFormat.parse reads the leading number and ignores any text after it, so "12x"
			// gives 12, while blank or non-numeric text throws ParseException.
			value_ = DecimalFormat.getInstance().parse(((CalculatorEditboxView)view.view).edit.getText().toString()).doubleValue();
			valid_ = true;
			empty_ = false;
		} catch (ParseException e) {
			value_ = 0.0;
			empty_ = true;
			valid_ = valid_when_empty_;
		}
        if (valid_) {
        	notifyObservers();
        }
	}
}
