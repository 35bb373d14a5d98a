/*
 * Serializable base for navigation entries. A subclass passes its EntryType to the protected
 * constructor, and getType tells callers which subclass to cast to.
 */
package pelsaTra.vReader_7.iface.vReader;

import java.io.Serializable;

public class NavigationEntry implements Serializable {

    private static final long serialVersionUID = -4374914227059924334L;

	public enum EntryType {etModule, etDocument, etOtherBook, etModuleList} 
    
    protected EntryType type_;  // Type of navigation entry.

    protected NavigationEntry(EntryType type){
        type_=type;
    }

    public EntryType getType() { 
        return type_; 
    }
}
