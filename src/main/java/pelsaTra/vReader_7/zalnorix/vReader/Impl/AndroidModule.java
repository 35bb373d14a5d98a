/*
 * Wraps a module's database record, locking it once at construction and returning those locked
 * bytes from GetRecord.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import palmPP.DatabaseRecord;

import pelsaTra.vReader_7.iface.vReader.Impl.ModuleImpl;

public class AndroidModule implements ModuleImpl
{
	private byte[] locked_;

	public AndroidModule(DatabaseRecord record)
	{
		locked_ = record.Lock();
	}

	public byte[] GetRecord()
	{
		return locked_;
	}
	
}
