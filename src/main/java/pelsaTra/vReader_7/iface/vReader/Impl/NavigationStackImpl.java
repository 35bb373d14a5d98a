/*
 * Stack of NavigationEntry values: push, pop, peek or replace by index, clear, and size.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

import pelsaTra.vReader_7.iface.vReader.NavigationEntry;

public interface NavigationStackImpl {
	void Clear();
	NavigationEntry Peek(int i);
	void Pop();
	void Push(NavigationEntry entry);
	void Replace(int entryIndex, NavigationEntry newEntry);
	int Size();
}
