package pelsaTra.vReader_7.palmPP;

public class DataMgr {
	/**
	 * Native setter for the root path under which databases are opened.
	 */
	public native void DmSetDbRoot(String DbRoot);
}
