/*
 * Loads and saves the user preferences as one UserPrefs object.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

import pelsaTra.vReader_7.iface.vReader.UserPrefs;

public interface PrefsLoaderImpl {
	UserPrefs Load();
	void Save(UserPrefs p_prefs);
}
