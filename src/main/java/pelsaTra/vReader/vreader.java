/*
 * Static state shared by the reader (the current activity for starting screens and the book
 * creator id), plus a reader for zero-terminated byte strings.
 */
package pelsaTra.vReader;

import android.app.Activity;

public class vreader {
	public static Activity currentActivity = null;
	public static String BookCreatorID;
	public static final int SuccessfulNavigationFlag = 7146274;

	/**
	 * Reads from startpos up to the first zero byte or the end of the buffer.
	 */
	public static String getStringFromBuf(byte[] buf, int startpos) {
		String result = "";

		for (int i = startpos; i < buf.length; i++) {
			if (buf[i] == 0)
				break;
			result += (char) buf[i];
		}
		return result;
	}
}
