/*
 * Wraps an index implementation that ObjectFactory creates for a given IndexId, and decodes that
 * index's binary records. Get parses one record into an IndexEntry. The record holds a
 * null-terminated title, optional padding, a two-byte target count, more padding, and then that
 * many four-byte document ids. IndexSectionTable decodes a separate table of eight-byte entries.
 * Each entry is one character, three padding bytes and a four-byte record number. Title, size,
 * search and sort order come straight from the implementation object.
 */
package pelsaTra.vReader_7.iface.vReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import pelsaTra.vReader_7.iface.vReader.Impl.IndexImpl;
import pelsaTra.vReader_7.zalnorix.vReader.SuperDataInputStream;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

public class Index {

	private IndexId id_;
	private IndexImpl impl_;

	public Index(IndexId id) {
		id_ = id;
		impl_ = ObjectFactory.GetInstance().CreateIndex(id);
	}

	public boolean IsValid ()
	{
		return impl_ != null && impl_.IsValid();
	}

	public IndexId GetId() { return id_; }
	public String GetTitle() { return impl_.GetTitle(); }
	public int Size() { return impl_.Size(); }
	/**
	 * An IOException ends parsing quietly. The returned entry then holds the title and whatever
	 * ids were read before the failure, or the empty title if the failure came first.
	 */
	public IndexEntry Get(int index)
	{
		Vector<DocumentId> documents = new Vector<DocumentId>();
		String title = "";
		try
		{
			SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(impl_.GetRecord(index)));
			title = sdis.readStringMy();
			int count = 0;

			// Is this string odd-length (including the null terminator)? If so,
			// padding.			
			int i = title.length() + 1;
			if ((i % 2) == 1)
			{
				i++;
				sdis.skip( 1); // Padding to align to WORD.
			}
			
			count = sdis.readUnsignedShortRevers();
			i += 2;

			// i is always even at this point, so the skip is 0 or 2 bytes. Example: title "ab"
			// takes 3 bytes and is padded to 4. Adding 2 for the count gives 6, and 6 % 4 = 2, so
			// 2 bytes are skipped and the ids start at offset 8.
			i %= 4;
			sdis.skip( i);	// skip any padding that may be there for alignment (max 3 bytes).

			for (int j = 0; j < count; j++)
			{
				// Each id is read as an unsigned four-byte value and cast to int before it is
				// wrapped.
				documents.add(new DocumentId((int)sdis.readUnsignedIntRevers()));
			}
		}
		catch (IOException e) { }
		
		return new IndexEntry(title, documents);
	}

	public String GetEntryTitle(int index) { return  vreader.getStringFromBuf(impl_.GetRecord(index), 0); }
	public boolean FindEntry(String target, int index) 
	{ return impl_.FindEntry(target, index); }
	public boolean SingleTargetP() { return impl_.SingleTargetP(); }

	public SortType GetSortType() { return impl_.GetSortType(); }
	public IndexSectionTable GetSectionTable() { return impl_.GetSectionTable(); }

	public static class IndexSectionTable
	{
		public int count_;
		public IndexSectionTableEntry [] entries_;

		/**
		 * Loads index section table from byte buffer.
		 * buf is not modified.
		 * @param buf byte buffer
		 * @param startpos offset in buffer on the start of valid data
		 */
		public IndexSectionTable (byte[] buf, int startpos) { 
			SuperDataInputStream sdis = null;
			try {
				sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));
				
				sdis.skip(startpos);
				count_ = (int)sdis.readUnsignedIntRevers();
				// Each table entry takes 8 bytes, so the count may not exceed the remaining bytes
				// divided by 8. The exception is caught below, which leaves count_ at the value
				// read and entries_ null.
				if (count_ < 0 || count_ > sdis.available() / 8)
					throw new IOException("Invalid index section table size");
				entries_ = new IndexSectionTableEntry[count_];
				for(int i=0; i < count_; i++) {
					entries_[i] = new IndexSectionTableEntry();
					entries_[i].char_ = (char)sdis.readUnsignedByte();
					entries_[i].padding_ = new int[3];
					entries_[i].padding_[0] = sdis.readUnsignedByte();
					entries_[i].padding_[1] = sdis.readUnsignedByte();
					entries_[i].padding_[2] = sdis.readUnsignedByte();
					entries_[i].recnum_ = (int)sdis.readUnsignedIntRevers();
				}
				sdis.close();
			} catch (IOException e) {
				if (sdis != null)
					try {
						sdis.close();
					} catch (IOException e1) {}
			}
		}
	}

	public static class IndexSectionTableEntry
	{
		public char char_;
		public int [] padding_;
		public int recnum_;
	}

	@Override
	public boolean equals(Object aThat) {
		boolean same;
		if (this == aThat)
			same = true;
		else if (!(aThat instanceof Index))
			same = false;
		else {
			Index that = (Index) aThat;
			// Two indexes are equal when their IndexId numbers match, whatever their
			// implementation objects are.
			same = (this.id_.GetId() == that.id_.GetId());
		}
		return same;		
	}

	public enum SortType { sorted_no_, sorted_yes_, sorted_mostly_ }
}
