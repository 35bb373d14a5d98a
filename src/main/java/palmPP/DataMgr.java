package palmPP;

import java.io.File;
import java.util.HashMap;

public class DataMgr {
	private static String dbRoot_ = null;
	private static HashMap<Long, Object> handles_ = new HashMap<Long, Object>();
	private static long nextHandle_ = 1;

	/**
	 * Sets the root path under which databases are opened.
	 */
	public void DmSetDbRoot(String DbRoot) {
		dbRoot_ = DbRoot;
	}

	static File dbFile(String dbPath) {
		return new File(dbRoot_, dbPath);
	}

	// native_this values name objects kept here; 0 names none
	static synchronized long register(Object o) {
		long h = nextHandle_++;
		handles_.put(h, o);
		return h;
	}

	static synchronized Object lookup(long handle) {
		return handles_.get(handle);
	}
}
