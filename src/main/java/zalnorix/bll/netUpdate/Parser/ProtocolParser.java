/*
 * Base for parsing protocol replies. Parse feeds the stored bytes to a SAX reader whose content
 * handler is an XMLParser with this object pushed as its delegate, so element events reach the
 * subclass's overrides. Every callback here does nothing, which leaves subclasses to override only
 * the events they need, and getParserError exposes the SAXException from a failed Parse.
 */
package zalnorix.bll.netUpdate.Parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import zalnorix.bll.netUpdate.Updater;

public abstract class ProtocolParser implements BaseXMLParser.XMLParserInterface {
	
	private Exception parseError;
	public Updater upadter = null;
	private byte[] xml = null;
	public boolean isDryRun = false;

	public ProtocolParser(byte[] data, Updater upd) {
		xml = data;
		upadter = upd;
	}

	public Exception getParserError()
	{
		return parseError;
	}

	public boolean Parse() throws SAXException,
			ParserConfigurationException {

				
		
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		SAXParser parser = saxFactory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		// Never resolve external entities from the received document
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// Returning an empty input source makes any external entity expand to nothing
				// instead of being fetched.
				return new InputSource(new StringReader(""));
			}
		});
		XMLParser parserHandler = new XMLParser();
		
		parserHandler.PushDelegate(this);
		reader.setContentHandler(parserHandler);
		
		boolean ret = false;
		
		// ret becomes true only when parse returns normally. An IOException leaves it false
		// without setting parseError, so getParserError can return null after a failed Parse.
		try {
			reader.parse(new InputSource(new ByteArrayInputStream(xml)));
			ret = true;
		} catch (IOException e) {
			
		} catch (SAXException e) {
			e.printStackTrace();
			parseError = e;
			ret = false;
		}
		
		return ret;
	}

	
	public void endDocument() throws SAXException {
			
	}
	
	public void startDocument() throws SAXException {
	}

	
	public void characters(XMLParser pars, char[] c, int i, int j)
			throws SAXException {
	}

	
	public void endElement(XMLParser pars, String namespace, String localName,
			String qName) throws SAXException {
		
	}

	
	public void startElement(XMLParser pars, String namespace, String localName,
			String qName, Attributes atts) throws SAXException {
		
	}

}
