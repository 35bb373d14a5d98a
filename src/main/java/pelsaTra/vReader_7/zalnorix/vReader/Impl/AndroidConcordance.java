/*
 * Opens concordance.pdb and exposes a binary string search that returns a record index and a fetch
 * of a record's bytes by that index. Validity follows whether the database opened.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import palmPP.Database;

import pelsaTra.vReader_7.iface.vReader.Impl.ConcordanceImpl;

public class AndroidConcordance implements ConcordanceImpl
{
	private Database database_;

	public AndroidConcordance(String creatorID)
	{
		database_ = new Database();
		database_.CreateDatabase("concordance.pdb", 1);			
	}

	public int FindEntry(String target)
	{
		return database_.BinarySearchString(target, 0);
	}

	public byte[] GetRecord(int index)
	{
		return database_.QueryRecord(index);
	}

	public boolean isValid()
	{
		return database_.IsOpened();
	}

}
