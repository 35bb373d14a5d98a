/*
 * A Document whose one added accessor returns the image_id the base read, 0 when NULL.
 */
package pelsaTra.iface.vReader;

/**
 * A document showing one image: imageId() is (dtImage << 24) | dir << 6 | file.
 */
public class ImageDocument extends Document {

	public ImageDocument(DocumentId document_id) {
		super(document_id);
	}

	public int imageId() { return image_id_; }
}
