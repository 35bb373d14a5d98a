/*
 * Loads a module's name and optional image from table module, then its index ids from module_index
 * in position order. Each query is handled on its own, so a module row can be missing while index
 * ids are still found.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A module: its name, optional icon image and its indexes in position order.
 */
public class Module {

	private int module_id_;
	private String name_ = "";
	private byte[] image_;
	private Vector<Integer> index_ids_ = new Vector<Integer>();

	public Module(int module_id) {
		module_id_ = module_id;
		String[] args = { String.valueOf(module_id) };
		Cursor c = SQLiteImpl.executeRequest("SELECT name, image FROM module WHERE module_id=?", args);
		if (c != null) {
			if (c.moveToFirst()) {
				name_ = c.getString(0);
				// The image stays null when the column is NULL or the row is missing.
				image_ = c.isNull(1) ? null : c.getBlob(1);
			}
			c.close();
		}
		c = SQLiteImpl.executeRequest("SELECT index_id FROM module_index WHERE module_id=? ORDER BY position", args);
		if (c != null) {
			while (c.moveToNext())
				index_ids_.add(c.getInt(0));
			c.close();
		}
	}

	public int moduleId() { return module_id_; }

	public String name() { return name_; }

	public byte[] image() { return image_; }

	public int indexCount() { return index_ids_.size(); }

	/**
	 * Returns an index id of the kind the Index constructor takes.
	 */
	public int indexIdForIndex(int i) { return index_ids_.get(i); }
}
