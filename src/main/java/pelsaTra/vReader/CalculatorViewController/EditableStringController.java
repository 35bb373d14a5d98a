/*
 * String input controller with the same two flags, which ImprovedEditboxController sets: whether
 * empty text still counts as valid, and whether the text is empty.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class EditableStringController extends StringController {
	public boolean valid_when_empty_;
	public boolean empty_;
	public EditableStringController(CalculatorDocumentActivity main,CalculatorDocument.Control control) {
		super(main,control);
	}
}
