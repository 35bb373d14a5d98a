/*
 * Base for protocol requests, whose subclasses write their XML through xmlWriter in _generateXML.
 * xmlData renders the XML once into memory and caches the bytes, while xmlPath writes it to a file
 * only when that file is absent.
 */
package zalnorix.bll.netUpdate.requests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zalnorix.bll.XMLWriter.XMLWriter;

public abstract class BaseRequest {
 	
	protected XMLWriter xmlWriter;
	protected byte[] xmlData = null;
	
	public String xml() {
		
		byte[] data = xmlData();
		String xml = null;
		
		// After an IOException xmlData stays null, so xml returns null and the next call tries
		// generation again.
		if(data != null)
			xml = new String(data);
		
		return xml;
	}
	
	public byte[] xmlData() {
		
		if (xmlData == null)
		{
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The writer is replaced before each generation, so _generateXML writes into this
				// buffer rather than into an earlier target.
				xmlWriter = new XMLWriter(out);
				
				_generateXML();
				xmlData = out.toByteArray();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
			
		}
		
		return xmlData;
	}

	public boolean isDryRun;
	protected String updateId;
	protected String xmlPath;
	
	public String xmlPath() {
		
		if (xmlPath != null)
		{
			// An existing file is returned as it is, without being regenerated.
			if (!new File(xmlPath).exists())
			{
				 try {
					 FileOutputStream output = new FileOutputStream(xmlPath);
					 				
					 xmlWriter = new XMLWriter(output);
					 _generateXML();
					 
					output.close();
				} catch (IOException e) {
				}
			}
		}
		
		return xmlPath;
	}
	
	public abstract void _generateXML() throws IOException;
	
	
	protected String[] DRYRUN_ATTR()
	{
		return new String[] { "dry-run", (isDryRun ? "yes" : "no") };
	}
	
	protected String[] UPDATE_ID_ATTR()
	{
		return new String[] { "update-id", updateId  };
	}
}
