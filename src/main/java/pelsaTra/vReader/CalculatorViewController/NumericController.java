/*
 * Input controller holding a double value_, which OutputController reads for numeric parameters
 * with property 0.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class NumericController extends InputController {
	public double value_;
	public NumericController(CalculatorDocumentActivity main,CalculatorDocument.Control control) {
		super(main,control);
	}
}
