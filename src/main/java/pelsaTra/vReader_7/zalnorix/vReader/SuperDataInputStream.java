/*
 * Adds little-endian readers for 16-bit, 32-bit and double values, a big-endian unsigned 32-bit
 * reader, and a reader for zero-terminated single-byte strings to DataInputStream. The double
 * reader reverses eight bytes into a hex string and parses it back to the bit pattern.
 */
package pelsaTra.vReader_7.zalnorix.vReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SuperDataInputStream extends DataInputStream {

	public SuperDataInputStream(InputStream in) {
		super(in);
	}
	
	/**
	 * Renders the bytes as two hex digits each; for eight bytes with the top bit set it returns
	 * "-" plus the hex magnitude of the negative long, so Long.parseLong in readDoubleRevers
	 * accepts it.
	 */
	private String byteArrayToString(byte[] array){
		StringBuilder result  = new StringBuilder(array.length * 2);
		String tmpStr;
		for (int i = 0; i < array.length; ++i){
			tmpStr = Integer.toHexString(array[i] &0x00ff);
			if (tmpStr.length() == 1){
				tmpStr = "0"+tmpStr;
			}	
			result.append(tmpStr);
		}
		String resultString = result.toString();
		char firstChar = resultString.charAt(0);
		// Hex letters compare above '8', so this catches every first byte of 0x80 or more.
		if (firstChar >= '8'){
			
			// I maked this because java can parse only 15 HEX digits and I have 16 digits
			// so I will make it 2 steps parssing.
			String end = Long.toBinaryString(((long) (Character.digit(firstChar, 16) & 0x7) << 60)
					| Long.parseLong(resultString.substring(1, resultString.length()),16));
			// Pads to 63 bits so every low bit has a position in the two's complement below.
			for (int i = end.length(); i < 63; ++i){
				end = '0'+end;
			}
			String reverseEnd = "";
			int i;
			// Two's complement of the 63 low bits: keep bits up to and including the lowest 1,
			// invert the rest; e.g. all 0xff bytes leave 63 ones, giving magnitude 1, "-1", bits
			// all ones.
			for (i = end.length() - 1; i >= 0; --i){
				if (end.charAt(i) != '0'){
					reverseEnd = '1' + reverseEnd; 
					break;
				} else {
					reverseEnd = '0' + reverseEnd; 
				}
			}
			for (--i; i >= 0; --i){
				if (end.charAt(i) != '0'){
					reverseEnd = '0' + reverseEnd; 
				} else {
					reverseEnd = '1' + reverseEnd; 
				}
			}
			resultString = "-"+Long.toHexString(Long.parseLong(reverseEnd, 2));
		}
		
		return resultString;
	}
	
	
	 /**
	  * Fills data_ from the end, so the first byte read is least significant: a little-endian
	  * double.
	  */
	 public double readDoubleRevers() throws IOException {
		 	byte [] data_ = new byte[8];
		 	for (int i = data_.length - 1; i >= 0; --i){
		 		data_[i] = readByte();
		 	}
		 	Long tmpLong = Long.parseLong(this.byteArrayToString(data_), 16);
		 	
		 	return Double.longBitsToDouble(tmpLong);
	 }
	
    public long readUnsignedInt() throws IOException {
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		int b3 = readUnsignedByte();
		int b4 = readUnsignedByte();
		// Masking undoes sign extension: bytes 80 00 00 01 give 2147483649, not a negative value.
		return ((b1<<24) | (b2<<16) | (b3<<8) | b4) & 0xFFFFFFFFL;
    }

   
	    
    /**
     * Same as readUnsignedInt, but the first byte read is the lowest.
     */
    public long readUnsignedIntRevers() throws IOException {
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		int b3 = readUnsignedByte();
		int b4 = readUnsignedByte();
		return ((b4<<24) | (b3<<16) | (b2<<8) | b1) & 0xFFFFFFFFL;
    }
	
    public int readUnsignedShortRevers() throws IOException {
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		// Stays within 0 to 65535 without masking, since both bytes are unsigned.
		return (b2<<8) | b1;
    }
	    
    public short readShortRevers() throws IOException {
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		// The cast keeps the low 16 bits, so bytes 0xff 0xff give -1.
		return (short)((b2<<8) | b1);
    }
	 
    
	    /**
	     * Reads bytes up to a zero, each becoming the char of the same value; running out of bytes
	     * first throws EOFException.
	     */
	    public String readStringMy() throws IOException {
	        StringBuilder sb = new StringBuilder();
	        char c;
	        while (true) {
	            c =  (char)readUnsignedByte();
	            if (c == 0) break;
	            // A byte of 194 is left out of the result and a line goes to standard output
	            // instead.
	            if (c != (char)194) 
	            	sb.append(c);
	            else{
	            	System.out.println("fuck !");
	            }
	        }	        
	        return sb.toString();
	    }
	
}
