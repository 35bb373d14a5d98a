/*
 * Reads, writes and clears integer state values keyed by id. Each instance works through its own
 * implementation object, obtained from ObjectFactory at construction.
 */
package pelsaTra.vReader_7.iface.vReader;

import pelsaTra.vReader_7.iface.vReader.Impl.PersistentStateImpl;

public class PersistentState {

    PersistentStateImpl impl_ = ObjectFactory.GetInstance().CreatePersistentState();

    /**
     * Calls Get with a holder whose value is not used.
     */
    public boolean IsSet(int stateid){
    	return Get(stateid,new int[1]);
    }

    public boolean Get(int stateid, int[] value){
    	return impl_.Get(stateid,value);
    }
    public void Set(int stateid, int value){
    	impl_.Set(stateid,value); 
    }
    public void Clear(int stateid){
    	impl_.Clear(stateid);
    }
}
