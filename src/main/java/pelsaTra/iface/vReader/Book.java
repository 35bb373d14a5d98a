/*
 * Reads the open book's title, about, license and disclaimer once, at construction, from the first
 * row of table book. The getters return those cached strings. They stay empty when the query gives
 * no cursor or no rows.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import pelsaTra.vReader.SQLiteImpl;

/**
 * The open book's row of table book; empty texts when no book database is open.
 */
public class Book {

	private String title_ = "";
	private String about_ = "";
	private String license_ = "";
	private String disclaimer_ = "";

	public Book() {
		Cursor c = SQLiteImpl.executeRequest("SELECT title, about, license, disclaimer FROM book", null);
		if (c != null) {
			// Only the first row is used; any further rows are ignored.
			if (c.moveToFirst()) {
				title_ = c.getString(0);
				about_ = c.getString(1);
				license_ = c.getString(2);
				disclaimer_ = c.getString(3);
			}
			c.close();
		}
	}

	public String title() { return title_; }

	public String aboutText() { return about_; }

	public String licenseText() { return license_; }

	public String disclaimerText() { return disclaimer_; }
}
