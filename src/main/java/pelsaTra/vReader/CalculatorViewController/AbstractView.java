/*
 * Base for widgets that draw one document Control. Subclasses read the control's width, label and
 * height values to place their widget in layoutWithViewController and to shift it in moveBy.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public abstract class AbstractView {
	public Control control;
	
	public AbstractView(CalculatorDocumentActivity main, Control content) {
		control = content;
	}
	
	public abstract void layoutWithViewController(CalculatorDocumentActivity main);
	public abstract void moveBy(int horizontal, int vertical);
}
