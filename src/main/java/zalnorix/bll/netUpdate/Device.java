package zalnorix.bll.netUpdate;

import zalnorix.bll.ApplicationPDB;

/**
 * Information about device that could be used at resolution of updates and
 * components
 */
public class Device {
	/**
	 * All fields are static, so every caller shares one description, free-space value and update
	 * token.
	 */
	private static String descr;// Description of this device

	/**
	 * Held as an int of bytes, so at most 2,147,483,647 bytes (about 2 GiB) can be represented.
	 */
	private static int freeSpace;// Bytes on file system containing the product
										// directory

	private static int updateToken;// Integer used to verify conditions that
										// require a specific update sate

	/**
	 * Returns the device description
	 * 
	 * @return The device description
	 */
	public static String descr() {
		return descr;
	}

	/**
	 * Sets the device description
	 * 
	 * @param des
	 *            The device description
	 */
	public static void descr(String des) {
		Device.descr = des;
	}

	

	/**
	 * Returns the amount of free space on filesystem that contains the product
	 * directory
	 * 
	 * @return Free space on device[Bytes]
	 */
	public static int freeSpace() {
		return freeSpace;
	}

	/**
	 * Sets the amount of free space on filesystem that contains the product
	 * folder
	 * 
	 * @param fs
	 *            Free space
	 */
	public static void freeSpace(int fs) {
		Device.freeSpace = fs;
	}

	/**
	 * Returns a integer used to verify conditions that require a specific
	 * update state
	 * 
	 * @return Update token
	 */
	public static int updateToken() {
		return Device.updateToken;
	}

	/**
	 * Sets an integer used to verify conditions that require that the update is
	 * at same state
	 * 
	 * @param ut
	 *            Update token
	 */
	public static void updateToken(int ut) {
		Device.updateToken = ut;
	}

	/**
	 * Does nothing; the update token is left unchanged
	 */
	public static void incrementUpdateToken() {
	}

	/**
	 * Returns the device subscription identificator
	 * 
	 * @return The subscription id
	 */
	public static String subscriptionId() {

		// Not stored here; every call reads it again from ApplicationPDB.
		return ApplicationPDB.getSubscriptionId();
	}
}
