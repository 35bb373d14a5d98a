/*
 * Loads a book's records through a BookImpl obtained for a creator id and decodes the metadata, UI
 * colour and dependency records into packed inner objects. The constructor parses all three
 * records first. It marks the book valid only when the implementation reports valid and the
 * metadata magic starts with vReader. In that case it reads four strings (formal title, title,
 * publisher, version) one after another from the metadata tail. Getters expose the metadata
 * fields, and the rich-text getters fetch a record by type and return it as a string, or an empty
 * string on failure.
 */
package pelsaTra.vReader_7.iface.vReader;

import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import pelsaTra.vReader_7.iface.vReader.Impl.BookImpl;
import pelsaTra.vReader_7.zalnorix.vReader.SuperDataInputStream;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

public class Book {
	/**
	 * Each constant carries its integer code in i.
	 */
	public enum LicenseModels {
		lmUnrestricted(0), lmSubscription(1), lmSubscriptionExpiry(2), lmPermanent(3);
		public int i;
		LicenseModels(int a) { i = a;}
	}
	
	/**
	 * Passed to BookImpl.GetRecord to select a record; i holds each type's integer code.
	 */
	public enum RecordTypes {
		brMeta(0), brAbout(1), brDisclaimer(2), brLicenseText(3), brMissingDoc(4),
		brUIData(5), brSplash(6), brDependencies(7), brSplash2(8);
		
		public int i;
		RecordTypes(int a) { i = a;}
	}
	
	
	
	private boolean valid_;
	private BookImpl impl_;
	private String formal_title_, title_, version_, publisher_;
	/**
	 * Parsed even when the book turns out invalid; its fields stay at their defaults if the record
	 * could not be read.
	 */
	private packed_metadata_record packed_metadata_;
	private packed_uidata_record packed_uidata_;
	private packed_dependencies_record packed_dependencies_;
	private packed_vreader_dependency_record packed_vreader_dependencies_;
	
	 
	/* Packed Metadata Record*/
	private class packed_metadata_record {
		public String magic_;
		public int minimum_vreader_version_;
		public String creator_id_;
		public int license_model_;
		public int trial_days_;
		public int trial_uses_;
		public byte[] data_;
		
