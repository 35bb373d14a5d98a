/*
 * Wraps a packed id in the vReader_7 DocumentId and keeps a copy in packedId, which is the only
 * state this class adds to a serialized form.
 */
package pelsaTra.iface.vReader;

import java.io.Serializable;

/**
 * A packed document id, (type << 24) | id; the type bits are read by the vReader_7 DocumentId.
 */
public class DocumentId extends pelsaTra.vReader_7.iface.vReader.DocumentId implements Serializable {

	private static final long serialVersionUID = 2618733906411561187L;

	public int packedId;

	/**
	 * The same int goes to the base and to packedId, so both always hold the same id.
	 */
	public DocumentId(int id) {
		super(id);
		packedId = id;
	}

	// the vReader_7 base is not serializable, so a read entry is built again from packedId
	private Object readResolve() {
		return new DocumentId(packedId);
	}
}
