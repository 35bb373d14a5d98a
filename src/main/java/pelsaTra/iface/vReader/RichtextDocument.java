/*
 * Loads every section of one document in a single query and keeps four parallel vectors. Index i
 * in each vector describes the same section, the i-th by position, and numSections is the size
 * they all share.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;
import pelsaTra.vReader_7.iface.vReader.RichtextData;

/**
 * A document of sections; each section's text blob is decoded by the vReader_7 RichtextData.
 */
public class RichtextDocument extends Document {

	/**
	 * The valid flags record whether the column was null. min and max carry meaning only when
	 * their flag is set.
	 */
	public static class SectionMinMaxData {
		public boolean min_valid;
		public boolean max_valid;
		public int min;
		public int max;
	}

	private Vector<String> titles_ = new Vector<String>();
	private Vector<Boolean> expanded_ = new Vector<Boolean>();
	private Vector<SectionMinMaxData> min_max_ = new Vector<SectionMinMaxData>();
	private Vector<RichtextData> texts_ = new Vector<RichtextData>();

	public RichtextDocument(DocumentId document_id) {
		super(document_id);
		// ORDER BY position fixes the index that each accessor takes. A document with no rows, or
		// a null cursor, gives zero sections.
		Cursor c = SQLiteImpl.executeRequest("SELECT title, expanded, min_score, max_score, text FROM section WHERE document_id=? ORDER BY position", idArgs());
		if (c != null) {
			while (c.moveToNext()) {
				titles_.add(c.getString(0));
				expanded_.add(c.getInt(1) != 0);
				SectionMinMaxData smmd = new SectionMinMaxData();
				// Null is checked before getInt, because getInt cannot tell a null column from a
				// number.
				smmd.min_valid = !c.isNull(2);
				smmd.min = c.getInt(2);
				smmd.max_valid = !c.isNull(3);
				smmd.max = c.getInt(3);
				min_max_.add(smmd);
				// The blob is decoded from offset 0 and kept as a RichtextData, so section(i)
				// returns that object's text.
				texts_.add(new RichtextData(c.getBlob(4), 0));
			}
			c.close();
		}
	}

	public int numSections() { return texts_.size(); }

	public String section(int i) { return texts_.get(i).GetText(); }

	public String titleForSection(int i) { return titles_.get(i); }

	public boolean sectionIsInitiallyExpanded(int i) { return expanded_.get(i); }

	public SectionMinMaxData minMaxForSection(int i) { return min_max_.get(i); }
}
