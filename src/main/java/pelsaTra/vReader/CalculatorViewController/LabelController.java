/*
 * Display-only control that wraps a CalculatorLabelView and, unlike the input and output
 * controllers, sets neither isInput nor isOutput.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class LabelController extends AbstractController {
	public LabelController(CalculatorDocumentActivity main,CalculatorDocument.Control control) {
		super(main,control);
		view = new ControlView(main, new CalculatorLabelView(main, control));
	}
}
