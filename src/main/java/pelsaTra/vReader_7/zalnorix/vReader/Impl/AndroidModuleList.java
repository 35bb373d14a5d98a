/*
 * Opens modulelist.pdb and treats each record as a module entry. Get decodes a ModuleId from a
 * record's first two bytes, and CreateModule wraps the record at an index in an AndroidModule.
 * AndroidObjectFactory scans Get over 0..Size()-1 to find a given id.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import palmPP.Database;
import palmPP.DatabaseRecord;

import pelsaTra.vReader_7.iface.vReader.Impl.ModuleListImpl;
import pelsaTra.vReader_7.iface.vReader.ModuleId;

public class AndroidModuleList implements ModuleListImpl
{
	private Database m_listDb;
	
	public AndroidModuleList()
	{
		m_listDb = new Database();
		m_listDb.CreateDatabase("modulelist.pdb", 1);
	}
	
	public ModuleId Get(int index)
	{
		DatabaseRecord rec = new DatabaseRecord();
		rec.QueryRecord(m_listDb.native_this, index);
		
		byte[] recp = rec.Lock();

        // Little-endian: bytes 0x34, 0x12 give 0x1234; masking stops sign extension.
        return new ModuleId(((recp[1] & 0xff) << 8) | (recp[0] & 0xff));
	}

	public boolean IsValid()
	{
		return true;
	}
	
	public int Size()
	{
		return m_listDb.GetRecordCount();
	}

	public AndroidModule CreateModule(int recnum) {
		DatabaseRecord dr = new DatabaseRecord();
		dr.QueryRecord(m_listDb.native_this, recnum);
		return new AndroidModule(dr);
	}

}
