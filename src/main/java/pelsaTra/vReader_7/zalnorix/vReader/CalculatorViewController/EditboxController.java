/*
 * Numeric text-field input: the value is parsed from the edit text with the default locale's
 * number format whenever the field loses focus or an editor action fires. A parse failure marks
 * the field empty with value 0.0, and validity then follows the valid-when-empty flag. Observers
 * are told only while the control is valid. A preset value from the document is shown formatted
 * the same way.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class EditboxController extends EditableNumericController {

	public EditboxController(CalculatorDocumentActivity main,
			CalculatorDocument.Control control_) {
		super(main, control_);
		view = new ControlView(main, new CalculatorEditboxView(main,control_));
		CalculatorDocument.Editbox eb = (CalculatorDocument.Editbox)control_;
		valid_when_empty_ = (eb.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i) != 0;
		
		// A preset value makes the field filled and valid from the start; without one the field is
		// empty and its validity depends only on the flag.
		if ((eb.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i) != 0) {
			empty_ = false;
			valid_ = true;
			value_ = eb.GetValue();
			((CalculatorEditboxView)(view.view)).edit.setText(DecimalFormat.getInstance().format(value_));
		} else {
			empty_ = true;
			valid_ = valid_when_empty_;
		}
		((CalculatorEditboxView)(view.view)).edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					renderValue();
				}				
			}
		});
		
		((CalculatorEditboxView)(view.view)).edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				renderValue();
				// Returning false leaves the action unconsumed, so the default editor handling
				// still runs.
				return false;
			}
		});
	}

	private void renderValue() {
		try {
			// Parsing reads a leading number and ignores any trailing text; an empty or
			// non-numeric start throws ParseException and lands in the empty branch.
			value_ = DecimalFormat.getInstance().parse(((CalculatorEditboxView)(view.view)).edit.getText().toString()).doubleValue();
			valid_ = true;
			empty_ = false;
		} catch (ParseException e) {
			value_ = 0.0;
			empty_ = true;
			valid_ = valid_when_empty_;
		}
		// An invalid empty field changes value_ to 0.0 but sends no notice, so observers keep
		// their last result.
		if (valid_) {
			notifyObservers();			
		}
	}

}
