/*
 * Backend for an image document: its raw record bytes plus a validity check.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

public interface ImageDocumentImpl {
	byte[] GetRecord();
	boolean IsValid();
}
