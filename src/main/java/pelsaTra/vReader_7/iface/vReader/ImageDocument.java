/*
 * Loads an image document's record through the object factory and exposes its image id, title and
 * document reference. When the impl reports invalid, IsValid() is false and the getters return
 * null or 0.
 */
package pelsaTra.vReader_7.iface.vReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import pelsaTra.vReader_7.iface.vReader.Impl.ImageDocumentImpl;
import pelsaTra.vReader_7.zalnorix.vReader.SuperDataInputStream;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

public class ImageDocument {
	
	private boolean valid_ = false;
	private DocumentId document_id_;
	private int image_id_;
	private String title_;
	private String docref_;
	
	public boolean IsValid() { return valid_; }
	
	public DocumentId GetId() { return document_id_; }
	public String GetTitle() { return title_; }
	public String GetDocumentRef() { return docref_; }
	
	public int GetImageId() { return image_id_; }
	
	public ImageDocument(DocumentId docid) 
	{
		ImageDocumentImpl impl = ObjectFactory.GetInstance().CreateImageDocument(docid);
		
		if(impl.IsValid()) 
		{
			valid_ = true;
			
			packed_record rec = new packed_record(impl.GetRecord());

			document_id_  = docid;
			
			image_id_ = rec.image_id_;
			
			title_ = vreader.getStringFromBuf(rec.data_, 0);
			// The reference starts one position past the title's length; a 4-character title puts
			// it at offset 5.
			docref_ = vreader.getStringFromBuf(rec.data_, title_.length() + 1);
		}
		
	}

	public class packed_record {
		public int document_id_;
		public int image_id_;
		
		public byte[] data_;

		public packed_record(byte[] buf)
		{
			// After the two header ints, every remaining byte goes into data_; a read failure
			// leaves data_ null.
			SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));
			
			try {
				document_id_ = (int) sdis.readUnsignedIntRevers();
				image_id_ = (int) sdis.readUnsignedIntRevers();

				byte[] temp = new byte[sdis.available()];
				sdis.read(temp);
				data_ = temp;
			} catch (IOException ex) {

			}
		}
	}
	
}
