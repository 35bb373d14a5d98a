/*
 * Holds an index entry's name and the documents it targets. The copy constructor gives the new
 * entry its own Vector holding the same DocumentId objects.
 */
package pelsaTra.vReader_7.iface.vReader;

import java.util.Vector;

public class IndexEntry {
    private String name_;
    private Vector<DocumentId> targets_;

    public IndexEntry(String name, Vector<DocumentId> targets) {
        name_ = name;
        targets_ = targets;
    };

    public IndexEntry(IndexEntry entry)
    {
        name_ = new String(entry.name_);
        targets_ = new Vector<DocumentId>();
        targets_.addAll(entry.targets_);
    }

    public String GetName() {
        return name_;
    };
    
    public int GetTargetCount() {
        return targets_.size();
    }
    public DocumentId Get(int index) {
        return targets_.get(index);
    };
}
