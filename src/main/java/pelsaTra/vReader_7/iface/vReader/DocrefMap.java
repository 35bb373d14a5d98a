package pelsaTra.vReader_7.iface.vReader;

import palmPP.NVFSDatabase;

public class DocrefMap
{
	public static DocumentId GetDocumentId (String docref)
	{
        // Looks the docref up in the sorted docref map database; the matching
        //	record starts with the document id, and the docref follows it at byte 4.
		DocumentId result = null ;
        NVFSDatabase db;
        db = new NVFSDatabase();
        db.CreateNVFSDatabase("docrefmap.pdb", 1);        
        int recnum = db.LogicalBinarySearchString(docref, 4);
		// A negative record number means the docref is not in the map, and null is returned.
		if (recnum >= 0)
		{
			byte[] rec = db.QueryLogicalRecord(recnum);
			// The document id starts with the smallest byte
			result = new DocumentId(
				(((int) rec[3]) & 0xff) << 24 |   
				(((int) rec[2]) & 0xff) << 16 |
				(((int) rec[1]) & 0xff) << 8 |
				(((int) rec[0]) & 0xff) );       
		}
		return result;
	}
}
