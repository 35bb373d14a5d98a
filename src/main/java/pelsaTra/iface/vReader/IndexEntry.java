/*
 * Holds an entry's title and loads its target document ids from index_target on the first call
 * that needs them, then keeps them.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * One entry of an index; its target documents are read when first asked for.
 */
public class IndexEntry {

	private int index_id_;
	private int position_;
	private String title_;
	private Vector<Integer> targets_;

	public IndexEntry(int index_id, int position, String title) {
		index_id_ = index_id;
		position_ = position;
		title_ = title;
	}

	public String title() { return title_; }

	private Vector<Integer> targets() {
		// null means not loaded yet; an empty list that has been loaded is kept, so a query with
		// no rows is not repeated.
		if (targets_ == null) {
			targets_ = new Vector<Integer>();
			String[] args = { String.valueOf(index_id_), String.valueOf(position_) };
			Cursor c = SQLiteImpl.executeRequest("SELECT document_id FROM index_target WHERE index_id=? AND entry_position=? ORDER BY position", args);
			if (c != null) {
				while (c.moveToNext())
					targets_.add(c.getInt(0));
				c.close();
			}
		}
		return targets_;
	}

	public int targetCount() { return targets().size(); }

	/**
	 * Each call wraps the stored packed id in a new DocumentId.
	 */
	public DocumentId targetAtIndex(int i) { return new DocumentId(targets().get(i)); }
}
