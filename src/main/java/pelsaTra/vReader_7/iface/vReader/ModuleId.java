/*
 * Wraps an integer module number; the no-argument form uses 0, and equals treats two ModuleId
 * objects with the same number as equal.
 */
package pelsaTra.vReader_7.iface.vReader;

public class ModuleId {
	
	private int id_;

	public ModuleId(int id) { id_ = id;}
	public ModuleId() { this(0);}
	public int GetId(){return id_;};

    @Override
	public boolean equals(Object aThat) {
		boolean same;
		if (this == aThat) same = true;
        else if (!(aThat instanceof ModuleId)) same = false;
        else {
        	ModuleId that = (ModuleId) aThat;
            same = (this.id_ == that.id_);
        }
        return same;
	}
}
