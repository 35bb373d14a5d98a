/*
 * Controller that shows a checkbox and stores its checked state in value_. Each change is sent to
 * observers.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.widget.CompoundButton;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class CheckboxController extends BooleanController {
	public CheckboxController (CalculatorDocumentActivity main, Control control) {
		super(main, control);

		view = new ControlView(main, new CalculatorCheckboxView(main, control));
		// A checkbox always has a value, checked or not, so the controller is valid from the
		// start.
		valid_ = true;

		/**
		 * Register click handler
		 */
		{
			((CalculatorCheckboxView)view.view).check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The new state is stored before observers are notified, so they read the
					// current value.
					value_ = isChecked;
					notifyObservers();
				}
			});
		}
	}
}
