/*
 * Backend for a calculator document: its raw record bytes and a validity check.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

public interface CalculatorDocumentImpl {
	byte[] GetRecord();
	boolean IsValid();
}
