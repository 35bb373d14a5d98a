/*
 * Module backend: supplies one module's raw record bytes, with no validity check.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

public interface ModuleImpl {
	byte[] GetRecord();
}
