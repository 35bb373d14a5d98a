/*
 * Numeric input controller with two flags, set by EditboxController and HeightboxController:
 * whether empty input still counts as valid, and whether the input is empty.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class EditableNumericController extends NumericController {
	public boolean valid_when_empty_;
	public boolean empty_;
	public EditableNumericController(CalculatorDocumentActivity main,CalculatorDocument.Control control) {
		super(main,control);
	}
}
