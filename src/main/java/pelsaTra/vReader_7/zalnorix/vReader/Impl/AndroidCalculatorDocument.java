/*
 * Looks up one record in documents.pdb by a 32-bit key built from the document's type and id, and
 * keeps its locked bytes for GetRecord; IsValid reports whether the lookup found a record.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import palmPP.Database;
import palmPP.DatabaseRecord;

import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.Impl.CalculatorDocumentImpl;

public class AndroidCalculatorDocument implements CalculatorDocumentImpl
{
	private byte[] locked_doc_;

	public AndroidCalculatorDocument(DocumentId id)
	{
		Database docdb_ = new Database();
		docdb_.CreateDatabase("documents.pdb", 1);

		locked_doc_ = null;
		// The type's i value goes into the top byte, OR-ed over the id; e.g. i=2, id=5 gives
		// 0x02000005. A negative result means no match.
		int recnum = docdb_.BinarySearchUInt32(id.GetType().i << 24 | id.GetId(), 0);
		if (recnum >= 0)
		{
			DatabaseRecord docrec_ = new DatabaseRecord();
			docrec_.QueryRecord(docdb_.native_this, recnum);
			locked_doc_ = docrec_.Lock();
		}
	}

	public byte[] GetRecord()
	{
		return locked_doc_;
	}

	public boolean IsValid()
	{
		return locked_doc_ != null;
	}
}
