/*
 * Boolean input backed by a checkbox view. It starts valid, and on each toggle it stores the
 * checked state as its value and notifies observers so that dependent outputs recompute.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.widget.CompoundButton;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class CheckboxController extends BooleanController {

	public CheckboxController(CalculatorDocumentActivity main, CalculatorDocument.Control control_) {
		super(main,control_);
		view = new ControlView(main, new CalculatorCheckboxView(main,control_));
		valid_ = true;		
		((CalculatorCheckboxView)(view.view)).check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				value_ = (isChecked ? true : false);
				notifyObservers();				
			}
		});

	}

}
