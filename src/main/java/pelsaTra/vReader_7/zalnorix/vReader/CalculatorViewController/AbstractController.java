/*
 * Base for calculator controllers that forward layout and move requests to their ControlView. The
 * constructor ignores its arguments, so a subclass must assign view before either method is
 * called; isInput and isOutput start false.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public abstract class AbstractController
{
    public ControlView view;
    public boolean    isInput  = false;
    public boolean    isOutput = false;

    public AbstractController(CalculatorDocumentActivity main, CalculatorDocument.Control c)
    {
    }

    public void layoutWithViewController(CalculatorDocumentActivity main)
    {
        view.layoutWithViewController(main);
    }

    public void moveBy(int right, int down)
    {
        view.moveBy(right, down);
    }
}
