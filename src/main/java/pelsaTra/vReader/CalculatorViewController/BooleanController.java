/*
 * Input controller holding a boolean value, which a subclass such as CheckboxController updates
 * from its widget.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class BooleanController extends InputController {
    public boolean value_;
    public BooleanController (CalculatorDocumentActivity main, Control content) {
    	super(main, content);
    }
}
