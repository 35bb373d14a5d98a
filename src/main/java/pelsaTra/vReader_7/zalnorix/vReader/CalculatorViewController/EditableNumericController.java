/*
 * Numeric input base that adds two flags for text fields: whether the field is currently empty,
 * and whether an empty field still counts as valid; subclasses set both.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class EditableNumericController extends NumericController {

	public boolean empty_; // user enters empty string to input

	public boolean valid_when_empty_;

	public EditableNumericController(CalculatorDocumentActivity main,
			CalculatorDocument.Control control_) {
		super(main, control_);
	}

}
