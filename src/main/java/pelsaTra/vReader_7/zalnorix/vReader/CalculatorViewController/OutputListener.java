package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

/**
 * Single callback that `OutputController` implements and registers with input controllers through
 * `addObserver`.
 */
public interface OutputListener
{
  public void subjectChanged();
}
