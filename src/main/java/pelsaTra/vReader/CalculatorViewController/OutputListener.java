/*
 * Callback an input fires on each registered output when its value changes.
 */
package pelsaTra.vReader.CalculatorViewController;

public interface OutputListener {
	void subjectChanged();
}
