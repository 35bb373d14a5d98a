/*
 * Decodes one document record, fetched through the object factory, into a title, a document
 * reference, per-section title and body offsets, optional per-section min/max values and optional
 * calculator references. The nested record reader splits off the header fields and keeps the rest
 * as a byte array. The constructor walks that array once to fill the offset tables, and every
 * getter later indexes into the same array. Getters assume IsValid() is true; otherwise the tables
 * stay null.
 */
package pelsaTra.vReader_7.iface.vReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import pelsaTra.vReader_7.iface.vReader.Impl.DocumentImpl;
import pelsaTra.vReader_7.zalnorix.vReader.SuperDataInputStream;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

public class Document 
{
		
	private DocumentImpl impl_;
	private packed_record packed_;
	private String docref_;
	private int[] section_title_offsets_;
	private int[] section_offsets_;
	private int section_min_max_offset_;
	
	private int num_calcrefs_;
	private int calcref_docids_offset_;
	private int calcref_titles_offset_;
	
	public Document(DocumentId document_id) 
	{
		impl_ = ObjectFactory.GetInstance().CreateDocument(document_id);
		packed_ = new packed_record(impl_.GetRecord());
		
		if (IsValid()) 
		{
			SuperDataInputStream sdis = null;
			
			try 
			{
				sdis = new SuperDataInputStream(new ByteArrayInputStream(packed_.data_));
				
				// p is the title's length plus one; adding the reference's length plus one decides
				// the padding byte below. A 5-character title and a 2-character reference give 6 +
				// 3 = 9, which is odd, so one byte is skipped.
				int p = sdis.readStringMy().length() + 1;
				docref_ = sdis.readStringMy();
				
				// keep the offset tables aligned to an even position
				if ((p + docref_.length() + 1) % 2 != 0)
					sdis.readByte();
				
				section_title_offsets_ = new int[packed_.num_sections_];
				for (int i = 0; i < section_title_offsets_.length; i++)
				{
					section_title_offsets_[i] = sdis.readUnsignedShortRevers();
				}
					
				section_offsets_ = new int[packed_.num_sections_];
				for (int i = 0; i < section_offsets_.length; i++)
				{
					section_offsets_[i] = sdis.readUnsignedShortRevers();
				}
					
				// The min/max table offset is kept only for dtAlgorithmEnd documents; other types
				// still carry the two bytes, which are read and dropped so the calculator fields
				// below stay in step.
				if (document_id.GetType() == DocumentId.DocumentType.dtAlgorithmEnd)
					section_min_max_offset_ = sdis.readUnsignedShortRevers();
				else
					sdis.readUnsignedShort();
				
				vReaderApp app = vReaderApp.getInstance();
				// Calculator-reference fields are read only when an app instance exists and its
				// book's reader version is at least 6; otherwise the count is 0 and both offsets
				// stay 0, so check GetNumCalcRefs() before reading them.
				if (app != null && app.getBook().GetReaderVersion() >= 6)
				{
					num_calcrefs_ = sdis.readUnsignedShortRevers();
					calcref_docids_offset_ = sdis.readUnsignedShortRevers();
					calcref_titles_offset_ = sdis.readUnsignedShortRevers();
				}
				else
				{
					num_calcrefs_ = 0;
				}
				
				sdis.close();
			}
			catch (IOException ex) 
			{
				try 
				{
					if (sdis != null)
						sdis.close();
				} 
				catch (IOException e) {}
			}
		}
	}	
	
	public boolean IsValid() 
	{
		return packed_ != null && packed_.data_ != null && impl_ != null && impl_.IsValid();
	}

	public DocumentId GetId() 
	{ 
		// document_id_ was read as an unsigned 32-bit value into a long; the cast keeps all 32
		// bits, type byte included.
		return new DocumentId((int)packed_.document_id_); 
	}
	
	public String GetTitle() 
	{ 
		// The title is the first string in data_, the same one the constructor reads past.
		return vreader.getStringFromBuf(packed_.data_, 0);
	}
	
	public String GetDocumentRef() 
	{ 
		return docref_; 
	}
	
	public long GetPublicationDate() 
	{ 
		return packed_.publication_date_; 
	}
	
	// offsets are relative to the record start, data_ begins after the 10-byte header
	public String GetSectionTitle(int index) 
	{ 
		return vreader.getStringFromBuf(packed_.data_, section_title_offsets_[index] - 10);
	}
	
