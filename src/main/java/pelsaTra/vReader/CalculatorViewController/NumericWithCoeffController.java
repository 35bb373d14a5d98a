/*
 * Numeric input with a coefficient_, which OutputController passes for numeric parameters with
 * property 2; HeightboxController sets it from the unit.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class NumericWithCoeffController extends EditableNumericController {
	public double coefficient_;

	public NumericWithCoeffController(CalculatorDocumentActivity main,CalculatorDocument.Control control) {
		super(main,control);

	}
}
