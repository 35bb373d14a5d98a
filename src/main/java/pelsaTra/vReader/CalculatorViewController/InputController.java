/*
 * Base for controls whose values feed outputs: valid_ starts false, and notifyObservers calls
 * subjectChanged on each registered OutputListener in registration order.
 */
package pelsaTra.vReader.CalculatorViewController;

import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

abstract public class InputController extends AbstractController {
    public boolean valid_;
    private Vector<OutputListener> observers_;
    public InputController(CalculatorDocumentActivity main,CalculatorDocument.Control control) {
    	super(main,control);
    	isInput = true;
        valid_ = false;
        observers_ = new Vector<OutputListener>();
    }
    public void addObserver(OutputListener output) {
    	// Adding the same listener twice is ignored, so one change recalculates each output once.
    	if (!observers_.contains(output)) observers_.add(output);
    }
    public void notifyObservers() {
    	for (OutputListener observer : observers_){
    		observer.subjectChanged();
    	}

    }
}
