/*
 * Loads and saves UserPrefs by delegating to an implementation object taken from ObjectFactory
 * when the loader is created.
 */
package pelsaTra.vReader_7.iface.vReader;

import pelsaTra.vReader_7.iface.vReader.Impl.PrefsLoaderImpl;

public class PrefsLoader {
    
    private PrefsLoaderImpl impl_ = ObjectFactory.GetInstance().CreatePrefsLoader();

    public UserPrefs Load(){
    	return impl_.Load();
    }
    
    public void Save(UserPrefs prefs){ 
    	impl_.Save(prefs);
    }

}
