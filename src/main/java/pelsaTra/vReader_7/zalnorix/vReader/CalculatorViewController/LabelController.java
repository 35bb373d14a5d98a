/*
 * Label control: its only work is building a label view wrapped in a ControlView, which lays
 * itself out on construction.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class LabelController extends AbstractController {

	public LabelController(CalculatorDocumentActivity main, CalculatorDocument.Control control_) {
		super(main, control_);
		view = new ControlView(main,new CalculatorLabelView(main,control_));
	}

}
