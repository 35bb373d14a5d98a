package zalnorix.bll.netUpdate;

/**
 * Receiver of a remote procedure call from the update server.
 */
public interface RPCTarget {
	/**
	 * Performs the call with the given action code and data and returns its result code.
	 */
	int performRPC(int actionCode, byte[] data, byte[] resultData, Exception outErr);
}
