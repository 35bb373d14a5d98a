package palmPP;

/**
 * A record read from a database. The long argument of QueryRecord is the database's native_this.
 */
public class DatabaseRecord {
	private byte[] data_;

	/**
	 * The record's bytes, or null when no record was read.
	 */
	public byte[] Lock() {
		return data_;
	}

	public void CreateDatabaseRecord() {
		data_ = new byte[0];
	}

	public void QueryRecord(long pDB, int index) {
		Database db = new Database();
		db.native_this = pDB;
		data_ = db.QueryRecord(index);
	}

	public long native_this = 0;
}
