/*
 * Free-text entry controller. The keyboard is set to plain text, and the control's flags give the
 * starting text and validity. On focus loss or an editor action the whole text is copied into
 * value_ unchanged. Empty text is valid only when the control allows it, and observers are
 * notified only while the entry is valid.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class ImprovedEditboxController extends EditableStringController {
	public ImprovedEditboxController(CalculatorDocumentActivity main,CalculatorDocument.Control control) {
		super(main,control);
		view = new ControlView(main,new  CalculatorEditboxView(main,control));
		((CalculatorEditboxView)view.view).edit.setInputType(InputType.TYPE_CLASS_TEXT);
        CalculatorDocument.ImprovedEditbox eb = (CalculatorDocument.ImprovedEditbox) control;
        valid_when_empty_ = ((eb.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i)==0 ? false : true);
        if ((eb.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i)!=0) {
            empty_ = false;
            valid_ = true;
            value_ =  eb.GetValue();
            ((CalculatorEditboxView)view.view).edit.setText(value_);
        } else {
            empty_ = true;
            valid_ = valid_when_empty_;
            // value_ starts as an empty string, not null, because OutputController passes it
            // straight to the calculator as a parameter.
            value_ = "";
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
	private void renderValue() {
		value_ = ((CalculatorEditboxView)view.view).edit.getText().toString();
        // Only an empty string counts as empty; any other text, even spaces alone, is valid.
        if (value_.equals("")) {
            empty_ = true;
            valid_ = valid_when_empty_;
        } else {
            valid_ = true;
            empty_ = false;
        }
        if (valid_) {
        	notifyObservers();
        }
	}
}
