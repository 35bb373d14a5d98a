/*
 * Holds navigation history as a list whose end is the top. On construction it restores the list
 * from the app-private file <BookCreatorID>.navStack by reading serialized NavigationEntry objects
 * until the stream ends or fails. Every exception ends the restore silently, so a missing file
 * gives an empty stack and a corrupt one keeps the entries read before the failure.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import pelsaTra.vReader_7.zalnorix.vReader.vreader;
import pelsaTra.vReader_7.iface.vReader.Impl.NavigationStackImpl;
import pelsaTra.vReader_7.iface.vReader.NavigationEntry;

public class AndroidNavigationStack implements NavigationStackImpl
{

	private static final String key_format = "%s.navStack";

	private java.util.ArrayList<NavigationEntry> m_stack;
	
	public AndroidNavigationStack()
	{
		m_stack = new ArrayList<NavigationEntry>();
		
		ObjectInputStream dis = null;
		
		try {
			dis = new ObjectInputStream(AndroidvReaderApp.getAppInstance()
					.getContext().openFileInput(
							String.format(key_format,
									vreader.BookCreatorID)
					));

			// The loop has no exit test: end of stream raises EOFException, an IOException, which
			// is caught and ends the restore.
			while (true) {
				NavigationEntry entry = (NavigationEntry)dis.readObject();
				Push(entry);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) 
		{
		} catch (Exception e)
		{
		} finally{
			if (dis != null)
				try {
					dis.close();
				} catch (IOException e) {
				}
		}

	}

	public void Clear()
	{
		m_stack.clear();
	}

	/**
	 * Index 0 is the oldest entry; an index out of range throws IndexOutOfBoundsException.
	 */
	public NavigationEntry Peek(int index)
	{
		return m_stack.get(index);
	}

	public void Pop()
	{
		// Removes the most recently pushed entry; on an empty stack the index is -1 and ArrayList
		// throws.
		m_stack.remove(m_stack.size() - 1);
	}

	public void Push(NavigationEntry entry)
	{
		m_stack.add(entry);
	}

	public void Replace(int location, NavigationEntry entry)
	{
		m_stack.set(location, entry);
	}

	public int Size()
	{
		return m_stack.size();
	}

}
