/*
 * Loads one index document record through ObjectFactory and exposes its title, document reference,
 * publication date and entries. packed_record splits the record into a header and a remainder. The
 * header holds a four-byte id, a four-byte date and a two-byte entry count. The constructor then
 * reads two strings from the remainder, an optional pad byte, and two tables of two-byte offsets.
 * GetText, GetHRef and FindEntry read strings at those offsets from the whole record, not from the
 * remainder.
 */
package pelsaTra.vReader_7.iface.vReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import pelsaTra.vReader_7.iface.vReader.Impl.IndexDocumentImpl;
import pelsaTra.vReader_7.zalnorix.vReader.SuperDataInputStream;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

public class IndexDocument {
	private IndexDocumentImpl impl_;
	private packed_record packed_;
	private String docref_;
	private int [] text_offsets_; 
	private int [] href_offsets_; 

	public IndexDocument(DocumentId document_id) {
		impl_ = ObjectFactory.GetInstance().CreateIndexDocument(document_id);
		packed_ = new packed_record(impl_.GetRecord());
		if (this.IsValid())
		{
			SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(packed_.data_));
			try
			{
				int p = sdis.readStringMy().length();
				docref_ = sdis.readStringMy();
				// The two strings and their terminators take p + d + 2 bytes, which is odd exactly
				// when p + d is odd. With lengths 3 and 4 that is 9 bytes, so one pad byte keeps
				// the offset tables on even positions.
				if ((p + docref_.length()) % 2 != 0)
					sdis.readByte(); // Padding
				
				text_offsets_ = new int[packed_.num_entries_]; 
				int i;
				for(i = 0; i < packed_.num_entries_; i++)
					text_offsets_[i] = sdis.readUnsignedShortRevers();
				href_offsets_ = new int[packed_.num_entries_]; 
				for(i = 0; i < packed_.num_entries_; i++)
					href_offsets_[i] = sdis.readUnsignedShortRevers();
			}
			catch(Exception e) { }
		}
	}

	public boolean IsValid() { return packed_ != null && impl_ != null && impl_.IsValid(); }
	public DocumentId GetId() { return new DocumentId(packed_.document_id_); }
	public String GetDocumentRef() { return docref_; }
	public int GetPublicationDate() { return packed_.publication_date_;}
	public String GetTitle() { return vreader.getStringFromBuf(packed_.data_, 0);}
	public int GetNumEntries() { return packed_.num_entries_;}
	public String GetText(int index) { return vreader.getStringFromBuf(packed_.inner_data_, text_offsets_[index]);}
	public String GetHRef(int index) { return vreader.getStringFromBuf(packed_.inner_data_, href_offsets_[index]);}
	/**
	 * Returns the first entry whose text the implementation's CompareString reports equal to
	 * target, or -1 if none matches.
	 */
	public int FindEntry(String target)
	{
		for(int i = 0; i < packed_.num_entries_; i++)
		{
			if (impl_.CompareString(target, vreader.getStringFromBuf(packed_.inner_data_, text_offsets_[i])) == 0)
				return i;
		}
		return -1;
	}

	public class packed_record
	{
		public packed_record(byte[] buf)
		{ 
			// Kept whole, header included, because the text and href offsets are applied to this
			// array.
			inner_data_ = buf;
			SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(buf)); 
			try
			{
				document_id_ = (int)sdis.readUnsignedIntRevers();
				publication_date_ = (int)sdis.readUnsignedIntRevers();
				num_entries_ = sdis.readUnsignedShortRevers();
				byte[] temp = new byte[sdis.available()];
				sdis.read(temp);
				data_=temp;
			}
			catch (IOException e) {}
		}
	
		public byte[] inner_data_;
		
		// array offset 0
		public int document_id_;
		public int publication_date_;
		public int num_entries_;
		public byte[] data_;  // actual variable size
	}
}
