/*
 * Keeps only the target id it was built with, and getTargetID returns that id unchanged.
 */
package zalnorix.bll.netUpdate;

/**
 * The target named by an rpc's iphone-target element.
 */
public class iPhoneRPCTarget {

	private String targetID;

	public iPhoneRPCTarget(String targetID) {
		this.targetID = targetID;
	}

	public String getTargetID() {
		return targetID;
	}
}
