/*
 * Concordance backend: FindEntry maps a word to an int, GetRecord takes an entry offset.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

public interface ConcordanceImpl {
	int FindEntry(String xWord);
	byte[] GetRecord(int entryOffset);
	boolean isValid();
}
