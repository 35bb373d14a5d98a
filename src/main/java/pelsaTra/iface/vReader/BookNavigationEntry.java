/*
 * A navigation entry of type etOtherBook that stores a book creator string.
 */
package pelsaTra.iface.vReader;

public class BookNavigationEntry extends NavigationEntry {

	private static final long serialVersionUID = 4410381527361298270L;

	public String book_creator_;

	public BookNavigationEntry(String book_creator) {
		super(EntryType.etOtherBook);
		book_creator_ = book_creator;
	}
}
