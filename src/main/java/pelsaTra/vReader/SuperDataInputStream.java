/*
 * Adds little-endian ("Revers") readers, unsigned 32-bit reads widened to long, and a
 * zero-terminated single-byte string reader to DataInputStream. The double reader reverses eight
 * bytes, turns them into a hex string and parses that back into raw long bits. That parse relies
 * on byteArrayToString writing patterns with the top bit set as negative hex.
 */
package pelsaTra.vReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SuperDataInputStream extends DataInputStream {

	public SuperDataInputStream(InputStream in) {
		super(in);
	}
	
	/**
	 * Emits two lowercase hex digits per byte, most significant first; a leading digit of 8 or
	 * above becomes a minus sign followed by the magnitude.
	 */
	private String byteArrayToString(byte[] b) 
	{
	    StringBuilder sb = new StringBuilder(b.length * 2);

	    for (int i = 0; i < b.length; i++) 
	    {
	      int v = b[i] & 255;

	      String tmpStr = Integer.toHexString(v);
	      if (tmpStr.length() == 1) 
	    	  tmpStr ="0"+tmpStr;
	      sb.append(tmpStr);
	     }
	    String resultString = sb.toString();
	    
	    //Long.parseLong cannot parse hex values with the sign bit set,
	    //so such values are rewritten as a negative hex number (two's complement)
	    if (resultString.charAt(0)>='8')
	    {
		    long topBits = (long) (Character.digit(resultString.charAt(0), 16) & 7) << 60;
		    // Rejoins the low three bits of the first digit with the remaining digits to get the
		    // 63 bits below the sign bit.
		    String bits = Long.toBinaryString(topBits | Long.parseLong(resultString.substring(1, resultString.length()), 16));
		    for (int i=bits.length(); i<63; i++)
		    	bits = '0'+bits;
		    String negated="";
		    int i1=bits.length()-1;
		    // Negates in 63-bit two's complement by copying the trailing zeros and the lowest 1,
		    // then inverting every higher bit. For example, eight 0xFF bytes give 63 ones, which
		    // negate to 1, so the result is "-1" and parseLong reads back the same all-ones
		    // pattern.
		    for (;i1>=0; i1--)
		    	if (bits.charAt(i1)!='0')
		    	{
		    		negated = '1'+negated;
		    		i1--;
		    		break;
		    	}
		    	else
		    		negated = '0'+negated;
		    for (;i1>=0; i1--)
		    	if (bits.charAt(i1)=='0')
		    		negated = '1'+negated;
		    	else
		    		negated = '0'+negated;
		    resultString = "-"+Long.toHexString(Long.parseLong(negated,2));
	    }	
	    return resultString;
	}
	
	public double readDoubleRevers() throws IOException 
	{	
		byte[] data_ = new byte[8];
		// Filling the array back to front turns little-endian stream bytes into
		// most-significant-first order.
		for (int i=data_.length-1; i>=0; i--)
			data_[i] = this.readByte();
		
		return Double.longBitsToDouble(Long.parseLong(byteArrayToString(data_), 16));
	}
	
	public long readUnsignedInt() throws IOException 
	{
		int ch1 = readUnsignedByte();
	    int ch2 = readUnsignedByte();
	    int ch3 = readUnsignedByte();
	    int ch4 = readUnsignedByte();

	    // The mask keeps the value unsigned: bytes FF FF FF FF form int -1, which is returned as
	    // 4294967295.
	    return (long)((ch1 << 24) | (ch2 << 16) | (ch3 << 8) | ch4) & 0xFFFFFFFFL;
	}
	
	public long readUnsignedIntRevers() throws IOException 
	{
		int ch1 = readUnsignedByte();
	    int ch2 = readUnsignedByte();
	    int ch3 = readUnsignedByte();
	    int ch4 = readUnsignedByte();

	    return (long)((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1) & 0xFFFFFFFFL;
	}
	
	public int readUnsignedShortRevers() throws IOException 
	{
		int ch1 = readUnsignedByte();
	    int ch2 = readUnsignedByte();
	    return (ch2 << 8) | ch1;
	}
	
	public short readShortRevers() throws IOException 
	{
		int ch1 = readUnsignedByte();
	    int ch2 = readUnsignedByte();
	    // Uses the same byte order as readUnsignedShortRevers, but the cast keeps the sign, so
	    // bytes FF FF give -1 instead of 65535.
	    return (short)((ch2 << 8) | ch1);
	}
	
	public String readStringMy() throws IOException 
	{		
		StringBuilder tmpStrBuilder = new StringBuilder();	
		while(true)
		{
			// Each byte becomes the char with the same code (0 to 255), with no multi-byte
			// decoding. A 0xC2 byte is left out, and if the stream ends before the zero byte,
			// EOFException is thrown.
			char aByte = (char)readUnsignedByte();
			if (aByte != 0)
			{
				if (aByte == 0xC2)
					System.out.println("fuck !");
				else
					tmpStrBuilder.append(aByte);
			}	
			else 
				break;
		}		
		return tmpStrBuilder.toString();
	}
}
