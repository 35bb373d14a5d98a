package pelsaTra.vReader_7.palmPP;

/**
 * Searches and queries here use logical indices, and PhysicalForLogical maps a logical index to
 * its physical record index.
 */
public class NVFSDatabase {
	public native void CreateNVFSDatabase(String aPath, int dbMode);

	public native void DestroyNVFSDatabase();

	public native int LogicalBinarySearchUInt32(int data, int position);

	public native int LogicalBinarySearchUInt16(int data, int position);

	public native int LogicalBinarySearchChar(char data, int position);

	public native int LogicalBinarySearchString(String a, int b);

	public native int NumLogicalRecords();

	public native int PhysicalForLogical(int recIndex);

	public native byte[] QueryLogicalRecord(int index);

	public long native_this = 0;

}
