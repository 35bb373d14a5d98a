/*
 * Base of the serializable history entries; type_ selects the screen that
 * NavigationStack.NavigateToCurrent opens.
 */
package pelsaTra.iface.vReader;

import java.io.Serializable;

public class NavigationEntry implements Serializable {

	private static final long serialVersionUID = -1519464893447105734L;

	public enum EntryType {etModule, etDocument, etOtherBook, etModuleList}

	protected EntryType type_;

	public NavigationEntry(EntryType type) {
		type_ = type;
	}

	public EntryType getType() {
		return type_;
	}
}
