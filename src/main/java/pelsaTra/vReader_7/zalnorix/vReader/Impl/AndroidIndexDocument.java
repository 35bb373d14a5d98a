/*
 * Loads one record from documents.pdb, keyed by document type in the top byte and id below, and
 * keeps the locked bytes for GetRecord. It also orders strings with String.compareTo.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import palmPP.Database;
import palmPP.DatabaseRecord;

import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.Impl.IndexDocumentImpl;

public class AndroidIndexDocument implements IndexDocumentImpl
{
	private Database docdb_;	
	private byte[] locked_doc_;
	private DatabaseRecord docrec_;

	public AndroidIndexDocument(DocumentId id)
	{
		docdb_ = new Database();
		docdb_.CreateDatabase("documents.pdb", 1);		

		locked_doc_ = null;
        int recnum = docdb_.BinarySearchUInt32(id.GetType().i << 24 | id.GetId(), 0);
        if (recnum >= 0)
        {
            docrec_ = new DatabaseRecord();
            docrec_.QueryRecord(docdb_.native_this, recnum);
            locked_doc_ = docrec_.Lock();
        }
	}

	public int CompareString(String first, String second)
	{
        // The comparison is case-sensitive and uses UTF-16 code units; the result is negative,
        // zero or positive. A null first argument throws NullPointerException.
        return first.compareTo(second);		
	}

	public byte[] GetRecord()
	{
		return locked_doc_;
	}

	public boolean IsValid()
	{
		// False when the key search found no record.
		return locked_doc_ != null;
	}

}
