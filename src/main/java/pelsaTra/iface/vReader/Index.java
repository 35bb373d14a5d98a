/*
 * Loads an index's title from book_index and its entry titles from index_entry in position order;
 * each IndexEntry is built only when asked for. A missing row or cursor leaves the title empty and
 * the list empty.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * An index of a module: a title and its entries in position order.
 */
public class Index {

	private int index_id_;
	private String title_ = "";
	private Vector<String> entry_titles_ = new Vector<String>();

	public Index(int index_id) {
		index_id_ = index_id;
		String[] args = { String.valueOf(index_id) };
		Cursor c = SQLiteImpl.executeRequest("SELECT title FROM book_index WHERE index_id=?", args);
		if (c != null) {
			if (c.moveToFirst())
				title_ = c.getString(0);
			c.close();
		}
		c = SQLiteImpl.executeRequest("SELECT title FROM index_entry WHERE index_id=? ORDER BY position", args);
		if (c != null) {
			while (c.moveToNext())
				entry_titles_.add(c.getString(0));
			c.close();
		}
	}

	public String title() { return title_; }

	public int size() { return entry_titles_.size(); }

	public IndexEntry entryForIndex(int i) {
		// The list index i is passed as the position IndexEntry uses for entry_position, so
		// targets are found only when stored positions run 0, 1, 2 and so on.
		return new IndexEntry(index_id_, i, entry_titles_.get(i));
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode use only index_id_, so two loads of the same index are equal.
		return (o instanceof Index) && ((Index) o).index_id_ == index_id_;
	}

	@Override
	public int hashCode() { return index_id_; }
}