		/**
		 * The layout is an 8-byte magic, a 2-byte version, a 4-byte creator id and three 2-byte
		 * fields. That puts data_ at byte 20, and it takes the rest. On a failed read (or a missing record) the later
		 * fields keep their defaults.
		 */
		public packed_metadata_record(byte[] buf) {
			try {
				SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));
				byte[] temp = new byte[8];
				sdis.read(temp);
				// new String(byte[]) decodes with the platform default charset; the constructor
				// only checks that this text starts with vReader.
				magic_ = new String(temp);
				minimum_vreader_version_ = sdis.readUnsignedShortRevers();
				temp = new byte[4];
				sdis.read(temp);
				creator_id_ = new String(temp);
				license_model_ = sdis.readShortRevers();
				trial_days_ = sdis.readShortRevers();
				trial_uses_ = sdis.readShortRevers();
				// available() on an in-memory stream is the number of bytes left, so data_ takes
				// the whole tail.
				temp = new byte[sdis.available()];
				sdis.read(temp);
				data_ = temp;
			} 
			catch (Exception e) {}
			
		}
	}
	
	/* Packed Dependencies Record */
	private class packed_dependencies_record {
		public int epocrates_;
		public int web_;
		public byte[] reserved_;
		public int vreader_count_;
		public byte[] data_;
		
		public packed_dependencies_record(byte[] buf) {
			try {
				SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));
				// The layout is one byte, one byte, four reserved bytes and a 2-byte count, so
				// data_ starts at byte 8; any exception leaves the remaining fields at their
				// defaults.
				epocrates_ = sdis.readUnsignedByte();
				web_ = sdis.readUnsignedByte();
				
				byte[] temp = new byte[4];
				sdis.read(temp);
				reserved_ = temp;
				vreader_count_ = sdis.readUnsignedShort();
				temp = new byte[sdis.available()];
				sdis.read(temp);
				data_ = temp;
				
				sdis.close();
			} 
			catch (Exception e) {}
		}
	}
	
	/* Packed vReader Depedency Record */
	private class packed_vreader_dependency_record {
		public long length_;
		public long creator_;
		public byte[] data_;
		
		public packed_vreader_dependency_record(byte[] buf) {
			try {
				SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));
				// Two 4-byte unsigned values fill length_ and creator_, so data_ starts at byte 8;
				// only IOException is caught here.
				length_ = sdis.readUnsignedInt();
				creator_ = sdis.readUnsignedInt();
				byte[] temp = new byte[sdis.available()];
				sdis.read(temp);
				data_ = temp;
				sdis.close();
				
			}
			catch(IOException ie) {}
		}
	}
	
	private class packed_uidata_record {
		public int section_selector_fg_;
		public int section_selector_bg_;
		
		public packed_uidata_record(byte[] buf) {
			try {
				SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));
				// Each colour takes four bytes: red, green, blue and one skipped byte; Color.rgb
				// makes the result fully opaque.
				int r = sdis.read();
				int g = sdis.read();
				int b = sdis.read();
				sdis.read();
				section_selector_fg_ = Color.rgb(r, g, b);
				r = sdis.read();
				g = sdis.read();
				b = sdis.read();
				sdis.read();
				section_selector_bg_ = Color.rgb(r, g, b);
			}
			catch(Exception ie) {}
		}
	}
	
	public boolean IsValid() {
		// All three must hold: the constructor's checks, a non-null implementation and the
		// implementation's own validity.
		return valid_ && impl_!=null && impl_.IsValid();
	}
	
	/**
	 * The metadata getters read packed_metadata_, which the constructor always assigns, so after a
	 * failed parse they return field defaults such as 0 or null.
	 */
	public int GetReaderVersion() {return packed_metadata_.minimum_vreader_version_;}
	public String GetCreatorID() {return packed_metadata_.creator_id_;}
	
	public String GetTitle() {return title_;}
	public String GetFormatTitle() {return formal_title_;}
	public String GetPublisher() {return publisher_;}
	public String GetVersion() {return version_;}
	public int GetLicenseModel() {return packed_metadata_.license_model_;}
	public int GetTrialDays() {return packed_metadata_.trial_days_;}
	public int GetFreeUses() {return packed_metadata_.trial_uses_;}

	public String GetAboutText() {return get_richtext(RecordTypes.brAbout);}
	public String GetDisclaimerText() {return get_richtext(RecordTypes.brDisclaimer);}
	public String GetLicenseText() {return get_richtext(RecordTypes.brLicenseText);}
	public String GetMissingDocumentText() {return get_richtext(RecordTypes.brMissingDoc);}
	
	/**
	 * Any exception while fetching or decoding, such as a missing record, is logged and gives an
	 * empty string instead of propagating.
	 */
	private String get_richtext(RecordTypes id) {
		String result = "";
		try {
			byte[] buf = impl_.GetRecord(id); 
			result = new String(buf);
		} catch(Exception e) {
			Log.e("Error", "GET STRING: " + "            " + e.getMessage());
		}
		return result;
	}
	
	
	public Book(String bookCreatorID) {
		impl_ = ObjectFactory.GetInstance().CreateBook(bookCreatorID);
		packed_metadata_ = new packed_metadata_record(impl_.GetRecord(RecordTypes.brMeta));
		packed_uidata_ = new packed_uidata_record(impl_.GetRecord(RecordTypes.brUIData));
		packed_dependencies_ = new packed_dependencies_record(impl_.GetRecord(RecordTypes.brDependencies));
		// Validity comes from the implementation first, and the magic check below can only turn it
		// off.
		valid_ = impl_.IsValid();
		if (valid_) {
			String magic = "vReader";
			if (!packed_metadata_.magic_.startsWith(magic)) {
				valid_ = false;
			} 
			else {
				// Offsets assume each string is followed by one separator byte and that character
				// length equals byte length. Example: a formal title "AB" and a title "CD" put the
				// publisher at 2 + 2 + 2 = 6.
				formal_title_ = vreader.getStringFromBuf(packed_metadata_.data_, 0);
				title_ = vreader.getStringFromBuf(packed_metadata_.data_, formal_title_.length()+1);
				publisher_ = vreader.getStringFromBuf(packed_metadata_.data_, formal_title_.length() + title_.length()+2);
				version_ = vreader.getStringFromBuf(packed_metadata_.data_, formal_title_.length() + title_.length()+ publisher_.length()+3);
			}
		}
	}
}
