/*
 * A navigation entry of type etModule holding a module id and the current_index given at
 * construction.
 */
package pelsaTra.iface.vReader;

public class ModuleNavigationEntry extends NavigationEntry {

	private static final long serialVersionUID = -3316452962087421547L;

	public int module_id_;
	public int current_index_;

	public ModuleNavigationEntry(int module_id, int current_index) {
		super(EntryType.etModule);
		module_id_ = module_id;
		current_index_ = current_index;
	}
}
