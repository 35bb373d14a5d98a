/*
 * Fetches a function document's data blob, from dataSource_ when one is set and otherwise from
 * table document.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import pelsaTra.vReader.SQLiteImpl;

public class FunctionDocument {

	/** Another reader's store of function documents; null reads the SQLite book. */
	public interface DataSource {
		byte[] getDataForId(int documentId);
	}

	public static DataSource dataSource_ = null;

	/**
	 * The calculator program stored as the data of the function document; an empty array when there
	 * is none.
	 */
	public static byte[] getDataForId(int documentId) {
		// A set source takes over fully; the database is not asked even when the source returns
		// nothing.
		if (dataSource_ != null)
			return dataSource_.getDataForId(documentId);
		byte[] data = new byte[0];
		String[] args = { String.valueOf(documentId) };
		Cursor c = SQLiteImpl.executeRequest("SELECT data FROM document WHERE document_id=?", args);
		if (c != null) {
			// A missing row or a NULL data column leaves the empty array.
			if (c.moveToFirst() && !c.isNull(0))
				data = c.getBlob(0);
			c.close();
		}
		return data;
	}
}
