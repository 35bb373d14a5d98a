package zalnorix.bll.netUpdate;

/**
 * Supplies the RPC targets that the server's rpc elements name.
 */
public interface UpdateEnvironmentDelegate {
	/**
	 * Returns null when no target of that id exists.
	 */
	RPCTarget newRPCTarget(String targetID);
}