	public int GetNumSections() { return packed_.num_sections_; }
	
	public RichtextData GetSection(int index)
	{
		return new RichtextData(packed_.data_, section_offsets_[index] - 10);
	}
	
	public static class SectionMinMaxData
	{
		public int min_;
		public int max_;
		public boolean minValid_;
		public boolean maxValid_;

		public SectionMinMaxData(int min, int max, boolean minValid,
				boolean maxValid) {
			min_ = min;
			max_ = max;
			minValid_ = minValid;
			maxValid_ = maxValid;
		}
	}
	
	/**
	 * Each section owns a 10-byte entry: byte 0 flags min, byte 1 flags max, and bytes 2-5 and 6-9
	 * hold min and max with the lowest address least significant. For index 2 the entry starts 20
	 * bytes into the table. Non-algorithm documents get zeros with both flags false.
	 */
	public SectionMinMaxData GetSectionMinMax(int index)
	{
		SectionMinMaxData smmd = new SectionMinMaxData(0, 0, 
				false, false);
		DocumentId docid = new DocumentId((int)packed_.document_id_);
		if (docid.GetType() == DocumentId.DocumentType.dtAlgorithmEnd) 
		{
			//algorithm document
			smmd.minValid_ = packed_.data_[section_min_max_offset_ - 10 + index * 10] != 0;
			smmd.maxValid_ = packed_.data_[section_min_max_offset_ - 10 + index * 10 + 1] != 0;
			
			if (smmd.minValid_) 
			{
				smmd.min_ =
						((packed_.data_[section_min_max_offset_ - 10 + index * 10 + 5] & 0xff) << 24) |
						((packed_.data_[section_min_max_offset_ - 10 + index * 10 + 4] & 0xff) << 16) |
						((packed_.data_[section_min_max_offset_ - 10 + index * 10 + 3] & 0xff) << 8) |
						((packed_.data_[section_min_max_offset_ - 10 + index * 10 + 2] & 0xff));					
			}
			if (smmd.maxValid_) 
			{
				smmd.max_ =
						((packed_.data_[section_min_max_offset_ - 10 + index * 10 + 9] & 0xff) << 24) |
						((packed_.data_[section_min_max_offset_ - 10 + index * 10 + 8] & 0xff) << 16) |
						((packed_.data_[section_min_max_offset_ - 10 + index * 10 + 7] & 0xff) << 8) |
						((packed_.data_[section_min_max_offset_ - 10 + index * 10 + 6] & 0xff));	
			}
		}
		return smmd;
	}	
	
	/**
	 * Each id is 4 bytes with the lowest address least significant, so index 1 reads bytes 4-7 of
	 * the table.
	 */
	public DocumentId GetCalcRefDocumentId(int index) 
	{ 
		return new DocumentId(
				((packed_.data_[index * 4 + calcref_docids_offset_ - 10 + 3] & 0xff) << 24) |
				((packed_.data_[index * 4 + calcref_docids_offset_ - 10 + 2] & 0xff) << 16) |
				((packed_.data_[index * 4 + calcref_docids_offset_ - 10 + 1] & 0xff) << 8) |
				((packed_.data_[index * 4 + calcref_docids_offset_ - 10] & 0xff)));			
	}
	
	public int GetNumCalcRefs() { return num_calcrefs_; }
	public String GetCalcRefTitles() { return vreader.getStringFromBuf(packed_.data_, calcref_titles_offset_ - 10); }

	
	/////////// packed_record (private) //////////
	private class packed_record 
	{
		public long document_id_;
		public long publication_date_;
		public int num_sections_;
		
		public byte[] data_;

		/**
		 * If reading fails before the copy of the remaining bytes, data_ stays null and the
		 * enclosing Document reports itself invalid.
		 */
		public packed_record(byte[] buf)
		{
			SuperDataInputStream sdis = null;
			try {
				sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));

				document_id_ = sdis.readUnsignedIntRevers();
				publication_date_ = sdis.readUnsignedIntRevers();
				num_sections_ = sdis.readUnsignedShortRevers();
				
				byte[] temp = new byte[sdis.available()];
				sdis.read(temp);
				data_ = temp;
				
				sdis.close();
			}
			catch(IOException ex) 
			{
				try 
				{
					if (sdis != null)
						sdis.close();
				} 
				catch (IOException e) {}
			}
		}
	}
	
}
