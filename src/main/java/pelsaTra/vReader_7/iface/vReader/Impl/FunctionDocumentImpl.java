package pelsaTra.vReader_7.iface.vReader.Impl;

/**
 * Backend for a function document (a calculator program), whose record comes back as raw bytes.
 */
public interface FunctionDocumentImpl {
	byte[] GetRecord();
	boolean IsValid();
}
