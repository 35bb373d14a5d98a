/*
 * Navigation entry of type etModule that records a module, the index being shown, a search string
 * and a first row number.
 */
package pelsaTra.vReader_7.iface.vReader;

public class ModuleNavigationEntry extends NavigationEntry {
	
	private static final long serialVersionUID = 7717081356957610556L;
    public ModuleId module_id_;
    public IndexId current_index_;
    public String search_string_;
    public int first_row_;
    public ModuleNavigationEntry(ModuleId module_id, IndexId current_index, String search_string, int first_row) {
        super(NavigationEntry.EntryType.etModule);
        module_id_ = module_id;
        current_index_ = current_index;
        search_string_ = search_string;
        first_row_ = first_row;
    }
    /**
     * The copy takes its type from the source, which both constructors leave as etModule, and
     * shares its ModuleId and IndexId objects.
     */
    public ModuleNavigationEntry(ModuleNavigationEntry entry) {
    	super(entry.getType());
        module_id_ = entry.module_id_;
        current_index_ = entry.current_index_;
        search_string_ = entry.search_string_;
        first_row_ = entry.first_row_;
    }

}
