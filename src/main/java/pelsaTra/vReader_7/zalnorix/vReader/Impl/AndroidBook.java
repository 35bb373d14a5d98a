/*
 * Opens book.pdb and returns the payload of the first record whose first byte equals recordId.i.
 * Records are queried and locked lazily into a cache array sized from the record count when the
 * database opened, and each cache slot is reused by later calls. The returned payload is a new
 * array holding the record minus its first two bytes.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import palmPP.Database;
import palmPP.DatabaseRecord;

import pelsaTra.vReader_7.iface.vReader.Book;
import pelsaTra.vReader_7.iface.vReader.Impl.BookImpl;

public class AndroidBook implements BookImpl
{
	private Database bookdb_;
	/**
	 * Holds one cached slot: a locked byte array read from the database, kept beside a separately
	 * created record object.
	 */
	private class cached_record
	{
		public DatabaseRecord record_;
		public byte[] locked_record_;
	}
	private cached_record[] cached_records_;
	
	public AndroidBook(String creatorId)
	{
		bookdb_ = new Database();
		bookdb_.CreateDatabase("book.pdb", 1);
		if (bookdb_.IsOpened())
		{
			cached_records_ = new cached_record[bookdb_.NumRecords()];
		}
	}
	
	public byte[] GetRecord(Book.RecordTypes recordId)
	{
		byte[] temp;
		for (int i = 0; i < bookdb_.NumRecords(); i++)
		{
			// A slot is filled the first time the scan reaches it, so a lookup loads records only
			// up to the first match.
			if (cached_records_[i] == null)
			{
				cached_records_[i] = new cached_record();
				cached_records_[i].record_ = new DatabaseRecord();
				cached_records_[i].record_.CreateDatabaseRecord();
	
				DatabaseRecord dr = new DatabaseRecord();
				dr.QueryRecord(bookdb_.native_this, i);
				
				cached_records_[i].locked_record_ = dr.Lock();
			}
			
			// The byte is compared as a signed Java value against recordId.i.
			if (recordId.i == cached_records_[i].locked_record_[0])
			{
				// Example: a 10-byte record yields an 8-byte array holding bytes 2 through 9.
				temp = new byte[cached_records_[i].locked_record_.length - 2];
				System.arraycopy(cached_records_[i].locked_record_, 2, temp, 0, temp.length);
				
				return temp;
			}
		}
		
		// No record's first byte matched.
		return null;
	}

	public boolean IsValid()
	{
		return bookdb_.IsOpened();
	}
}
