package pelsaTra.iface.vReader;

/**
 * The parameters of a calculator program: set by the output control, or, for a called function,
 * the values of the argument nodes that follow the function id in the caller's node.
 */
public class CalculatorParams {

	private Object[] params_;

	public CalculatorParams(int numParams) {
		params_ = new Object[numParams];
	}

	public CalculatorParams(CalculatorEngine.CalculatorFunctions engine, int numParams, byte[] p, int startpos) {
		params_ = new Object[numParams];
		int pos = startpos + 8;
		for (int i = 0; i < numParams; i++) {
			params_[i] = engine.jumpTable((int) p[pos] & 0xff, p, pos);
			pos += ((int) p[pos + 3] & 0xff) << 8 | (int) p[pos + 2] & 0xff;
		}
	}

	public void setParam(int idx, Object value) { params_[idx] = value; }

	public Object paramAtIndex(int idx) { return params_[idx]; }
}
