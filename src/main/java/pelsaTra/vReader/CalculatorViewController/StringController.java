/*
 * Input controller holding a String value_, which ImprovedEditboxController fills and
 * OutputController passes for its non-boolean parameters.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class StringController extends InputController {
	public String value_;
	public StringController(CalculatorDocumentActivity main, CalculatorDocument.Control control) {
		super(main, control);
	}

}
