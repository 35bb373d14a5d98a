/*
 * Carries the underlying parse failure as its cause, along with the message given.
 */
package zalnorix.bll.netUpdate.pListPrser;

/**
 * Thrown when a plist's XML can't be read.
 */
public class XmlParseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XmlParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
