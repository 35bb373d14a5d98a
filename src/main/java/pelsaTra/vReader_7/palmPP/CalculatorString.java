package pelsaTra.vReader_7.palmPP;

public class CalculatorString {
	public native void CreateCalculatorStringSimple();

	public native void CreateCalculatorString(int textLen, byte[] text);

	/**
	 * Native handle that starts at 0. IsEqual takes another string's handle as a long, not a Java
	 * object.
	 */
	public long native_this = 0;

	public native void DestroyCalculatroString();

	public native byte[] Data();

	public native int Length();

	public native int IsEqual(long stringToCompare);
}
