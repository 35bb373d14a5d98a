package palmPP;

public class CalculatorParams {
	/**
	 * Names the parameter values (an Object[] kept by DataMgr) and starts at 0, meaning none is
	 * attached yet.
	 */
	public long native_this = 0;

	public void CreateCalculatorParams(int numOfPara) {
		native_this = DataMgr.register(new Object[numOfPara]);
	}

	public void SetBool(int paraOffset, boolean valueToSet) {
		values()[paraOffset] = Boolean.valueOf(valueToSet);
	}

	/**
	 * stringToSet is a CalculatorString's native_this.
	 */
	public void SetCalculatorString(int paraOffset, long stringToSet) {
		values()[paraOffset] = DataMgr.lookup(stringToSet);
	}

	public void SetDouble(int paraOffset, double valueToSet) {
		values()[paraOffset] = Double.valueOf(valueToSet);
	}

	private Object[] values() {
		return (Object[]) DataMgr.lookup(native_this);
	}
}
