/*
 * Holds an integer index number; the no-argument form uses 0.
 */
package pelsaTra.vReader_7.iface.vReader;

public class IndexId {
    private int id_;
    public IndexId(int id) {
        id_=id;
    }
    public IndexId() { this(0);}
    public int GetId() { return id_; }
}
