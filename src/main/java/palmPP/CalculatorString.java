package palmPP;

public class CalculatorString {
	public void CreateCalculatorString(int textLen, byte[] text) {
		native_this = DataMgr.register(java.util.Arrays.copyOf(text, textLen));
	}

	/**
	 * Names the string's bytes (UTF-8) kept by DataMgr and starts at 0.
	 */
	public long native_this = 0;

	public byte[] Data() {
		return (byte[]) DataMgr.lookup(native_this);
	}
}
