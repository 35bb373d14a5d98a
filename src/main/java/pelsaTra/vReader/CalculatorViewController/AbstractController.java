/*
 * Base for calculator controls. It holds the ControlView that draws the control and the
 * input/output flags, and passes layout and move calls on to that view. A subclass constructor
 * must assign view before either call is made.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public abstract class AbstractController {
	public ControlView view;
	public boolean isInput = false;
	public boolean isOutput = false;
	
	public void layoutWithViewController(CalculatorDocumentActivity main) {
		view.layoutWithViewController(main);
	}
	
	public void moveBy(int horizontal, int vertical) {
		view.moveBy(horizontal, vertical);
	}
	
	public AbstractController(CalculatorDocumentActivity main, Control content) {
	}
}
