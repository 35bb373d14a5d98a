/*
 * Process-wide static state shared across the reader, with a helper that reads a zero-terminated
 * byte string.
 */
package pelsaTra.vReader_7.zalnorix.vReader;

import android.app.Activity;

public class vreader
{
	public static  String BookCreatorID;
	public static Activity currentActivity;
	/**
	 * Each byte is masked with 0xff and taken as one char in 0 to 255, and reading stops at the
	 * first zero or the end of the array.
	 */
	public static  String getStringFromBuf(byte[] buf, int startpos)
	{
		String result = "";
		for (int i = startpos; i < buf.length; i++)
		{
			if (buf[i] == 0)
				return result;
			result = result + (char) (buf[i] & 0xff);
		}
		return result;
	}

	public static final int SuccessfulNavigationFlag = 7146274;
}
