/*
 * Declares a book's backend: a record for each Book.RecordTypes value, plus a validity check.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

import pelsaTra.vReader_7.iface.vReader.Book;

public interface BookImpl {
	byte[] GetRecord(Book.RecordTypes recordId);
	boolean IsValid();
}
