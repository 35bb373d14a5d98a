package pelsaTra.vReader_7.iface.vReader.Impl;

/**
 * Has no methods, yet the factory still returns it for function documents.
 */
public interface FunctionDocumentImpl {}
