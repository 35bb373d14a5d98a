/*
 * Extends ActionItem with the action's target file, read from a nested iphone-file element, and
 * ends its own parsing on the closing tag whose name the subclass passes in.
 */
package zalnorix.bll.netUpdate.ActionItems;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.Parser.XMLParser;
import zalnorix.bll.netUpdate.iPhoneFile;

public class DataObjectActionItem extends ActionItem {
	private String xmlElementName=null;
	protected iPhoneFile file;
	

	public DataObjectActionItem(Attributes attr,String name) {
		super(attr);
		xmlElementName=name;
		
	}
	/**
	 * @return the file
	 */
	public iPhoneFile getFile() {
		return file;
	}
	/**
	 * @param file the file to set
	 */
	public void setFile(iPhoneFile file) {
		this.file = file;
	}
	
	
	   /**
	    * Compares against the name given at construction, e.g. download for DownloadAction, so
	    * closing tags of other nested elements leave this delegate active.
	    */
	   public void endElement(XMLParser parser, String uri, String localName, String qName)throws SAXException {
	        if (localName.equals(xmlElementName))parser.PopDelegate();}
	
	 /**
	  * An iphone-file element needs location and name. With install-style zip it must also carry
	  * unzipped-size, which Integer.parseInt reads and throws on if that value is absent or not
	  * numeric. Any other child, such as rpc, goes to ActionItem.
	  */
	 public void startElement(XMLParser parser, String uri, String localName, String qName, Attributes attributes)throws SAXException {
		 String installStyle;
		 boolean handled = false;
	      if (localName.equals("iphone-file")) 	 {
	    	   ArrayList<String> listParam = new ArrayList<String>();
	    	   listParam.add("location");
	    	   listParam.add("name");
	    	   
	           parser.testAttribute(attributes, localName, listParam);
	           file = new iPhoneFile(attributes.getValue("location"),attributes.getValue("name"));
	           
	           Log.v("Location      !!!", attributes.getValue("location"));
	           Log.v("Name          !!!", attributes.getValue("name"));
	           
	           installStyle=attributes.getValue("install-style") ;      
	           if ( (installStyle !=null) && (installStyle.equals("zip")))
	           {
	               file.installStyle = iPhoneFile.tagFileInstallStyle.FileInstallStyleZip;
	               file.zipSize = Integer.parseInt(attributes.getValue("unzipped-size"));
	           }
	           handled = true;					}
	      if (!handled) { super.startElement(parser, uri, localName, qName, attributes);				}		}
	
	 
		public void onResponseReceived(HttpResponse response) 	{
			if (response.getStatusLine().getStatusCode() == 200) {
				
			}
		}
		
		public void onResponseError(HttpResponse error) {}
}
