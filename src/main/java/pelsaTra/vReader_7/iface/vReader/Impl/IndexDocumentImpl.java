/*
 * Index document backend: raw record, validity check, and its own string ordering through
 * CompareString.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

public interface IndexDocumentImpl {
	int CompareString(String str1, String str2);
	byte[] GetRecord();
	boolean IsValid();
}
