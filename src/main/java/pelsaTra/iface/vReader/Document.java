/*
 * Base of the typed documents: reads docref, title and image_id for a packed id. idArgs gives
 * subclasses the same id to query their own tables with.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A row of table document; invalid when the book has no document with this id.
 */
public class Document {

	protected DocumentId document_id_;
	protected boolean valid_ = false;
	protected String title_ = "";
	protected String docref_ = "";
	protected int image_id_;

	public Document(DocumentId document_id) {
		document_id_ = document_id;
		Cursor c = SQLiteImpl.executeRequest("SELECT docref, title, image_id FROM document WHERE document_id=?", idArgs());
		if (c != null) {
			if (c.moveToFirst()) {
				// valid_ is set only when a row exists; otherwise the texts stay empty and the
				// image id stays 0.
				valid_ = true;
				docref_ = c.getString(0);
				title_ = c.getString(1);
				// A NULL image_id becomes 0.
				image_id_ = c.isNull(2) ? 0 : c.getInt(2);
			}
			c.close();
		}
	}

	protected String[] idArgs() {
		// The packed id is passed as its decimal string, the form executeRequest's String[]
		// arguments take.
		return new String[] { String.valueOf(document_id_.packedId) };
	}

	public boolean isValid() { return valid_; }

	public String title() { return title_; }

	public String documentRef() { return docref_; }

	public DocumentId documentId() { return document_id_; }

	/**
	 * Counts the calcref rows for this document on every call; the result is 0 when there is no
	 * cursor.
	 */
	public int calcRefCount() {
		int count = 0;
		Cursor c = SQLiteImpl.executeRequest("SELECT COUNT(*) FROM calcref WHERE document_id=?", idArgs());
		if (c != null) {
			if (c.moveToFirst())
				count = c.getInt(0);
			c.close();
		}
		return count;
	}
}
