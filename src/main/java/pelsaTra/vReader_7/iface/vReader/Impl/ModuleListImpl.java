/*
 * List of ModuleId values read by index below Size, with a validity check.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

import pelsaTra.vReader_7.iface.vReader.ModuleId;

public interface ModuleListImpl {
	ModuleId Get(int index);
	boolean IsValid();
	int Size();
}
