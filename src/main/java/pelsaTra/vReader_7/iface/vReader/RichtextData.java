/*
 * Wraps a position inside a packed byte buffer where a text record starts, and turns that record
 * into a UTF-8 string on first request. The record begins with a 4-byte header holding two
 * little-endian 16-bit sizes, compressed first and uncompressed second, followed by the payload.
 * GetText checks the header against the buffer, then copies or inflates the payload into a cached
 * array and decodes it. GetTextLength reads only the uncompressed-size field.
 */
package pelsaTra.vReader_7.iface.vReader;

import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class RichtextData  {
    
    public RichtextData(byte[] packed_, int startpos_) {
		super();
		this.packed_ = packed_;
		this.startpos_ = startpos_;
		uncompressed_ = null;
	}
        
    public String GetText() { 
        // decompress on demand

        if (uncompressed_ == null) {
            int compressed_size;
            int uncompressed_size;

            // The 4 header bytes must lie inside the buffer; otherwise null is returned and the
            // cache stays empty, so a later call tries again.
            if (packed_ == null || startpos_ < 0 || startpos_ > packed_.length - 4) {
                return null;
            }

            // sizes are stored as little-endian 16-bit values
            compressed_size = ((packed_[ startpos_ + 1] & 0x00FF) << 8) | (packed_[ startpos_ + 0] & 0x00FF);
            uncompressed_size = ((packed_[ startpos_ + 3] & 0x00FF) << 8) | (packed_[ startpos_ + 2] & 0x00FF);

            // The compressed payload must also fit after the header, or null is returned.
            if (compressed_size > packed_.length - startpos_ - 4) {
                return null;
            }
            
            // Equal sizes mark a stored record, which is copied byte for byte without inflating.
            if (compressed_size == uncompressed_size) {
                uncompressed_ = new byte[uncompressed_size];
                System.arraycopy(packed_, startpos_ + 4, uncompressed_, 0, uncompressed_size);
            }
            else {
                // Both sizes are 16-bit, so an uncompressed size smaller than the compressed one
                // is read as having wrapped past 65535; for example compressed 300 and stored 200
                // give a 65736-byte output buffer.
                if(compressed_size > uncompressed_size) {
                    uncompressed_size += 65536;
                }
                uncompressed_ = new byte[uncompressed_size];

                byte[] compressed = new byte[compressed_size];
                System.arraycopy(packed_, startpos_ + 4, compressed, 0,
                        compressed_size);

                Inflater decompresser = new Inflater();
                decompresser.setInput(compressed);
                try {
                    decompresser.inflate(uncompressed_);

                } catch (DataFormatException e) {
                }
            }
        }
        String ret = null;
        try {
        	// The last two bytes of the output are left out of the string; an output shorter than
        	// two bytes gives an empty string.
        	ret =  new String(uncompressed_, 0, Math.max(uncompressed_.length - 2, 0) ,"utf-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
       
        return ret;
    }
    
    public int GetTextLength() {
        // No range check is made, so startpos_ must leave 4 bytes; the short cast turns sizes of
        // 32768 and above negative, and the 65536 adjustment used in GetText is not applied here.
        return (short) (((packed_[startpos_ + 3] & 0x00FF) << 8) | (packed_[startpos_ + 2] & 0x00FF));
    }
    
    // private data 
    private byte[] packed_;
    private int startpos_;

    /**
     * Null until GetText fills it, then reused by every later call.
     */
    private byte[] uncompressed_;


} // class RichtextData
