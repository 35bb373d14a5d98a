/*
 * Adds a `coefficient_` double to `EditableNumericController`; `OutputController` passes it to the
 * engine instead of `value_` when a numeric parameter's property is 2.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class NumericWithCoeffController extends EditableNumericController 
{
  public double coefficient_;

  public NumericWithCoeffController(CalculatorDocumentActivity main, CalculatorDocument.Control control)
  {
    super(main, control);
  }
}
