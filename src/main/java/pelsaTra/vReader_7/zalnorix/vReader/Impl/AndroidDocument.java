/*
 * Serves both plain and function documents from documents.pdb. The constructor finds the record
 * keyed by type in the top byte and id below, then queries and locks it once. GetRecord hands back
 * those same bytes, and the database and record objects stay as fields for the object's lifetime.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import palmPP.Database;
import palmPP.DatabaseRecord;

import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.Impl.DocumentImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.FunctionDocumentImpl;

public class AndroidDocument implements DocumentImpl, FunctionDocumentImpl
{
	private Database docdb_;
	private byte[] locked_doc_;
	private DatabaseRecord docrec_;
	
	public AndroidDocument(DocumentId id)
	{
		docdb_ = new Database();
		docdb_.CreateDatabase("documents.pdb", 1);		
		
		locked_doc_ = null;
		int recnum = docdb_.BinarySearchUInt32 (id.GetType().i << 24 | id.GetId(), 0);
		// A negative search result leaves locked_doc_ null, which makes IsValid false and
		// GetRecord return null.
		if (recnum >= 0)
		{
			docrec_ = new DatabaseRecord();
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
