package palmPP;

/**
 * Searches and queries here use logical indices, and PhysicalForLogical maps a logical index to
 * its physical record index. Logical records are the records not marked deleted (attribute 0x80).
 */
public class NVFSDatabase {
	public void CreateNVFSDatabase(String aPath, int dbMode) {
		Database db = new Database();
		db.CreateDatabase(aPath, dbMode);
		native_this = db.native_this;
	}

	public int LogicalBinarySearchString(String key, int ptr) {
		Database db = db();
		return db == null ? -1 : db.search(db.logicalRecords(), key, ptr);
	}

	public int NumLogicalRecords() {
		Database db = db();
		return db == null ? 0 : db.logicalRecords().length;
	}

	public int PhysicalForLogical(int recIndex) {
		Database db = db();
		if (db == null)
			return -1;
		int[] logical = db.logicalRecords();
		return recIndex >= 0 && recIndex < logical.length ? logical[recIndex] : -1;
	}

	public byte[] QueryLogicalRecord(int index) {
		Database db = db();
		return db == null ? null : db.QueryRecord(PhysicalForLogical(index));
	}

	public long native_this = 0;

	private Database db() {
		return native_this == 0 ? null : (Database) DataMgr.lookup(native_this);
	}
}
