package pelsaTra.vReader_7.palmPP;

public class CalculatorEngine {
	/**
	 * The params argument is a native handle carried as a long, the same way the native_this
	 * fields are.
	 */
	public native long RunProgram(int programId, long params);
}
