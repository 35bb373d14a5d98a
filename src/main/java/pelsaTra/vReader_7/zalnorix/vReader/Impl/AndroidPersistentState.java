/*
 * Keeps small integer settings, one per state id, each in its own app-private file named from the
 * book creator id and the state id. Set writes a 4-byte int and Get reads it back. Clear truncates
 * the file, so a later Get finds no int and returns false. All I/O failures are swallowed.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import pelsaTra.vReader_7.iface.vReader.Impl.PersistentStateImpl;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

public class AndroidPersistentState implements PersistentStateImpl {

	/**
	 * %s prints the int state id in decimal; e.g. state 7 gives <creator>.7.persistentState.
	 */
	private static final String key_format = "%s.%s.persistentState";

	public void Clear(int stateid)
	{
		try {
			AndroidvReaderApp
					.getAppInstance()
					.getContext()
					.openFileOutput(
							String.format(key_format, 
									vreader.BookCreatorID, 
									stateid),
							Context.MODE_PRIVATE).close();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Returns true only if a 4-byte int could be read, and hands it back in value[0]. A missing or short file returns false.
	 */
	public boolean Get(int stateid, int[] value)
	{
		DataInputStream dis = null;
		try
		{
			dis = new DataInputStream(AndroidvReaderApp.getAppInstance().getContext().
					openFileInput(
							String.format(key_format, 
									vreader.BookCreatorID, 
									stateid)
					));
			
			// The caller must pass an array of length at least one. An empty file makes readInt
			// throw EOFException, which is caught.
			value[0] = dis.readInt();
			return true;
		}
		catch (FileNotFoundException e)
		{
		} catch (IOException e) {
		}
		finally
		{
			// The stream is closed on both the success and failure paths.
			if (dis != null)
				try {
					dis.close();
				} catch (IOException e) {
				}
		}
		
		return false;
	}

	public void Set(int stateid, int value)
	{
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(AndroidvReaderApp
					.getAppInstance()
					.getContext()
					.openFileOutput(
							String.format(key_format, 
									vreader.BookCreatorID, 
									stateid),
							Context.MODE_PRIVATE));
			
			// DataOutputStream writes big-endian, matching readInt in Get.
			dos.writeInt(value);
			dos.flush();
			dos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

}
