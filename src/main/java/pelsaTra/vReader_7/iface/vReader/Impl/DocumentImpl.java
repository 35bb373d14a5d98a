/*
 * Backend for a plain document: its raw record bytes plus a validity check.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

public interface DocumentImpl {
	byte[] GetRecord();
	boolean IsValid();
}
