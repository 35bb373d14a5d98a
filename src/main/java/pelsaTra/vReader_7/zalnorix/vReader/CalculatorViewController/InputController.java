/*
 * Base for input controls: holds a validity flag that starts false and a list of output listeners,
 * each of which gets subjectChanged whenever a subclass calls notifyObservers.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import java.util.Vector;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public abstract class InputController extends AbstractController {

	public boolean valid_;

	private Vector<OutputListener> observers_;

	public InputController(CalculatorDocumentActivity main, CalculatorDocument.Control control_) {
		super(main, control_);
		isInput = true;
		valid_ = false;
		observers_ = new Vector<OutputListener>();
	}

	public void addObserver(OutputListener o) {
		// Duplicates are ignored, so each listener gets one call per change.
		if (!observers_.contains(o)) {
			observers_.add(o);
		}
	}

	public void notifyObservers() {
		for (OutputListener obs : observers_) {
			obs.subjectChanged();
		}

	}

}
