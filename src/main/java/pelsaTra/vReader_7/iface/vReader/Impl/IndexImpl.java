/*
 * Index backend: looks words up, returns records by entry offset, and exposes section table, sort
 * type, title, size.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

import pelsaTra.vReader_7.iface.vReader.Index;

public interface IndexImpl {
	boolean FindEntry(String xWord, int entryOffset);
	byte[] GetRecord(int entryOffset);
	Index.IndexSectionTable GetSectionTable();
	Index.SortType GetSortType();
	String GetTitle();
	boolean IsValid();
	boolean SingleTargetP();
	int Size();
}
