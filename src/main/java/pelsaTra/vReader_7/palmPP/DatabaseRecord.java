package pelsaTra.vReader_7.palmPP;

/**
 * JNI wrapper over a native record. The long arguments are native handles, such as another
 * object's native_this.
 */
public class DatabaseRecord {
	public native byte[] Lock();

	public native void CopyDatabaseRecord(long pSource);

	public native void CreateDatabaseRecord();

	public native void CreateDatabaseRecordFrom(long pSource);

	public native void DestroyDatabaseRecord();

	public native void QueryRecord(long pDB, int index);

	public native void Unlock();

	public native void Write(int offset, Object buf, int length);

	public long native_this = 0;
}
