/*
 * Integer values stored per ID: set, clear, and read back through Get.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

public interface PersistentStateImpl {
	void Clear(int ID);
	boolean Get(int ID, int[] p_value);
	void Set(int ID, int ValueToSet);
}
