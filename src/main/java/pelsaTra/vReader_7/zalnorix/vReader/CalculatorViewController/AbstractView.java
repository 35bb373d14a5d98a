/*
 * Base for calculator control views. It keeps the document control, whose size fields a subclass
 * reads when it places its widgets at the activity's cursor and when it shifts them.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public abstract class AbstractView
{
    public CalculatorDocument.Control control;

    public AbstractView(CalculatorDocumentActivity main, CalculatorDocument.Control c)
    {
        control = c;
    }

    public abstract void layoutWithViewController(CalculatorDocumentActivity main);

    public abstract void moveBy(int right, int down);
}
