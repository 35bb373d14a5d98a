/*
 * Holds one double, `value_`, on top of `InputController`; the constructor only passes the
 * activity and control up to the superclass.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class NumericController extends InputController 
{
  public double value_;

  public NumericController(CalculatorDocumentActivity main, CalculatorDocument.Control control) {

    super(main, control);
  }
}
