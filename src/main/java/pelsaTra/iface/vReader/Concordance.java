/*
 * Looks up, in table concordance, the documents that contain a given word.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

public class Concordance {

	/**
	 * Packed ids of the documents holding the word (lower case), in id order; empty when none.
	 */
	public static Vector<Integer> documentIdsForWord(String word) {
		Vector<Integer> result = new Vector<Integer>();
		String[] args = { word };
		// The word is matched by equality, so a word not already in lower case finds no rows.
		Cursor c = SQLiteImpl.executeRequest("SELECT document_id FROM concordance WHERE word=? ORDER BY document_id", args);
		if (c != null) {
			while (c.moveToNext())
				result.add(c.getInt(0));
			c.close();
		}
		return result;
	}
}
