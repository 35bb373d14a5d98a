/*
 * A navigation entry of type etOtherBook that holds another book's creator id; the second
 * constructor copies an existing entry.
 */
package pelsaTra.vReader_7.iface.vReader;

public class BookNavigationEntry extends NavigationEntry {
	
	public String book_creator_;
	
	
	public BookNavigationEntry(String book_creator){
		super(EntryType.etOtherBook);
		book_creator_ = book_creator;
	}
	
	public BookNavigationEntry(BookNavigationEntry be) {
		super(be.getType());
		book_creator_ = be.book_creator_;
	}
}
