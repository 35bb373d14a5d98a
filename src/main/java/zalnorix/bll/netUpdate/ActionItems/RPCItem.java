/*
 * Models one remote procedure call read from an rpc element and runs it through the update
 * environment's delegate. The Attributes constructor reads the call's settings, startElement
 * records the nested iphone-target, and endElement pops the parser delegate at the closing rpc.
 * perform then asks the shared delegate for an RPCTarget matching that target's ID and, unless
 * this is a dry run, calls it and stores its return code in result.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.NULog.NULog;
import zalnorix.bll.netUpdate.Parser.BaseXMLParser;
import zalnorix.bll.netUpdate.Parser.XMLParser;
import zalnorix.bll.netUpdate.RPCTarget;
import zalnorix.bll.netUpdate.UpdateEnvironment;
import zalnorix.bll.netUpdate.UpdateEnvironmentDelegate;
import zalnorix.bll.netUpdate.iPhoneRPCTarget;

public class RPCItem implements BaseXMLParser.XMLParserInterface {

	public String uuid;
	public boolean shouldReportResult;
	/**
	 * Filled only by startElement from an iphone-target element; perform dereferences it, so it
	 * must be parsed before perform runs.
	 */
	public iPhoneRPCTarget target;
	
	public int actionCode;
	public byte[] data;		
	public boolean isDryRun;
	public int result;		// Response from RPC
	public byte[] resultData;		

	//! Performs the RPC modeled by this receiver.
	/*!
	 * @see RPCTarget
	 * \sixML_Tag{rpc}
	 */
	public boolean	perform(Exception[] error)
	{
	    NULog.NULogWriter("Performing RPC %@", uuid);
	    boolean didSucceed = false;
	    Exception outErr = null;
	    result = 0;
	    UpdateEnvironmentDelegate delegate = UpdateEnvironment.getSharedUpdateEnvironment().delegate;
	    if (delegate == null)
	    {
	        NULog.NULogWriter("RPC failed because updater delegate is not set");
	        if (error != null)
	            error[0] = new Exception("RPC failed because updater delegate is not set");
	        return false;
	    }
	    // The local target shadows the field; the field's ID selects which RPCTarget the delegate
	    // builds.
	    RPCTarget target = delegate.newRPCTarget(this.target.getTargetID());
	    if (target == null)
	    {
	        NULog.NULogWriter("RPC failed because updater delegate did not instantiate a target");
	    }
	    // A dry run succeeds even when no target was created and never calls performRPC, so result
	    // stays 0.
	    if (isDryRun == true)
	        didSucceed = true;
	    else if (target != null)
	    {		    	
	        result = target.performRPC(actionCode, 
	        		data, resultData, outErr);
	        // Success here means the call was made; the code returned into result is not checked.
	        didSucceed = true;
	    } else {
	        	if (error != null)
	                error[0] = new Exception("nuerrCantFindRPCTarget");
	        	didSucceed = false;
	    }
	    return didSucceed;
	}
	
	//! Creates a new RPCItem with the given UUID
    /*!
     * Initializes a new RPCItem with the given UUID.
     */
	public RPCItem(String theUuid)
	{
	    uuid = theUuid;
	}	

	public RPCItem(Attributes attr)
	{
	    uuid = attr.getValue("uuid");
	    // action-code is required: a missing or non-numeric value makes parseInt throw
	    // NumberFormatException.
	    actionCode = Integer.parseInt(attr.getValue("action-code"));
	    // An absent or empty data attribute leaves data null; otherwise it holds the string's
	    // bytes in the platform default charset.
	    if (attr.getValue("data")!=null && !"".equals(attr.getValue("data")))
	    	data = attr.getValue("data").getBytes();
	    String rep = attr.getValue("report-result");
	    // Only the exact value yes enables reporting; any other value, or no attribute, leaves it
	    // false.
	    if (rep != null)
	        shouldReportResult = rep.equals("yes");	    			
	}	

	/* sixML-parsing methods */
	@Override
	public void characters(XMLParser parser, char[] ch, int start,
			int length) throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(XMLParser parser, String uri, String localName,
			String qName) throws SAXException {

		// Popping at the closing rpc hands later elements back to the previous parser delegate.
		if ("rpc".equals(qName))
			parser.PopDelegate();
				
	}

	@Override
	public void startDocument() throws SAXException {
	}

	/* Every item has different content - add your own */
	@Override
	public void startElement(XMLParser parser, String uri,
			String localName, String qName, Attributes attributes)
			throws SAXException {
		if (localName.equals("iphone-target"))
		{
		    ArrayList<String> required = new ArrayList<String>();
		    required.add("target");
		    parser.testAttribute(attributes, localName, required);
		    this.target = new iPhoneRPCTarget(attributes.getValue("target"));
		}
	}
		
}
