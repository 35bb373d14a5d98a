/*
 * Lists the ids of all rows in table module, in module_id order.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * The book's modules in module_id order.
 */
public class ModuleList {

	private boolean valid_ = false;
	private Vector<Integer> module_ids_ = new Vector<Integer>();

	public ModuleList() {
		Cursor c = SQLiteImpl.executeRequest("SELECT module_id FROM module ORDER BY module_id", null);
		if (c != null) {
			// valid means a cursor came back, even one holding no rows.
			valid_ = true;
			while (c.moveToNext())
				module_ids_.add(c.getInt(0));
			c.close();
		}
	}

	public boolean valid() { return valid_; }

	public int size() { return module_ids_.size(); }

	public int moduleIdForIndex(int i) { return module_ids_.get(i); }
}
