package pelsaTra.vReader_7.palmPP;

/**
 * Thin JNI wrapper whose native_this holds the native object. Call CreateDatabase before any
 * query, and DestroyDatabase to release it, since garbage collection does not free native memory.
 */
public class Database {
	public native void CreateDatabase(String dbPath, int openMode);
	
	public native void DestroyDatabase();
	
	public native boolean IsOpened();
	public native boolean GetAppInfoBlock(byte[] buffer);
	public native int GetAppInfoBlockLength();
	public native int GetRecordCount();
	public native int GetRecordLength(int recordIndex);
	public native boolean GetRecord( int recordIndex, byte[] buf, int maxBytes);
	public native boolean GetRecord_Short(int recordIndex, byte[] buf);
	public native int NumRecords();
	public native byte[] QueryRecord(int index);
	public native int BinarySearchUInt32( int recIndex, int ptr );
	public native int BinarySearchUInt16( int recIndex, int ptr );
	public native int BinarySearchChar(char recIndex, int ptr );
	public native int BinarySearchString(String a, int b);
	public native boolean LinearSearch(Object pKey, int keySize, Object pRecData, int recSize);
	
	public long native_this = 0;
}
