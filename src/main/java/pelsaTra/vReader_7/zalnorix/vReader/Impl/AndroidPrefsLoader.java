/*
 * Saves and restores the UserPrefs object by Java serialization to the app-private file
 * <BookCreatorID>.userPrefs. Load falls back to a new default UserPrefs on any exception, such as
 * a missing file, an unknown class or a wrong type.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import pelsaTra.vReader_7.iface.vReader.Impl.PrefsLoaderImpl;
import pelsaTra.vReader_7.iface.vReader.UserPrefs;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

public class AndroidPrefsLoader implements PrefsLoaderImpl {

	private static final String key_format = "%s.userPrefs";

	public UserPrefs Load() {
		ObjectInputStream ois;
		UserPrefs prefs;
		try {
			ois = new ObjectInputStream(AndroidvReaderApp.getAppInstance()
					.getContext().openFileInput(
							String.format(key_format,
									vreader.BookCreatorID)));

			// If the file holds another type, the cast throws ClassCastException, which the catch
			// turns into defaults.
			prefs = (UserPrefs) ois.readObject();
			ois.close();
		} catch (Exception e) 
		{
			prefs = new UserPrefs();
		}
		
		return prefs;
	}

	/**
	 * Every exception is swallowed, so a failed write is silent; MODE_PRIVATE replaces any earlier
	 * contents.
	 */
	public void Save(UserPrefs prefs) 
	{
		try {
			ObjectOutputStream oos = new ObjectOutputStream(
					AndroidvReaderApp
							.getAppInstance()
							.getContext()
							.
							openFileOutput(
									String.format(key_format, 
											vreader.BookCreatorID), 
											Context.MODE_PRIVATE));

			oos.writeObject(prefs);
			oos.flush();
			oos.close();
		} catch (Exception e) {
		}
	}

}
