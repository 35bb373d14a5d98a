/*
 * Reads an index document's entries from index_document_entry in position order into two lists of
 * equal length, titles and hrefs. When there is no cursor, both lists stay empty.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A document listing entries, each linking to "<decimal id>[#anchor]".
 */
public class IndexDocument extends Document {

	private Vector<String> titles_ = new Vector<String>();
	private Vector<String> hrefs_ = new Vector<String>();

	public IndexDocument(DocumentId document_id) {
		super(document_id);
		Cursor c = SQLiteImpl.executeRequest("SELECT title, href FROM index_document_entry WHERE document_id=? ORDER BY position", idArgs());
		if (c != null) {
			while (c.moveToNext()) {
				titles_.add(c.getString(0));
				hrefs_.add(c.getString(1));
			}
			c.close();
		}
	}

	public int entryCount() { return titles_.size(); }

	public String titleForEntry(int i) { return titles_.get(i); }

	/**
	 * The same i as in titleForEntry names the same entry.
	 */
	public String hrefForEntry(int i) { return hrefs_.get(i); }
}
