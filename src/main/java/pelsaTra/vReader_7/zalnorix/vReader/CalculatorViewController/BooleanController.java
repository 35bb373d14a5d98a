/*
 * Input controller that adds a boolean value field; its constructor only passes the activity and
 * control on to InputController.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class BooleanController extends InputController
{
    public boolean value_;

    public BooleanController(CalculatorDocumentActivity main, CalculatorDocument.Control c)
    {
        super(main, c);
    }
}
