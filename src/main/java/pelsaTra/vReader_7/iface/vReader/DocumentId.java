/*
 * Wraps one int that packs a document type code and a 24-bit id, with accessors that read or
 * replace either part without touching the other, plus type-based rules for navigation and index
 * display.
 */
package pelsaTra.vReader_7.iface.vReader;

public class DocumentId 
{
	// high byte holds the document type, the lower 24 bits the id
	private int packed_document_id_;
	
	public DocumentId(int id) 
	{ 
		packed_document_id_ = id;
	}
	
	public DocumentId() { this(0); }
	
	public DocumentId(DocumentId did) 
	{ 
		packed_document_id_ = did.packed_document_id_;
	}
	
	public enum DocumentType 
	{		
		dtUnknown(0),
		dtDocument(1),
		dtImage(2),
		dtPlugin(3),
		dtImageDocument(4),
		dtIndexDocument(5),
		dtCalculatorDocument(6),
		dtModuleList(7),
		dtModule(8),
		dtFunctionDocument(9),
		dtTabbedDocument(10),
		dtAlgorithmStart(11),
		dtAlgorithmStep(12),
		dtAlgorithmEnd(13),
		dtEnd(-1), dtBegin(0);
		
		public int i;
		
		DocumentType(int value)
		{
			this.i = value;
		}		
	}

	public enum IndexTargetFormat 
	{ 
		itfDocType, itfDocTitle, itfBoth;
	}

	public DocumentType GetType() 
	{
		// The arithmetic shift keeps the sign, so a high byte of 0xFF gives -1 and maps to dtEnd.
		// Code 0 returns dtUnknown because it precedes dtBegin, and unmatched codes such as 14
		// also give dtUnknown.
		int tc = packed_document_id_ >> 24;
		
		for (DocumentType dt : DocumentType.values())
		{
			if (dt.i == tc)
				return dt;
		}
		
		return DocumentType.dtUnknown;
	}
	
	public void SetType(DocumentType type) 
	{
		packed_document_id_ &= 0xffffff;
		// dtEnd's -1 shifted left fills the high byte with 0xFF.
		packed_document_id_ |= type.i << 24;
	}

	public int GetId() 
	{ 
		return packed_document_id_ & 0xffffff; 
	}
	
	
	public void SetId(int id) 
	{
		packed_document_id_ &= 0xff000000;
		packed_document_id_ |= 0xffffff & id;
	}

	public boolean NavigableP() 
	{
		switch (GetType()) 
		{
			case dtUnknown:
			case dtImage:
				return false;
			default:
				return true;
		}
	}
	
	public IndexTargetFormat GetIndexTargetFormat()
	{
		switch(GetType())
		{
			case dtDocument:
			case dtImage:
			case dtPlugin:
			case dtImageDocument:
			case dtIndexDocument:
			case dtTabbedDocument:
				return IndexTargetFormat.itfDocTitle;
			default:
				return IndexTargetFormat.itfDocType;
		}
	}
}
