/*
 * Base class for list adapters with a first-letter index, filled in by each subclass's process.
 */
package zalnorix.bll;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.HashMap;

/**
 * List adapter with a first-letter index for fast scrolling. process() sorts the rows and fills
 * sections (the letters in order) and positions (each letter's first row).
 */
public abstract class SectionBaseAdapter extends BaseAdapter implements SectionIndexer {

	protected String[] sections = new String[0];
	protected HashMap<String, Integer> positions = new HashMap<String, Integer>();

	public abstract void process();

	public Object[] getSections() {
		return sections;
	}

	/**
	 * A section out of range, or a letter missing from positions, gives row 0. With sections
	 * {"A","B"} and B mapped to 5, section 1 returns 5.
	 */
	public int getPositionForSection(int section) {
		if (section < 0 || section >= sections.length)
			return 0;
		Integer position = positions.get(sections[section]);
		return position == null ? 0 : position;
	}
}
