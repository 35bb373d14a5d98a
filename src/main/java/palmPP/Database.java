package palmPP;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A Palm .pdb database read from the root set with DataMgr.DmSetDbRoot. native_this names the
 * opened database (0 when the file could not be opened); databases are read only and shared by
 * path. The header is big-endian: 78 bytes, then one 8-byte entry per record (offset, attributes,
 * unique id).
 */
public class Database {
	private static HashMap<String, Long> opened_ = new HashMap<String, Long>();

	private byte[] file_;
	private long modified_;
	private int[] offsets_;
	private byte[] attributes_;
	private int appInfo_, appInfoLength_;
	private int[] logical_;

	public void CreateDatabase(String dbPath, int openMode) {
		native_this = open(DataMgr.dbFile(dbPath));
	}

	public boolean IsOpened() {
		return db() != null;
	}

	public boolean GetAppInfoBlock(byte[] buffer) {
		Database d = db();
		if (d == null || d.appInfoLength_ == 0)
			return false;
		System.arraycopy(d.file_, d.appInfo_, buffer, 0, Math.min(buffer.length, d.appInfoLength_));
		return true;
	}

	public int GetAppInfoBlockLength() {
		Database d = db();
		return d == null ? 0 : d.appInfoLength_;
	}

	public int GetRecordCount() {
		return NumRecords();
	}

	public int NumRecords() {
		Database d = db();
		return d == null ? 0 : d.offsets_.length;
	}

	/**
	 * A copy of the record, or null when the index is out of range.
	 */
	public byte[] QueryRecord(int index) {
		Database d = db();
		if (d == null || index < 0 || index >= d.offsets_.length)
			return null;
		return Arrays.copyOfRange(d.file_, d.offsets_[index], d.recordEnd(index));
	}

	/**
	 * Records sorted on the little-endian u32 at byte ptr of each record (compared unsigned).
	 * Returns the record index, or -1 when no record holds the key.
	 */
	public int BinarySearchUInt32( int key, int ptr ) {
		Database d = db();
		return d == null ? -1 : d.search(null, Integer.valueOf(key), ptr);
	}

	/**
	 * Records sorted on the zero-terminated string at byte ptr of each record, compared byte by
	 * byte with ASCII letters folded to lower case. Returns the record index, or -1.
	 */
	public int BinarySearchString(String key, int ptr) {
		Database d = db();
		return d == null ? -1 : d.search(null, key, ptr);
	}

	public long native_this = 0;

	private Database db() {
		return native_this == 0 ? null : (Database) DataMgr.lookup(native_this);
	}

	private static synchronized long open(File f) {
		String key = f.getAbsolutePath();
		Long handle = opened_.get(key);
		if (handle != null) {
			Database d = (Database) DataMgr.lookup(handle);
			if (d.file_.length == f.length() && d.modified_ == f.lastModified())
				return handle;
		}
		Database d = new Database();
		if (!d.load(f))
			return 0;
		d.native_this = DataMgr.register(d);
		opened_.put(key, d.native_this);
		return d.native_this;
	}

	private boolean load(File f) {
		if (!f.isFile() || f.length() < 78)
			return false;
		byte[] buf = new byte[(int) f.length()];
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				int n = 0;
				while (n < buf.length) {
					int r = in.read(buf, n, buf.length - n);
					if (r < 0)
						return false;
					n += r;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		file_ = buf;
		modified_ = f.lastModified();
		int count = u16(buf, 76);
		if (78 + count * 8 > buf.length)
			return false;
		offsets_ = new int[count];
		attributes_ = new byte[count];
		for (int i = 0; i < count; i++) {
			offsets_[i] = u32(buf, 78 + i * 8);
			attributes_[i] = buf[78 + i * 8 + 4];
			if (offsets_[i] < 78 + count * 8 || offsets_[i] > buf.length || (i > 0 && offsets_[i] < offsets_[i - 1]))
				return false;
		}
		appInfo_ = u32(buf, 52);
		if (appInfo_ != 0) {
			if (appInfo_ < 78 || appInfo_ > buf.length)
				return false;
			int end = count > 0 ? offsets_[0] : buf.length;
			int sortInfo = u32(buf, 56);
			if (sortInfo > appInfo_ && sortInfo < end)
				end = sortInfo;
			appInfoLength_ = Math.max(end - appInfo_, 0);
		}
		return true;
	}

	private int recordEnd(int index) {
		return index + 1 < offsets_.length ? offsets_[index + 1] : file_.length;
	}

	/**
	 * The physical indices of the records not marked deleted (attribute 0x80), in order.
	 */
	synchronized int[] logicalRecords() {
		if (logical_ == null) {
			int count = 0;
			int[] logical = new int[offsets_.length];
			for (int i = 0; i < logical.length; i++) {
				if ((attributes_[i] & 0x80) == 0)
					logical[count++] = i;
			}
			logical_ = Arrays.copyOf(logical, count);
		}
		return logical_;
	}

	/**
	 * Binary search over the records that order names (all records when null), on an Integer or
	 * String key; returns the position in order, or -1.
	 */
	int search(int[] order, Object key, int ptr) {
		byte[] keyBytes = null;
		if (key instanceof String) {
			try {
				keyBytes = ((String) key).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				return -1;
			}
		}
		int lo = 0, hi = (order == null ? offsets_.length : order.length) - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			int rec = order == null ? mid : order[mid];
			int c = keyBytes == null ? compareUInt32(((Integer) key).intValue(), rec, ptr) : compareString(keyBytes, rec, ptr);
			if (c == 0)
				return mid;
			if (c < 0)
				hi = mid - 1;
			else
				lo = mid + 1;
		}
		return -1;
	}

	private int compareUInt32(int key, int rec, int ptr) {
		int p = offsets_[rec] + ptr;
		int value = p + 4 <= recordEnd(rec)
				? (file_[p] & 0xff) | (file_[p + 1] & 0xff) << 8 | (file_[p + 2] & 0xff) << 16 | (file_[p + 3] & 0xff) << 24
				: 0;
		return compare(key ^ 0x80000000, value ^ 0x80000000);
	}

	private int compareString(byte[] key, int rec, int ptr) {
		int p = offsets_[rec] + ptr, end = recordEnd(rec);
		for (int i = 0; ; i++, p++) {
			int k = i < key.length ? lower(key[i] & 0xff) : 0;
			int r = p < end ? lower(file_[p] & 0xff) : 0;
			if (k != r)
				return compare(k, r);
			if (k == 0)
				return 0;
		}
	}

	private static int lower(int c) {
		return (c >= 'A' && c <= 'Z') ? c + ('a' - 'A') : c;
	}

	private static int compare(int a, int b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	private static int u16(byte[] b, int p) {
		return (b[p] & 0xff) << 8 | (b[p + 1] & 0xff);
	}

	private static int u32(byte[] b, int p) {
		return (b[p] & 0xff) << 24 | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | (b[p + 3] & 0xff);
	}
}
