package pelsaTra.vReader_7.palmPP;

public class CalculatorParams {
	/**
	 * Holds the native object handle and starts at 0, meaning no native object is attached yet.
	 */
	public long native_this = 0;

	public native void CreateCalculatorParamsSimple();

	public native void CreateCalculatorParams(int numOfPara);

	public native void DestroyCalculatorParams();

	public native void SetBool(int paraOffset, boolean valueToSet);

	public native void SetCalculatorString(int paraOffset, long stringToSet);

	public native void SetDouble(int paraOffset, double valueToSet);
}
