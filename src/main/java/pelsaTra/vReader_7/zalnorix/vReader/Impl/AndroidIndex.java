/*
 * Wraps a numbered index database, index-<id>.pdb, opened through NVFSDatabase for logical-record
 * access. Its header is parsed once from the app info block at construction. The header gives a
 * single-target flag, a title, a sort-type byte and, after zero padding, an optional section
 * table; these are cached in fields and returned by getters. GetTitle instead re-reads the block
 * on every call.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import palmPP.Database;
import palmPP.NVFSDatabase;

import pelsaTra.vReader_7.zalnorix.vReader.vreader;
import pelsaTra.vReader_7.iface.vReader.Impl.IndexImpl;
import pelsaTra.vReader_7.iface.vReader.Index;
import pelsaTra.vReader_7.iface.vReader.IndexId;

public class AndroidIndex implements IndexImpl
{
	private NVFSDatabase m_database;
	private Database m_database_native;
	private boolean m_singleTargetP;
	private Index.SortType m_sortType;
	private Index.IndexSectionTable m_sectionTable;
	
	public AndroidIndex(IndexId index)
	{
		m_database = new NVFSDatabase();
		m_database.CreateNVFSDatabase("index-" + index.GetId() + ".pdb", 1);

		// A hack: grab the native handle
		m_database_native = new Database();
		// Both objects now point at the same native database, so app-info reads through
		// m_database_native see the file opened above.
		m_database_native.native_this = m_database.native_this;

		// Initialize by pulling state from AppInfo

		m_singleTargetP = false;
		// These defaults stay in place when the app info block is empty or cannot be read.
		m_sortType = Index.SortType.sorted_no_;
		m_sectionTable = null;
		
		int len = m_database_native.GetAppInfoBlockLength();
		byte[] buf;
		if (len != 0)
		{
			buf = new byte[len];
			if (m_database_native.GetAppInfoBlock(buf)) 
			{
				// single-target flag
				m_singleTargetP = (buf[0] != 0);
				
				// title
				String title = vreader.getStringFromBuf(buf, 1);

				byte sort;
				// Layout: flag at 0, title from 1, one byte skipped, sort byte at
				// title.length()+2; e.g. title "Abc" puts sort at 5. If the block ends before that
				// offset, sort falls back to 0.
				if ((title.length() + 2) < buf.length)
				{
					sort = buf[title.length() + 2];
				}
				else
				{
					sort = 0;						
				}
				
	            // 0=sorted_no_, 1=sorted_yes_, anything else=sorted_mostly_
	            if (sort == 0)
					m_sortType = Index.SortType.sorted_no_;
	            else if (sort == 1)
					m_sortType = Index.SortType.sorted_yes_;
	            else
					m_sortType = Index.SortType.sorted_mostly_;
				
				// Padding of one or more zeros: skip
	            int i = title.length() + 3;
	            // The scan stops at buf.length-1. A section table is built only if more than 4
	            // bytes lie between i and the last byte; e.g. a 20-byte block with i=10 leaves 9
	            // and builds it.
	            while ((i < (buf.length - 1)) && (buf[i] == 0))
	            {
		            i++;
	            }

	            // Don't read in the section table if it is zero length
	            if ((buf.length - 1 - i) > 4)
					m_sectionTable = new Index.IndexSectionTable(buf, i);
			}			
		}
}

	// Searching is not implemented; no entry is ever reported as found.
	public boolean FindEntry(String target, int index)
	{
		Index.SortType sorted_yes_ = Index.SortType.sorted_yes_; 
		return false;
	}

	public byte[] GetRecord(int index)
	{
		// Index counts logical records, the same unit Size() reports.
		return m_database.QueryLogicalRecord(index);
	}

	public Index.IndexSectionTable GetSectionTable()
	{
		return m_sectionTable;
	}

	public Index.SortType GetSortType()
	{
		return m_sortType;
	}
	
	public String GetTitle()
	{
		// Returns an empty string when the block is empty or cannot be read.
		String result = "";

		int len = m_database_native.GetAppInfoBlockLength();
		byte[] buf;
		if (len != 0)
		{
			buf = new byte[len];
			if (m_database_native.GetAppInfoBlock(buf)) 
			{
				result = vreader.getStringFromBuf(buf, 1);
			}
		}
		
		return result;
	}

	public boolean IsValid()
	{
	    // Checks only the NVFS handle, not whether the header parsed.
	    return m_database.native_this != 0;
	}

	public boolean SingleTargetP()
	{
		return m_singleTargetP;
	}

	public int Size()
	{
	    return m_database.NumLogicalRecords();
	}

	private String filter(String str)
	{
		return null;
	}
	
	private String de_accentift(String str)
	{
		return null;
	}

	private static int CompareRec(byte[] first, byte[] second, int other)
	{
		return 0;
	}
	
}
