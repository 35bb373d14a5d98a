/*
 * Reads the server's hello reply through SAX start-element callbacks. The update-id goes into the
 * updater, user details go into the shared account and the device type goes into Device, while
 * program and property elements are handed to the parser's own processing methods.
 */
package zalnorix.bll.netUpdate.Parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.Device;
import zalnorix.bll.netUpdate.NUAccount;
import zalnorix.bll.netUpdate.Updater;

public class HelloResponse extends ProtocolParser {
 	
	public HelloResponse(byte[] data, Updater upd)
	{
		super(data, upd);
	}
	
	public void startElement(XMLParser pars, String namespace, String localName, String qName, Attributes atts) throws SAXException
	{
		
		if (localName.equals("hello"))
		{
			ArrayList<String> required = new ArrayList<String>();
			required.add("update-id");
			// The required list names update-id for testAttribute to check on the hello element
			// before the value is read.
			pars.testAttribute(atts, localName, required);
			
			upadter.updateId = atts.getValue("update-id");
		}
		
		if(localName.equals("userinfo"))
		{
			// getValue returns null for an absent attribute, and that null is passed to the
			// account setter unchanged.
			NUAccount.getAccount().phone(atts.getValue("phone"));
			NUAccount.getAccount().email(atts.getValue("email"));
			NUAccount.getAccount().realName(atts.getValue("real-name"));
			NUAccount.getAccount().address1(atts.getValue("address-1"));
			NUAccount.getAccount().address2(atts.getValue("address-2"));
			NUAccount.getAccount().address3(atts.getValue("address-3"));
			NUAccount.getAccount().username(atts.getValue("username"));
		}
		
		if (localName.equals("device"))
		{
			Device.descr(atts.getValue("type"));
		}
		
		if (localName.equals("program"))
		{
			pars.ProcessProgram(atts);
		}
		
		if (localName.equals("property"))
		{
			pars.ProcessProperty(atts, upadter);
		}
		
		if (localName.equals("server-time"))
		{	// We don't do anything with this at the moment
		}
		
		super.startElement(pars, namespace, localName, qName, atts);
	}
	 
	
	
}
