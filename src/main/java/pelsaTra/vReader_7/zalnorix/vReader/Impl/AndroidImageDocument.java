/*
 * Performs the same keyed record lookup as the other document classes, but against imgdocs.pdb.
 * locked_ stays null when no record matches, so IsValid is false and GetRecord returns null.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import palmPP.Database;
import palmPP.DatabaseRecord;

import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.Impl.ImageDocumentImpl;

public class AndroidImageDocument implements ImageDocumentImpl
{
	private byte[] locked_;

	public AndroidImageDocument(DocumentId id)
	{
		Database docdb_ = new Database();
		docdb_.CreateDatabase("imgdocs.pdb", 1);			
		
		// Key example: type i=3, id=0x10 gives 0x03000010; a negative index means the key is
		// absent.
		int recnum = docdb_.BinarySearchUInt32(id.GetType().i << 24 | id.GetId(), 0);
		if (recnum >= 0)
		{
			DatabaseRecord docrec_ = new DatabaseRecord();
			docrec_.QueryRecord(docdb_.native_this, recnum);
			locked_ = docrec_.Lock();
		}
	}

	public byte[] GetRecord()
	{
		return locked_;
	}

	public boolean IsValid()
	{
		return locked_ != null;
	}

}
